/*
 * Keeps a single balloon view on the map for the item last tapped. The first tap creates the
 * balloon and adds it to the MapView; later taps move it by swapping its layout params and refill
 * it through setData. The tapped index is kept in a field, so the click listener, created only
 * once, always reports the item now shown.
 */
package com.belvinor.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a BalloonOverlayView above a tapped item, with the map moved to the
 * item. A tap on the balloon goes to onBalloonTap with the item's index.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private BalloonOverlayView balloonView;
	// Lifts the balloon above the marker.
	private int viewOffset;
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		// Taken once from the default marker, so items drawn with other markers still get this
		// height.
		viewOffset = defaultMarker.getIntrinsicHeight();
	}

	/**
	 * Called when the balloon of the item at index is tapped. Returns true if handled.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		currentIndex = index;
		// The subclass builds the item for this index, and the balloon shows whatever it returns.
		Item item = createItem(index);
		MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP anchors the view to the item's GeoPoint, so the balloon moves with the map as
		// it pans.
		params.mode = MapView.LayoutParams.MODE_MAP;
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), viewOffset);
			// The balloon's content, which its close image hides.
			balloonView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(currentIndex);
				}
			});
			mapView.addView(balloonView, params);
		} else {
			// Reusing the view keeps one balloon and one listener for the whole overlay.
			balloonView.setLayoutParams(params);
		}
		balloonView.setData(item);
		mapView.getController().animateTo(item.getPoint());
		// Returning true marks the tap as handled.
		return true;
	}
}
