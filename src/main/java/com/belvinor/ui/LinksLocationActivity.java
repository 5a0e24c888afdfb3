/*
 * Shows one map marker for an address passed in the starting intent, which can come from
 * LinksFragment. onCreate builds the map views, then sends a geocoding GET request for the
 * URL-encoded address. LocationCoordinateHandler parses the reply into "lat" and "lng" values, and
 * addLocationToMapOverlay places a marker with the intent's title and address and centers the map
 * on it. setupViews must run before the request, because the handler uses the overlay, controller
 * and context it sets.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LinksLocationActivity extends MapActivity {

	private final String LOGID = "LinksLocationActivity";

	/**
	 * Set in setupViews and used as the context for parsing and HTTP, so it must be set before
	 * requestToGetLocationCoordinate.
	 */
	private Activity mActivity;

	private FrameLayout mapFrame;
	private FrameLayout listFrame;
	private MapView mMapView;
	private MapController mMapController;
	private List<Overlay> mapOverlays;
	private LocationOverlay itemizedoverlay;

	/**
	 * Filled from the geocoding response; addLocationToMapOverlay reads its "lat" and "lng" keys.
	 */
	private HashMap<String, Double> mLinkLocation;

	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate");
		setContentView(ALCUtils.getResourceId("layout", "activity_location"));
		// Clears the window background so only the layout draws behind the map.
		getWindow().setBackgroundDrawable(null);

		setupViews();

		requestToGetLocationCoordinate(getIntent().getStringExtra(LinksFragment.ADDRESS));
	}

	private void setupViews() {
		mActivity = this;

		mapFrame = findViewById(ALCUtils.getResourceId("id", "map_frame"));
		listFrame = findViewById(ALCUtils.getResourceId("id", "list_frame"));

		// The shared location layout is shown in map mode only; the list frame stays hidden.
		mapFrame.setVisibility(View.VISIBLE);
		listFrame.setVisibility(View.GONE);

		mMapView = findViewById(ALCUtils.getResourceId("id", "mapview"));
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mapOverlays = mMapView.getOverlays();

		Drawable drawableMarker = getResources().getDrawable(ALCUtils.getResourceId("drawable", "marker"));
		itemizedoverlay = new LocationOverlay(drawableMarker, mMapView, "");

		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(this, mMapView);
		// Added before the marker overlay, so the marker draws above it.
		mMapView.getOverlays().add(myLocationOverlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void addLocationToMapOverlay() {
		ArrayList<GeoPoint> geoPointsList = new ArrayList<GeoPoint>();
		// Clears earlier items so a repeated response does not stack markers.
		itemizedoverlay.clearLocationOverlayItems();

		// GeoPoint takes microdegrees, so latitude 48.137154 becomes 48137154, with the fraction
		// truncated by the int cast.
		GeoPoint point = new GeoPoint((int) (mLinkLocation.get("lat") * 1E6), (int) (mLinkLocation.get("lng") * 1E6));
		geoPointsList.add(point);

		// The marker's title and snippet come from the same intent extras that LinksFragment sets.
		OverlayItem overlayitem = new OverlayItem(point, getIntent().getStringExtra(LinksFragment.TITLE), getIntent().getStringExtra(LinksFragment.ADDRESS));
		itemizedoverlay.addOverlay(overlayitem);

		mapOverlays.add(itemizedoverlay);

		mMapController.animateTo(point);
		mMapController.setCenter(point);

		mMapView.invalidate();
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if(mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(mActivity);
		}
		return mJsonResponseParseHandler;
	}

	private void requestToGetLocationCoordinate(String address) {
		ALCUtils.debugLog(LOGID, "requestToGetLocationCoordinate()");
		// Each request gets a new connection, with its handler given at construction.
		mHttpConnection = new HttpConnection(new LocationCoordinateHandler(), mActivity);
		// The address is URL-encoded before it is put into the format string, so spaces and commas
		// do not break the query.
		mHttpConnection.get(String.format(ALCSettings.GEOCODING_URL, ALCUtils.toURLEncoder(address)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	private class LocationCoordinateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Only code 2 is handled; any other message leaves the map without a marker.
			case 2:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Location points:---\n" + mServerResponse + "\n---End---");

				mLinkLocation = getJSONResponseParseHandler().parseLinksLocation(mServerResponse);
				// A null or empty parse result leaves the map unchanged.
				if(mLinkLocation != null && mLinkLocation.size() > 0) {
					addLocationToMapOverlay();
				}
				break;
			}
		}
	}

}
