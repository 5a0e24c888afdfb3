/*
 * Shows a restaurant's branches both as map markers and as a list sorted by distance, and switches
 * between them with showMap and showBranchList, which store the chosen view in GlobalVariables.
 * Each request first reads the cached contacts JSON; on a "Load" request that cache fills the list
 * and the map. The request then sends an HTTP GET whose result reaches RestaurantContactHandler,
 * which rewrites the cache and rebuilds the map and list when no cache existed or the versions
 * differ. Location updates run from onResume to onPause and re-sort the list through the listener.
 * A row tap stores the branch globally and opens ContactActivity.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.gps.CurrentLocationManager;
import com.belvinor.gps.MyLocationListener;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.RestaurantDetail;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Suppresses the lint warning about the inner RestaurantContactHandler class, which holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class LocationActivity extends MapActivity {

	private final String LOGID = LocationActivity.class.getSimpleName();

	private Activity mActivity;
	
	/**
	 * Raw cached contacts JSON, read again at the start of every request. It is null when no cache
	 * file exists, and the handler compares it with the server response to check the version.
	 */
	private String cacheResponse;
	
	private HttpConnection mHttpConnection;
	
	private JSONResponseParseHandler mJsonResponseParseHandler;
	
	private FrameLayout mapFrame, listFrame;

	private View loadingView;
	
	private TextView noBranchText;

	private MapView mMapView;

	private MapController mMapController;

	private List<Overlay> mapOverlays;

	/**
	 * A single overlay that is reused: addLocationToMapOverlay clears and refills it on each load.
	 */
	private LocationOverlay itemizedoverlay;

	// Branches in the order their markers were added, so a balloon index finds its own branch.
	private ArrayList<Restaurant> mMarkerBranches = new ArrayList<Restaurant>();

	private MyLocationOverlay myLocationOverlay;
	
    /**
     * Set on every request. The handler uses it to decide whether to compare versions and whether
     * a toast is needed.
     */
    private boolean isCacheContactJsonFileExits = false;

	private MyLocationListener myLocationListener;
	
	private CurrentLocationManager currentLocationManager = null;
	
	private BranchListAdapter mBranchListAdapter;

	private RefreshableListView mBranchListView;
	
	/**
	 * True from onUpdateStart until updateUI. Only while it is true does
	 * notifyPullToRefreshUpdateComplete end the list's refresh.
	 */
	private boolean isPullToRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate");
		setContentView(ALCUtils.getResourceId("layout",
						"activity_location"));
		getWindow().setBackgroundDrawable(null);
		mActivity = this;
		setupViews();
	}

	private void setupViews() {
		mapFrame = findViewById(ALCUtils
				.getResourceId("id", "map_frame"));
		listFrame = findViewById(ALCUtils
				.getResourceId("id", "list_frame"));
		loadingView = findViewById(ALCUtils
				.getResourceId("id", "loading_view"));
		noBranchText = findViewById(ALCUtils
				.getResourceId("id", "no_branch_text"));
		noBranchText.setText(this.getResources().getString(ALCUtils.getResourceId("string", "no_branch_mssg")));

		// Embedded Map view
		mMapView = findViewById(ALCUtils.getResourceId("id",
				"mapview"));
		mMapView.setBuiltInZoomControls(true);

		mMapController = mMapView.getController();
		mapOverlays = mMapView.getOverlays();

		// Create the Markers and attach to the layout
		Drawable drawableMarker = this.getResources().getDrawable(
				ALCUtils.getResourceId("drawable", "marker"));

		// Not attached to the map here: addLocationToMapOverlay adds it once there is at least one
		// marker.
		itemizedoverlay = new LocationOverlay(drawableMarker, mMapView, "map");

		// Add my current location to the overlay. This one is dynamic and follow
		// my location
		myLocationOverlay = new MyLocationOverlay(this,
				mMapView);
		// Added to the map straight away but not enabled yet. showMap enables it and onPause
		// disables it.
		mMapView.getOverlays().add(myLocationOverlay);

		// Branch List view
		mBranchListView = findViewById(ALCUtils
				.getResourceId("id", "branch_list"));
		mBranchListView.setOnUpdateTask(new OnPullToRefreshListener());
		
		// Branch Adapter
		mBranchListAdapter = new BranchListAdapter(this, new ArrayList<Restaurant>(), "");

		// The empty adapter above lets onResume and this listener call getCount before any data
		// arrives. After a fix, distances are recomputed on the adapter's own list, which is
		// sorted in place and redrawn. With no branches, nothing happens.
		myLocationListener = new MyLocationListener() {

			@Override
			public void onLocationUpdateComplete() {
				ALCUtils.debugLog(LOGID, "onLocationUpdateComplete()");
				if (mBranchListAdapter.getCount() > 0) {
					updateDistanceAndSortBranchList(mBranchListAdapter.getBranchList());
					mBranchListAdapter.notifyDataSetChanged();
				}
			}
		};
		setupThemeToViews();
		mBranchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> adapter, View arg1,
							int position, long arg3) {
						// These flags make onResume skip one reload when the user returns from
						// ContactActivity. onResume clears the FRAGMENT flag.
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
						Intent contactIntent = new Intent(
								getApplicationContext(),
								ContactActivity.class);
						contactIntent.putExtra("tab_name",
								getIntent().getStringExtra("tab_name"));
						// The chosen branch is passed through GlobalVariables rather than in the
						// intent. Only the tab name travels as an extra.
						GlobalVariables.getInstance()
								.setSelectedBranch(
										((Restaurant) adapter
												.getItemAtPosition(position)));
						
						startActivity(contactIntent);
					}
				});
	}
	
	public void setupThemeToViews(){
		listFrame.setBackgroundColor(ALCSettings.BG_COLOR);
		
		noBranchText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		noBranchText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// The divider takes the title colour, then its alpha is set to 127 of 255, which is about
		// half opacity.
		mBranchListView.setDivider(new ColorDrawable(ALCSettings.TITLE_FONT_COLOR));
		mBranchListView.setDividerHeight(1);
		mBranchListView.getDivider().setAlpha(127);
	}

	public void showMap() {
		mapFrame.setVisibility(View.VISIBLE);
		listFrame.setVisibility(View.GONE);
		noBranchText.setVisibility(View.GONE);
		// The location dot only runs while the map is visible. onPause turns it off again.
		if(myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
		}
		// onResume and requestToGetContactsForRestaurantID read this state back to restore the
		// same view.
		GlobalVariables.getInstance().setCurrentLocationState(
				"location.map.state");
	}

	public void showBranchList() {
		mapFrame.setVisibility(View.GONE);
		listFrame.setVisibility(View.VISIBLE);
		GlobalVariables.getInstance().setCurrentLocationState(
				"location.branch.state");
	}

	/**
	 * Hides the loader, then shows either the list or the no-branch text. When branches exist, it
	 * sorts them by distance in place and replaces the adapter with a new one that uses the
	 * response's distance unit.
	 */
	private void setBranchListAdapter(RestaurantDetail mRestaurantDetail) {
		showLoadingView(false);
		ArrayList<Restaurant> restaurantList = mRestaurantDetail.getRestaurantList();
		int listSize = restaurantList.size();
		if (listSize > 0) {
			mBranchListView.setVisibility(View.VISIBLE);
			noBranchText.setVisibility(View.GONE);
			updateDistanceAndSortBranchList(restaurantList);
			mBranchListAdapter = new BranchListAdapter(this, restaurantList,
					mRestaurantDetail.getDistanceUnit());
			mBranchListView.setAdapter(mBranchListAdapter);
		} else {
			mBranchListView.setVisibility(View.GONE);
			noBranchText.setVisibility(View.VISIBLE);
		}
		// Restores the first visible row that onPause saved. A value of 0 is skipped because it is
		// already the top row.
		if (GlobalVariables.getInstance().getLocationItemState() > 0) {
			mBranchListView.setSelection(GlobalVariables.getInstance().getLocationItemState());
		}
	}

	/**
	 * The branch of the marker at position. Returns null only when the list is empty.
	 */
	public Restaurant getBranch(int position) {
		return (mBranchListAdapter.getCount() > 0) ?  mMarkerBranches.get(position) : null;
	}

	private void updateDistanceAndSortBranchList(
			ArrayList<Restaurant> branchList) {
		int listSize = branchList.size();
		for (int i = 0; i < listSize; i++) {
			// The distance is in metres from the best known fix, or 0.0 when there is none.
			branchList.get(i).setDistance(getDistanceInMeters(
					branchList.get(i).getLatitude(), branchList.get(i)
							.getLongitude()));
		}
		// Sorts in ascending order of distance. Because the sort is in place, the caller's list
		// object itself is reordered.
		Collections.sort(branchList, new DistanceComparator());
	}

	/**
	 * MapActivity requires this method. It returns false because no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void addLocationToMapOverlay(RestaurantDetail mRestaurantDetail) {
		ArrayList<GeoPoint> geoPointsList = new ArrayList<GeoPoint>();
		ArrayList<Restaurant> mBranchList = mRestaurantDetail.getRestaurantList();
		// Clearing the old markers first means a reload replaces them instead of adding
		// duplicates.
		itemizedoverlay.clearLocationOverlayItems();
		mMarkerBranches = new ArrayList<Restaurant>(mBranchList);
		if (mBranchList.size() > 0) {
			for (int i = 0; i < mBranchList.size(); i++) {
				// GeoPoint takes integer microdegrees. For example, a latitude of 12.9716 becomes
				// 12971600; the cast drops any fraction left over.
				GeoPoint point = new GeoPoint(
						(int) (mBranchList.get(i).getLatitude() * 1E6),
						(int) (mBranchList.get(i).getLongitude() * 1E6));
				geoPointsList.add(point);
				OverlayItem overlayitem = new OverlayItem(point, mBranchList
						.get(i).getBranchName(), null);
				itemizedoverlay.addOverlay(overlayitem);
			}
			mapOverlays.add(itemizedoverlay);
			mMapView.invalidate();

			// Starting from the extreme integer values lets the first point set all four bounds.
			int minLat = Integer.MAX_VALUE;
			int maxLat = Integer.MIN_VALUE;
			int minLon = Integer.MAX_VALUE;
			int maxLon = Integer.MIN_VALUE;

			// Find the boundaries of the markers
			for (GeoPoint item : geoPointsList) {
				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();

				maxLat = Math.max(lat, maxLat);
				minLat = Math.min(lat, minLat);
				maxLon = Math.max(lon, maxLon);
				minLon = Math.min(lon, minLon);
			}

			// The span is given in microdegrees. For example, latitudes of 12.90 and 13.00 give
			// 100000. A single branch gives a span of 0 in both directions.
			mMapController
					.zoomToSpan((int) (Math.abs(maxLat - minLat) * 1.0),
							(int) (Math.abs(maxLon - minLon) * 1.0));

			// Centres the map on the midpoint of the bounds. For example, (12900000 + 13000000) /
			// 2 = 12950000.
			mMapController.animateTo(new GeoPoint((maxLat + minLat) / 2,
					(maxLon + minLon) / 2));
		}
	}
	
	/**
	 * Ends the list's refresh animation only during a pull-to-refresh. If onUpdateComplete throws,
	 * the flag is reset and the error is printed.
	 */
	private void notifyPullToRefreshUpdateComplete() {
		try {
			if (isPullToRefresh) {
				mBranchListView.onUpdateComplete();
			}
		} catch (Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}

	/**
	 * A pull sets the flag and reruns the request as "Reload", so the cache is read again but not
	 * re-parsed. updateUI clears the flag afterwards.
	 */
	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {

		@Override
		public void onUpdateStart() {
			isPullToRefresh = true;
			requestToGetContactsForRestaurantID("Reload");
		}

		@Override
		public void updateBackground() {
		}
		
		@Override
		public void updateUI() {
			isPullToRefresh = false;
		}
	}

	/**
	 * Refreshes the cache flag. On "Load" with a cache present, it fills the list first and then
	 * the map, so the markers copy the sorted order. It then shows the stored view and always
	 * fetches from the server.
	 */
	private void requestToGetContactsForRestaurantID(String requestType) {
		
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.CONTACTS_JSON(mActivity));
		
		if (cacheResponse != null) {
            isCacheContactJsonFileExits = true;
        }
        else {
            isCacheContactJsonFileExits = false;
        }
		
		if (requestType.equalsIgnoreCase("Load")) {
			if(isCacheContactJsonFileExits){
				
				ALCUtils.debugLog(LOGID, "--- Cache Restaurant/Branch List Load ---");
				RestaurantDetail restaurantDetail = getJSONResponseParseHandler().parseRestaurantContactResponse(cacheResponse);
				
				setBranchListAdapter(restaurantDetail);
				
				addLocationToMapOverlay(restaurantDetail);
			}
		} 
		else {
			if (requestType.equalsIgnoreCase("Reload")) {

			}
		}
		/**
		 * Show list if branch is selected
		 */
		if (GlobalVariables.getInstance().getCurrentLocationState()
				.equalsIgnoreCase("location.branch.state")) {
			GlobalVariables.getInstance().setCurrentLocationState(
					"location.branch.state");
			showBranchList();
		}
		/**
		 * Show Map if map is selected
		 */
		else if (GlobalVariables.getInstance().getCurrentLocationState()
				.equalsIgnoreCase("location.map.state")) {
			GlobalVariables.getInstance().setCurrentLocationState(
					"location.map.state");
			showMap();
		}
		
		/**
		 * Send a request to get contacts for restaurant id
		 */
		RestaurantContactHandler restaurantContactHandler = new RestaurantContactHandler();
		// Each request gets a new connection and a new handler, and the response is delivered to
		// that handler.
		mHttpConnection = new HttpConnection(restaurantContactHandler,
				getApplicationContext());
		// The URL is the API base followed by "v2/contact.php?rid=" and the restaurant id, so the
		// base must end with its own separator.
		mHttpConnection.get(String
				.format("%sv2/contact.php?rid=%s", ALCSettings.getApiURL(),
						GlobalVariables.getInstance().getRestaurantId()));
	}
	
	/**
	 * The parser is created on first use and then reused for the cache, server responses and
	 * version checks.
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(mActivity);
		}
		return mJsonResponseParseHandler;
	}
	
	/**
	 * Writes the new response to the cache before rebuilding. Markers are added before sorting, so
	 * they follow the response order, and the list is then sorted in place.
	 */
	private void updateRestaurantListAndMaps(String mServerResponse, RestaurantDetail restDetailObj){
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.CONTACTS_JSON(mActivity));

		addLocationToMapOverlay(restDetailObj);

		setBranchListAdapter(restDetailObj);
	}
	
	/**
	 * message.what selects the outcome. Only case 2 reads a response string, which it takes from
	 * message.obj.
	 */
	private class RestaurantContactHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				notifyPullToRefreshUpdateComplete();
				showLoadingView(false);
				// The toast appears only when no cached data is available, so a cached list
				// already on screen is left unannounced.
				if (!isCacheContactJsonFileExits) {
					AlertUtils.showToast(mActivity, 3);
				}
				break;
			case 2:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Restaurants---\n" + serverResponse + "\n---Response End---");
				RestaurantDetail restDetail = getJSONResponseParseHandler().parseRestaurantContactResponse(serverResponse);
				// A null parse result leaves the current views as they are and only stops the
				// refresh and the loader.
				if(restDetail != null){
					if (isCacheContactJsonFileExits) {
						//if file exits then parse and check for version
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						// If the versions match, the cached list stays as it is. Otherwise the
						// cache, map and list are rebuilt from the server response.
						if (getJSONResponseParseHandler().isServerAndCacheVersionSame(
								serverResponse, cacheResponse)) {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
							showLoadingView(false);
						} 
						else {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updateRestaurantListAndMaps(serverResponse, restDetail);
						}
						notifyPullToRefreshUpdateComplete();
					} 
					else {
						//if file not exits then cache new version
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updateRestaurantListAndMaps(serverResponse, restDetail);
						notifyPullToRefreshUpdateComplete();
					}
				} else {
					notifyPullToRefreshUpdateComplete();
					showLoadingView(false);
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				break;
			case 3:
				notifyPullToRefreshUpdateComplete();
				showLoadingView(false);
				if (!isCacheContactJsonFileExits) {
					AlertUtils.showToast(mActivity, 2);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns 0.0 when no best location is known yet. Every branch then sorts as equally near and
	 * shows an empty distance.
	 */
	private double getDistanceInMeters(double lat, double lon) {
		Location restLoc = new Location("");
		restLoc.setLatitude(lat);
		restLoc.setLongitude(lon);
		double distanceInMeters = 0.0;
		if(CurrentLocationManager.getBestLocation() != null) {
			// distanceTo returns a float in metres, which is widened to double.
			distanceInMeters = CurrentLocationManager.getBestLocation().distanceTo(restLoc);
		}
		return distanceInMeters;
	}

	/**
	 * For "Km", values strictly between 0 and 1,000,000 m become kilometres, so 2346 m gives "2.35
	 * Km". Values of 1,000,000 m or more give "1000+ Km", and 0 gives an empty string.
	 */
	private String getDistance(double distInMeters, String unit) {
		String dist = "";
		double distanceInMetres = distInMeters;
		if (unit.equalsIgnoreCase("Km")) {
			if (0 < distanceInMetres && distanceInMetres < 1000000) {
				dist = roundOf2Decimal(distanceInMetres/1000) + " Km";
			} else if (distanceInMetres > 0) {
				dist = "1000+ Km";
			} else {
				dist = "";
			}
		} else if (unit.equalsIgnoreCase("Mi")) {
			// 1 m is about 0.000621371 mi, so 5000 m gives "3.11 mi". As in Km, a missing fix
			// leaves the text empty. A unit other than Km or Mi leaves the text empty.
			double distanceInMiles = distanceInMetres * (0.000621371);
			if (distanceInMiles >= 1000) {
				dist = "1000+ mi";
			} else if (distanceInMiles > 0) {
				dist = roundOf2Decimal(distanceInMiles) + " mi";
			}
		}

		return dist;
	}
	
	/**
	 * Uses the default locale's DecimalFormat, so grouping and the decimal separator follow the
	 * device locale. At most two fraction digits are kept and trailing zeros are dropped, so 3.0
	 * gives "3".
	 */
	private String roundOf2Decimal(double dist) {
		DecimalFormat formatedDist = new DecimalFormat();
		formatedDist.setMaximumFractionDigits(2);

		return formatedDist.format(dist);
	}

	private void showLoadingView(boolean value) {
		if (value) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/* Activity LifeCycles Implementation starts here */

	/*
	 * On platforms older than API level 5, routes the back key to
	 * onBackPressed().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALCUtils.debugLog(LOGID, "onKeyDown()");
		// The key event is still passed to super after onBackPressed runs.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Delegates back handling to the parent tab activity.
	 */
	@Override
	public void onBackPressed() {
		// This activity must run inside an BelviNorTabActivity, or the cast below fails.
		ALCUtils.debugLog(LOGID, "onBackPressed()");
		((BelviNorTabActivity) this.getParent()).onBackPressed();
	}

	/* Setting Theme to view */
	public void updateTheme() {
		ALCUtils.debugLog(LOGID, "updateTheme()");
		this.setupThemeToViews();
		mBranchListAdapter.notifyDataSetChanged();
		// Clearing the flag stops onResume from applying the theme again until something sets the
		// flag once more.
		GlobalVariables.getInstance().isLocationThemeUpdatedRequired = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Location updates start on every resume and are stopped in onPause.
		startLocationUpdater();
		
		if(GlobalVariables.getInstance().isLocationThemeUpdatedRequired) {
			this.updateTheme();
		}
		
		// After returning from ContactActivity, this resume skips the reload and clears the flag,
		// so the next resume reloads as usual.
		if(!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {		
			if(mBranchListAdapter.getCount() > 0) {
				ALCUtils.debugLog(LOGID, "Branch already available");
				// An empty state defaults to the list view.
				if (GlobalVariables.getInstance().getCurrentLocationState().length() == 0) {
					GlobalVariables.getInstance().setCurrentLocationState("location.branch.state");
				}
				// Show list if branch is selected
				if (GlobalVariables.getInstance().getCurrentLocationState().equalsIgnoreCase("location.branch.state")) {
					GlobalVariables.getInstance().setCurrentLocationState("location.branch.state");
					showBranchList();
				}
				// Show Map if map is selected
				else if (GlobalVariables.getInstance().getCurrentLocationState().equalsIgnoreCase("location.map.state")) {
					GlobalVariables.getInstance().setCurrentLocationState("location.map.state");
					showMap();
				}
				// Branches are already on screen, so the request runs as "Reload", skipping the
				// cache parse and only fetching from the server.
				requestToGetContactsForRestaurantID("Reload");
			} else {
				ALCUtils.debugLog(LOGID, "Branches not available");
				// On the first load the loader is shown. The "Load" path fills the views from the
				// cache, if one exists, while the server request is in flight.
				showLoadingView(true);
				requestToGetContactsForRestaurantID("Load");
			}
		} else {
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
		stopLocationUpdater();
		CurrentLocationManager.disableLocationAlert();
		if(myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		if (mBranchListView != null) {
			// Saves the first visible row so that setBranchListAdapter can scroll back to it.
			GlobalVariables.getInstance().setLocationItemState(mBranchListView.getFirstVisiblePosition());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}
	
	private void startLocationUpdater() {
		if(currentLocationManager == null) {
			// The manager is created once and reused on every later resume.
			currentLocationManager = new CurrentLocationManager(this, myLocationListener);
		}	
		currentLocationManager.startLocationUpdates();
	}
	
	private void stopLocationUpdater() {
		if(currentLocationManager == null) {
			currentLocationManager = new CurrentLocationManager(this, myLocationListener);
		}
		currentLocationManager.stopLocationUpdates();
	}
	
	private class DistanceComparator implements Comparator<Restaurant> {
        @Override
        public int compare(Restaurant o1, Restaurant o2) {
            // Orders branches by ascending distance. When no fix exists, every distance is 0.0, so
            // all branches compare as equal and Collections.sort keeps their existing order.
            return o1.getDistance() < o2.getDistance()
                    ? -1 : o1.getDistance() == o2.getDistance() ? 0 : 1;
        }
    }

	/**
	 * Holds the branch list by reference, and getBranchList returns that same object. This lets
	 * the location listener sort it in place and then redraw the rows with notifyDataSetChanged.
	 */
	public class BranchListAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		private ArrayList<Restaurant> branchList;
		private String mDistanceUnit;

		public BranchListAdapter(Activity activity,
				ArrayList<Restaurant> mbranchList, String distanceUnit) {
			this.activity = activity;
			branchList = mbranchList;
			mDistanceUnit = distanceUnit;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return branchList.size();
		}

		@Override
		public Object getItem(int position) {
			return branchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<Restaurant> getBranchList() {
			return branchList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;

			// A new row is inflated only when no recycled view is supplied. The holder caches the
			// child lookups on the view's tag.
			if (convertView == null) {
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"branch_list_snippet"), null);

				holder = new ViewHolder();
				holder.branchTitle = vi.findViewById(ALCUtils
						.getResourceId("id", "branch_title"));
				holder.location = vi.findViewById(ALCUtils
						.getResourceId("id", "location"));
				holder.distance = vi.findViewById(ALCUtils
						.getResourceId("id", "distance"));

				vi.setTag(holder);
			}

			else {
				holder = (ViewHolder) vi.getTag();
			}

			// Colours, typefaces and sizes are applied on every bind, so updateTheme's
			// notifyDataSetChanged restyles the rows already visible.
			holder.branchTitle.setText(branchList.get(position).getBranchName());
			holder.branchTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.branchTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
			holder.branchTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
			
			holder.location.setText(branchList.get(position).getAddress());
			holder.location.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.location.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			
			// The distance is formatted with the response's unit. The empty unit of the
			// placeholder adapter matches neither "Km" nor "Mi", so the text stays empty.
			holder.distance.setText(getDistance(
					branchList.get(position).getDistance(), mDistanceUnit));
			holder.distance.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.DESCRIPTION_FONT_SIZE);
			return vi;
		}

		public class ViewHolder {
			public LinearLayout thumbnailLayout;
			public TextView branchTitle, location, distance;
		}
	}
}
