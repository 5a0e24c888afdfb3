// Stand-in for Google Maps v1 (com.google.android.maps) MapView: draws no tiles; keeps its overlays, centre and
// zoom span, and shows views added with MapView.LayoutParams (e.g. a balloon) in its middle, where the map was
// animated to. Usable from layout XML (no android:apiKey attribute). Not the real library.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private MapController controller = new MapController();
	private List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows no zoom controls in this stub, unlike Google Maps, which displays them when on is
	 * true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getLatitudeSpan() {
		return controller.latSpanE6;
	}

	public int getLongitudeSpan() {
		return controller.lonSpanE6;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public static final int MODE_MAP = 0;

		public int mode;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, Gravity.CENTER);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
