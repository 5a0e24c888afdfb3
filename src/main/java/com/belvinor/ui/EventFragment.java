/*
 * Shows the restaurant's events list, first from a cached JSON file and then checked against the
 * server. Each refresh (resume, reload button or pull-to-refresh) reads the cache and sends a
 * version request. When that succeeds, EventsVersionRequestHandler fetches the full events only if
 * there is no usable cache or the versions differ. EventsRequestHandler parses the result,
 * rewrites the cache and refreshes the adapter. The selected event and event details are shared
 * through GlobalVariables, and any scanned item id is consumed after each finished request.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Event;
import com.belvinor.parse.EventInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.adapter.EventAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class EventFragment extends BaseListFragment {

	private static String LOGID = "EventFragment";

	/**
	 * Created lazily and reused for every version request; full-event requests each get their own
	 * connection.
	 */
	private HttpConnection mHttpConnection = null;
	private JSONResponseParseHandler mJsonResponseParseHandler = null;

	/**
	 * Cached events JSON, re-read at the start of every version request and later compared with
	 * the server's version reply.
	 */
	private String cacheResponse = null;
	private EventInfo mEventInfo = null;
	/**
	 * True only when a cache was read and the request was not a "BReload". While true, network
	 * failures stay silent and a matching version skips the full download.
	 */
	private boolean isCacheEventJsonFileExits = false;
	/**
	 * Set while a pull-to-refresh is in progress; it blocks the reload button so two refreshes
	 * don't overlap.
	 */
	private boolean isPullToRefresh = false;
	/**
	 * Scroll position saved on item click so onResume can restore it when returning from the
	 * detail screen.
	 */
	private int firstVisibleItem = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onActivityCreated()");
		((RefreshableListView) getListView())
				.setOnUpdateTask(new OnPullToRefreshListener());

		setEmptyText(getString(ALCUtils.getResourceId("string", "no_events_mssg")));
	}

	/**
	 * Called on every resume because the header is shared between tabs and must be reset before
	 * the reload button is set up.
	 */
	private void setHeaderButtons() {
		BelviNorTabActivity parent = (BelviNorTabActivity) getActivity();
		parent.resetHeaderButtons();

		ImageButton mReloadButton = parent.getHeaderRightSmallButton();
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable",
				"ic_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onReloadClick();
			}
		});
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Ends any running pull-to-refresh animation before leaving for the detail screen.
		notifyPullToRefreshComplete();

		firstVisibleItem = getListView().getFirstVisiblePosition();

		Event event = (Event) lv.getItemAtPosition(position);
		GlobalVariables.getInstance().setSelectedEvent(event);

		startEventDetailActivity();
	}

	/**
	 * Reads the event list from GlobalVariables, so callers must store the parsed EventInfo there
	 * first.
	 */
	private void setAdapterToEventList() {
		showLoadingView(false);

		mEventInfo = GlobalVariables.getInstance().getEventDetails();
		if (mEventInfo.getEventsList().size() > 0) {
			showEmptyTextView(false);

			getEventAdapter().setListData(mEventInfo.getEventsList());
			getEventAdapter().notifyDataSetChanged();
		} else {
			showEmptyTextView(true);
		}
	}

	/**
	 * Creates the adapter on first use; onResume's getCount() check relies on this to tell a first
	 * load from a return visit.
	 */
	private EventAdapter getEventAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new EventAdapter(getActivity()));
		}
		return ((EventAdapter) getListAdapter());
	}

	public void onReloadClick() {
		// Ignored during a pull-to-refresh, which already has a request in flight.
		if (!isPullToRefresh) {
			showLoadingView(true);
			requestToGetEventsVersionForRestaurantID("BReload");
			GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
		}
	}

	private void notifyPullToRefreshComplete() {
		// If the list view can't finish the update, the flag is cleared so the reload button works
		// again.
		try {
			if (isPullToRefresh) {
				((RefreshableListView) getListView()).onUpdateComplete();
			}
		} catch (Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}

	private void requestToGetEventsVersionForRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetEventsVersionForRestaurantID()"
				+ " - " + requestType);

		// The cache is read on every request type, so the version comparison always uses the file
		// currently on disk.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache
				.EVENT_JSON(getActivity()));

		if (cacheResponse != null) {
			isCacheEventJsonFileExits = true;
		} else {
			isCacheEventJsonFileExits = false;
		}

		// "Load" shows cached events at once; "BReload" ignores the cache so a full download
		// always follows; "Reload" keeps the cache flag as read.
		if (requestType.equalsIgnoreCase("Load")) {
			if (isCacheEventJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--- Cache Events Load ---");

				GlobalVariables
						.getInstance()
						.setEventDetails(
								getJSONResponseParseHandler().parseEventResponse(
										cacheResponse));
				setAdapterToEventList();
			}
		} else if (requestType.equalsIgnoreCase("BReload")) {
			isCacheEventJsonFileExits = false;
		} else if (requestType.equalsIgnoreCase("Reload")) {

		}
		// The handler is replaced before each call because the connection object is shared.
		getHttpConnection().setHandler(new EventsVersionRequestHandler());
		// The ver=T request returns only version data, which isServerAndCacheVersionSame compares
		// with the cached JSON.
		getHttpConnection().get(
				String.format("%sv2/events.php?rid=%s&ver=T&api_ver=3",
						ALCSettings.getApiURL(), 
						GlobalVariables.getInstance().getRestaurantId()));
	}

	private void requestToGetEventsForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetEventsForRestaurantID()");
		// A fresh connection keeps this reply separate from the version handler on the shared
		// connection.
		HttpConnection httpConnection = new HttpConnection(getActivity());
		httpConnection.setHandler(new EventsRequestHandler());
		httpConnection.get(String.format("%sv2/events.php?rid=%s&api_ver=3",
				ALCSettings.getApiURL(), 
				GlobalVariables.getInstance().getRestaurantId()));
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		setHeaderButtons();

		// Events already shown mean a return visit: restore the scroll position and check the
		// version quietly, with no loading view.
		if (getEventAdapter().getCount() > 0) {
			ALCUtils.debugLog(LOGID, "Events already available");
			if (firstVisibleItem > 0)
				getListView().setSelection(firstVisibleItem);
			requestToGetEventsVersionForRestaurantID("Reload");
		} else {
			ALCUtils.debugLog(LOGID, "Events not available");
			
			showLoadingView(true);
			requestToGetEventsVersionForRestaurantID("Load");
		}
	}

	private HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(
					getActivity());
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * Writes the raw response to the cache file before publishing it, so the next version check
	 * compares against this data.
	 */
	private void updateEvents(String mServerResponse, EventInfo eventInfoObj) {
		ALCUtils.debugLog(LOGID, "---updateEvents()---");

		/** Cache the JSON Response. */
		FileLoader.cacheJSONResponseAsFile(mServerResponse,
				FileCache.EVENT_JSON(getActivity()));
		GlobalVariables.getInstance().setEventDetails(eventInfoObj);

		setAdapterToEventList();
	}

	private class EventsVersionRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes other than 2 are treated as failures. The toast appears only when no cached
			// events are on screen.
			case 1:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheEventJsonFileExits)
					AlertUtils.showToast(getActivity(), 3);

				checkAndStartEventDetailActivity();
				break;
			// Success: msg.obj holds the version reply as a String.
			case 2:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID,
						"---SUCCESS Events Version: Response Start---\n"
								+ serverResponse + "\n---Response End---");

				if (isCacheEventJsonFileExits) {
					ALCUtils.debugLog(LOGID,
							"---File already exits in Cache---");

					if (!getJSONResponseParseHandler()
							.isServerAndCacheVersionSame(serverResponse,
									cacheResponse)) {
						ALCUtils.debugLog(LOGID,
								"---Both version's are not same---");
						requestToGetEventsForRestaurantID();
					} else {
						ALCUtils.debugLog(LOGID,
								"---Both version's are same---");
						showLoadingView(false);
						// Cached data is current, so the only work left is handling a pending
						// scanned item.
						checkAndStartEventDetailActivity();
					}
				} else {
					ALCUtils.debugLog(LOGID,
							"---File not exits in cache---");
					requestToGetEventsForRestaurantID();
				}
				break;
			case 3:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheEventJsonFileExits)
					AlertUtils.showToast(getActivity(), 2);

				checkAndStartEventDetailActivity();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles the full events download; its failure cases match the version handler's.
	 */
	private class EventsRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheEventJsonFileExits)
					AlertUtils.showToast(getActivity(), 3);

				checkAndStartEventDetailActivity();
				break;
			case 2:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID,
						"---SUCCESS Events: Response Start---\n"
								+ serverResponse + "\n---Response End---");

				EventInfo eventInfoObj = getJSONResponseParseHandler()
						.parseEventResponse(serverResponse);
				// A null parse result keeps the events already shown and only hides the loading
				// view.
				if (eventInfoObj != null) {
					updateEvents(serverResponse, eventInfoObj);
					checkAndStartEventDetailActivity();
				} else {
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				// Runs after the list update, so the pull animation ends once new data is in
				// place.
				notifyPullToRefreshComplete();
				break;
			case 3:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheEventJsonFileExits)
					AlertUtils.showToast(getActivity(), 2);

				checkAndStartEventDetailActivity();
				break;

			default:
				break;
			}
		}
	}

	private class OnPullToRefreshListener implements
			RefreshableListView.OnUpdateTask {

		@Override
		public void onUpdateStart() {
			// Set before the request so failure handlers see the pull state and can end the
			// animation.
			isPullToRefresh = true;
			requestToGetEventsVersionForRestaurantID("BReload");
		}

		@Override
		public void updateBackground() {

		}

		@Override
		public void updateUI() {
			// Cleared when the list view finishes its update, which re-enables the reload button.
			isPullToRefresh = false;
		}
	}

	public void startEventDetailActivity() {
		((BelviNorTabActivity) getActivity()).pushDetailFragment(
				EventDetailFragment.class, (((BelviNorTabActivity) getActivity())
						.getCommonBundle(getArguments().getString("tab_name"))));
	}
	
	private void setSelectedEventFromEventId(String eventId) {
		// Cleared first so that when no id matches, the selection is null and the caller shows
		// "Scanned Item Not Found".
		GlobalVariables.getInstance().setSelectedEvent(null);

		ArrayList<Event> eventList= GlobalVariables.getInstance()
				.getEventDetails().getEventsList();

		for (int i = 0; i < eventList.size(); i++) {
			// Matches case-insensitively and keeps the first hit, e.g. id "ab1" selects an event
			// whose id is "AB1".
			if (eventList.get(i).getNewsID().equalsIgnoreCase(eventId)) {
				GlobalVariables.getInstance().setSelectedEvent(eventList.get(i));
				break;
			}
		}
	}

	/**
	 * Runs after every finished request so a scanned item opens once the list is current.
	 */
	private void checkAndStartEventDetailActivity() {
		String eventId = GlobalVariables.getInstance().getScannedItemId();

		if (eventId != null) {
			if (ALCUtils.checkConnection(getActivity())) {
				setSelectedEventFromEventId(eventId);
				Event event = GlobalVariables.getInstance().getSelectedEvent();
				if (event != null) {
					startEventDetailActivity();
				} else {
					AlertUtils.showToast(getActivity(),
							"Scanned Item Not Found");
				}
				// The id is cleared in both branches, so a scanned item is handled only once,
				// whether or not it was found.
				GlobalVariables.getInstance().setScannedItemId(null);
			} else {
				AlertUtils.showToast(getActivity(), 2);
				GlobalVariables.getInstance().setScannedItemId(null);
			}
		}
	}
}
