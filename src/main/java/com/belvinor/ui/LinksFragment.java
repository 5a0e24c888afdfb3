/*
 * Shows a list of links fetched as JSON from the server and cached in a file, and opens each entry
 * as an email, a dialer call, a web view or a map screen, depending on its type. onResume picks a
 * request mode, and the header reload button and pull-to-refresh both use "BReload".
 * requestToGetLinks re-reads the cache file, applies the mode, then sends a GET request whose
 * results arrive in LinksHandler. LinksHandler uses the shared cache flag and cached text to
 * decide whether to rewrite the cache and refill the adapter through updateLinksInfo.
 * isPullToRefresh is shared by the pull listener, the reload button and the handler.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.LinksInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.LinksAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class LinksFragment extends BaseListFragment {

	private final String LOGID = "LinksFragment";

	public static final String ADDRESS = "address";
	public static final String TITLE = "title";

	private LinksInfo mLinksInfo;
	private ArrayList<Tab> mLinksList;

	/**
	 * True when the last request found a cache file and "BReload" did not clear it; LinksHandler
	 * reads it to decide on the loading view and on version comparison.
	 */
	private boolean isCacheLinksJsonFileExits = false;
	/**
	 * Cached JSON text, kept so LinksHandler can compare it with the server response.
	 */
	private String cacheResponse;
	/**
	 * Set when a pull-to-refresh starts and cleared by updateUI or by a failed completion call;
	 * while set, the header reload button does nothing.
	 */
	private boolean isPullToRefresh = false;

	/**
	 * Compared case-insensitively with Tab.getType() in onListItemClick; a type matching none of
	 * these opens nothing but is still tracked.
	 */
	private static final String LINK_TYPE_PHONE = "Phone";
	private static final String LINK_TYPE_EMAIL = "Email";
	private static final String LINK_TYPE_MAP = "Map";
	private static final String LINK_TYPE_WEB = "Website";

	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onActivityCreated()");

		((RefreshableListView) getListView()).setOnUpdateTask(new OnPullToRefreshListener());
	}

	/**
	 * Runs on every resume so the shared header shows this tab's reload button.
	 */
	private void setHeaderButtons() {
		((BelviNorTabActivity) getActivity()).resetHeaderButtons();

		ImageButton mReloadButton = ((BelviNorTabActivity) getActivity()).getHeaderRightSmallButton();
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLinksReload();
			}
		});
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Tab tab = (Tab) lv.getItemAtPosition(position);

		ShareContactUtils mShareContactUtils = new ShareContactUtils(getActivity());
		if(tab.getType().equalsIgnoreCase(LINK_TYPE_EMAIL)) {
			mShareContactUtils.openEmailView(tab.getTarget(), "", "", "", "");
		} else if(tab.getType().equalsIgnoreCase(LINK_TYPE_PHONE)) {
			mShareContactUtils.openPhoneDialer(tab.getTarget());
		} else if(tab.getType().equalsIgnoreCase(LINK_TYPE_WEB)) {
			((BelviNorTabActivity) getActivity()).startDetailWebViewActivity(tab.getTarget(), "webview_type_twitter");
		} else if(tab.getType().equalsIgnoreCase(LINK_TYPE_MAP)) {
			Intent mLinksLocationIntent = new Intent(getActivity(), LinksLocationActivity.class);
			mLinksLocationIntent.putExtra(ADDRESS, tab.getTarget());
			mLinksLocationIntent.putExtra(TITLE, tab.getTitle());
			startActivity(mLinksLocationIntent);
		}

		// Tracked for every click, including unmatched types, and requires a "tab_name" argument.
		GAUtils.trackDetailEvent(getArguments().getString("tab_name"), tab.getType(), "Clicked");
	}

	/**
	 * Created once and reused; each request installs a fresh LinksHandler on it before calling
	 * get.
	 */
	private HttpConnection getHttpConnection() {
		if(mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if(mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * The adapter is created on first access, so onResume can always call getCount on it.
	 */
	private LinksAdapter getLinksAdapter() {
		if(getListAdapter() == null) {
			setListAdapter(new LinksAdapter(getActivity()));
		}
		return (LinksAdapter) getListAdapter();
	}

	private void setLinksInfoAdapter() {
		ALCUtils.debugLog(LOGID, "setLinksInfoAdapter()");
		mLinksList = mLinksInfo.getLinksList();

		getLinksAdapter().setListData(mLinksList);
		getLinksAdapter().notifyDataSetChanged();
	}

	private void requestToGetLinks(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetLinks() - " + requestType);

		// The cache is read again on every request, whatever the mode, so the flag always reflects
		// the file as it is now.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.LINKS_JSON(getActivity()));
		if(cacheResponse != null) {
			isCacheLinksJsonFileExits = true;
		} else {
			isCacheLinksJsonFileExits = false;
		}

		// With "Load" and a cache present, the list fills from the cache at once; the server
		// answer then replaces it only if its version differs.
		if(requestType.equalsIgnoreCase("Load")) {
			if(isCacheLinksJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--- Cache Links Load ---");
				mLinksInfo = getJSONResponseParseHandler().parseLinksInfoResponse(cacheResponse);
				setLinksInfoAdapter();
			}
		} else if(requestType.equalsIgnoreCase("Reload")) {
			// Cache flag stays, so the list only updates when the server version differs
		} else if(requestType.equalsIgnoreCase("BReload")) {
			// Clearing the flag sends the server response through the uncached branch, so it is
			// always written and shown and pull-to-refresh is ended.
			isCacheLinksJsonFileExits = false;
		}

		getHttpConnection().setHandler(new LinksHandler());
		// For example, it requests the API base URL followed by "v2/links.php?rid=" and the
		// current restaurant id.
		getHttpConnection().get(String.format("%sv2/links.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));
	}

	private void updateLinksInfo(String mServerResponse, LinksInfo linksInfoObj) {
		ALCUtils.debugLog(LOGID, "updateLinksInfo()");

		// The cache is written first, so the next "Load" starts from this response.
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.LINKS_JSON(getActivity()));
		mLinksInfo = linksInfoObj;
		setLinksInfoAdapter();
	}

	public void onLinksReload() {
		if(!isPullToRefresh) {
			showLoadingView(true);
			requestToGetLinks("BReload");
			GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
		}
	}

	/**
	 * Any exception while ending the refresh clears the flag, so the header reload button works
	 * again.
	 */
	private void notifyPullToRefreshComplete() {
		try {
			if(isPullToRefresh) {
				((RefreshableListView) getListView()).onUpdateComplete();
			}
		} catch(Exception ex) {
			isPullToRefresh = false;
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		setHeaderButtons();
		// Coming back from a detail view skips the request and resets the flag, so the next resume
		// loads normally.
		if(!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
			if(getLinksAdapter().getCount() > 0) {
				ALCUtils.debugLog(LOGID, "Links already available");
				requestToGetLinks("Reload");
			} else {
				ALCUtils.debugLog(LOGID, "Links not available");
				showLoadingView(true);
				requestToGetLinks("Load");
			}
		} else {
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {

		@Override
		public void onUpdateStart() {
			isPullToRefresh = true;
			requestToGetLinks("BReload");
		}

		@Override
		public void updateUI() {
			isPullToRefresh = false;
		}

		@Override
		public void updateBackground() {}

	}

	private class LinksHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				// The loading view appears only when no cached list is already on screen.
				if(!isCacheLinksJsonFileExits) {
					showLoadingView(true);
				}
				break;
			case 2:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Links---\n" + mServerResponse + "\n---End---");
				showLoadingView(false);

				// This local shadows the field; the field is only set through updateLinksInfo.
				LinksInfo mLinksInfo = getJSONResponseParseHandler().parseLinksInfoResponse(mServerResponse);
				if(mLinksInfo != null) {
					if(isCacheLinksJsonFileExits) {
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");

						// When the versions match, the list is left as is and no refresh
						// completion is signalled; "Reload" is the only mode that reaches this
						// branch.
						if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(mServerResponse, cacheResponse)) {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updateLinksInfo(mServerResponse, mLinksInfo);
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}
					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						notifyPullToRefreshComplete();
						updateLinksInfo(mServerResponse, mLinksInfo);
					}
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					notifyPullToRefreshComplete();
				}
				break;
			// Codes 1 and 3 both end any pull-to-refresh and hide the loading view, then show
			// different toast ids.
			case 1:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 3);
				break;
			case 3:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 2);
				break;
			}
		}

	}

}
