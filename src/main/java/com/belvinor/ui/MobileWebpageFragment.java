/*
 * Shows a mobile web page in the base fragment's WebView; the page URL comes from a JSON response
 * that is cached on disk for each tab and checked against the server on resume. onActivityCreated
 * sets up the WebView and restores its history, either from the saved instance state or from the
 * bundle kept in onPause. Unless a restore happened, onResume calls requestToGetMobileWebpageLink.
 * For a plain load, that method shows the cached URL at once, then sends an HTTP GET whose results
 * reach MobileWebpageLinkHandler as message codes. The handler loads the server URL and rewrites
 * the cache only when no cache exists or the link has changed, and the header reload, back and
 * forward buttons are rebound to this fragment on every resume.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

@SuppressLint("HandlerLeak")
public class MobileWebpageFragment extends BaseWebViewFragment {

	private final String LOGID = MobileWebpageFragment.class.getSimpleName();

	/**
	 * Built in onActivityCreated from a string resource, the tab's website number and ".json". It
	 * must be set before any request, since requestToGetMobileWebpageLink reads it.
	 */
	private String CACHE_MOBILE_WEBPAGE_JSON;
	/**
	 * Set on each request from whether the cache read returned data, and cleared for "BReload" so
	 * the handler treats the server reply as new. Both onResume and the handler read it.
	 */
	private boolean isCacheMobileWebpageJsonFileExits = false;

	/**
	 * Raw cached JSON from the latest request, kept so the handler can parse the cached link and
	 * compare it with the server's.
	 */
	private String cacheResponse;
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	private AlertDialog mAlertDialog;

	/**
	 * WebView history saved in onPause, so that onActivityCreated can restore pages when there is
	 * no saved instance state.
	 */
	private Bundle webviewBundle = null;
	/**
	 * When true, onResume skips fetching the link so the restored page is not replaced.
	 */
	private boolean isRestoringFromPreviousState = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ALCUtils.debugLog(LOGID, "onActivityCreated()");

		CACHE_MOBILE_WEBPAGE_JSON = getCacheJSONFileName();

		// To display whole webpage as it is in BelviNor website
		this.getWebView().getSettings().setUseWideViewPort(true);
		this.getWebView().getSettings().setLoadWithOverviewMode(true);

		// Progress below 100 shows the spinner and 100 hides it, so both these callbacks and the
		// page callbacks drive the same loading view.
		getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100) {
					showLoadingView(true);
				} else {
					showLoadingView(false);
				}
			}
		});

		this.getWebView().setWebViewClient(new WebViewClient() {

			// When clicked custom links its open in default browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView handle the URL; true means it was handled here.
				boolean consume = true;

				ALCUtils.debugLog(LOGID, "URL: " + url);

				// Web links stay in this WebView; any other scheme, such as tel: or mailto:, is
				// handed to another app through ACTION_VIEW.
				if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
					consume = false;
				} else {
					// These flags mark that the user left for another app, so the next onResume
					// skips refetching and clears the fragment flag.
					GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
					GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app handles the scheme: nothing opens and this screen is not left.
						ALCUtils.debugLog(LOGID, "ActivityNotFoundException");
						// Resetting the flags makes the next onResume fetch as usual.
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
					}
				}

				return consume;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				showLoadingView(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				showLoadingView(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				showLoadingView(false);
				AlertUtils.showToast(getActivity(), "Unable to load moblie web page");
			}
		});

		// A system saved state takes priority over the onPause bundle; either restore sets the
		// flag that stops onResume from fetching the link again.
		if (savedInstanceState != null) {

			ALCUtils.debugLog(LOGID, "savedInstanceState != null");

			if (getWebView() != null) {
				getWebView().restoreState(savedInstanceState);
			}

			isRestoringFromPreviousState = true;

		} else if (webviewBundle != null) {

			ALCUtils.debugLog(LOGID, "webviewBundle != null");

			getWebView().restoreState(webviewBundle);

			isRestoringFromPreviousState = true;

		} else {
			isRestoringFromPreviousState = false;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");

		if (getWebView() != null) {
			// Writes the WebView history into outState so onActivityCreated can restore it.
			getWebView().saveState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on every resume, so the host must be an BelviNorTabActivity and the header buttons
	 * are rebound to this fragment each time.
	 */
	private void setHeaderButtons() {

		((BelviNorTabActivity) getActivity()).resetHeaderButtons();
		((BelviNorTabActivity) getActivity()).getHeaderImage().setVisibility(View.GONE);

		View container = ((BelviNorTabActivity) getActivity()).getHeaderWVButtonContainer();
		container.setVisibility(View.VISIBLE);

		// Pins the button container to the right edge of the header.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.setLayoutParams(params);

		ImageButton mWebReloadButton = container
				.findViewById(ALCUtils.getResourceId("id", "btn_wv_reload"));
		mWebReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadWebView();
			}
		});

		ImageButton mWebBackButton = container.findViewById(ALCUtils
				.getResourceId("id", "btn_wv_back"));
		mWebBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackWebView();
			}
		});

		ImageButton mWebForwardButton = container.findViewById(ALCUtils
				.getResourceId("id", "btn_wv_forward"));
		mWebForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goForwardWebView();
			}
		});
	}

	/**
	 * Created lazily and reused; each request swaps in a new handler on it.
	 */
	private HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * HTTP Request to Get Mobile WebPage Link from BelviNor server
	 * 
	 * @param requestType
	 */
	private void requestToGetMobileWebpageLink(String requestType) {

		ALCUtils.debugLog(LOGID, "requestToGetMobileWebpageLink() " + requestType);

		// The cache is read on every request so the flag matches what is on disk; null means no
		// file.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(CACHE_MOBILE_WEBPAGE_JSON);

		if (cacheResponse != null) {
			isCacheMobileWebpageJsonFileExits = true;
		} else {
			isCacheMobileWebpageJsonFileExits = false;
		}

		// "Load" shows the cached page at once when present. "BReload" ignores the cache, so the
		// handler always loads the page and rewrites the file. "Reload" only fetches, and the
		// handler loads a page only if the server link changed.
		if (requestType.equalsIgnoreCase("Load")) {

			if (isCacheMobileWebpageJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
				loadWebViewWithMobileWebpage(getJSONResponseParseHandler()
						.parseMobileWebpageORAboutusResponse(cacheResponse));

			}
		} else if (requestType.equalsIgnoreCase("BReload")) {
			ALCUtils.debugLog(LOGID, "---Force Reload--");
			// This is force to call even though File Exists
			isCacheMobileWebpageJsonFileExits = false;
		} else if (requestType.equalsIgnoreCase("Reload")) {
			/*
			 * It was just for information purpose so no need of any implementation
			 */
		}

		// A fresh handler per request receives this request's result codes.
		getHttpConnection().setHandler(new MobileWebpageLinkHandler());

		// For tab_type "Mobile Website 2" this is "2", giving mobile_website.php?rid=<id>&no=2;
		// with no number, the no parameter is left out.
		String mwNo = getMobileWebsiteNo();
		if(mwNo.length()>0){
			getHttpConnection().get(
					String.format("%sv2/mobile_website.php?rid=%s&no=%s", ALCSettings.getApiURL(),
							GlobalVariables.getInstance().getRestaurantId(), mwNo));	
		}else{
			getHttpConnection().get(
					String.format("%sv2/mobile_website.php?rid=%s", ALCSettings.getApiURL(),
							GlobalVariables.getInstance().getRestaurantId()));
		}
	}

	/**
	 * Load Mobile WebPages inside WebView
	 * 
	 * @param mMobileWebURL
	 *            Mobile Webpage URL
	 * 
	 */
	private void loadWebViewWithMobileWebpage(String mMobileWebURL) {

		ALCUtils.debugLog(LOGID, "loadWebViewWithMobileWebpage()");

		// The spinner is hidden here; the page callbacks show it again once loading starts.
		showLoadingView(false);

		// When offline, nothing is loaded and toast code 2 is shown.
		if (ALCUtils.checkConnection(getActivity())) {
			try {
				getWebView().loadUrl(mMobileWebURL);
			} catch (NullPointerException e) {

			}
		} else {
			AlertUtils.showToast(getActivity(), 2);
		}
	}

	public void reloadWebView() {
		// If pages already loaded in WebView no need to call server using force reload again, insteadly
		// load pages which is available inside WebView
		if (getWebView().canGoBack()) {
			// With history, the current page is reloaded; otherwise the link is fetched again,
			// ignoring the cache.
			getWebView().reload();
		} else {
			requestToGetMobileWebpageLink("BReload");
		}

		// The tab_name argument is used as the analytics category.
		GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
	}

	public void goForwardWebView() {

		if (getWebView().canGoForward()) {

			// Connectivity is checked before moving through history; when offline, only toast code
			// 2 appears.
			if (ALCUtils.isNetworkConnectivityAvailabe(getActivity())) {
				getWebView().goForward();
			} else {
				AlertUtils.showToast(getActivity(), 2);
			}
		}
	}

	public void goBackWebView() {

		if (getWebView().canGoBack()) {

			if (ALCUtils.isNetworkConnectivityAvailabe(getActivity())) {
				getWebView().goBack();
			} else {
				AlertUtils.showToast(getActivity(), 2);
			}
		}
	}

	private String getCacheJSONFileName() {

		String fileName = getResources().getString(ALCUtils.getResourceId("string", "json_mobile_webpage"));

		// For example, resource value "mw_" and number "2" give "mw_2.json", and no number gives
		// "mw_.json".
		return fileName + getMobileWebsiteNo() + ".json";
	}

	private String getMobileWebsiteNo() {
		// Splits tab_type on single spaces, and only exactly three parts yield a number; the
		// tab_type argument must be present.
		String[] parts = getArguments().getString("tab_type").split(" ");

		if (parts.length == 3)
			return parts[2];
		else
			return "";
	}

	/**
	 * Mobile WebPage Link Response Handler
	 */
	private class MobileWebpageLinkHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Code 0 shows the spinner only when no cached page is shown, codes 1 and 3 hide it
			// and show toasts 3 and 2, and code 2 carries the response body in msg.obj.
			switch (msg.what) {
			case 0:

				// If cache file exits, it will read data from cache while reload it from server
				if (!isCacheMobileWebpageJsonFileExits) {
					showLoadingView(true);
				}

				break;

			case 1:
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 3);

				break;

			case 2:

				String serverResponse = (String) msg.obj;

				ALCUtils.debugLog(LOGID, "---MW ---\n" + serverResponse + "\n---End---");

				String serverMWLink = getJSONResponseParseHandler()
						.parseMobileWebpageORAboutusResponse(serverResponse);

				// Server returns invalid web URL i.e. Empty
				if (serverMWLink.length() <= 0 || serverMWLink == null) {
					displayAlert_Positive(ALCUtils.getResourceId("string", "invaild_web_url"));
					showLoadingView(false);
					break;
				}

				// With a cache, the page is reloaded and the file overwritten only when the links
				// differ, compared case-insensitively. Without one, the file is written first and
				// then the page is loaded.
				if (isCacheMobileWebpageJsonFileExits) {

					String cacheMWLink = getJSONResponseParseHandler()
							.parseMobileWebpageORAboutusResponse(cacheResponse);

					if (cacheMWLink.equalsIgnoreCase(serverMWLink)) {

						ALCUtils.debugLog(LOGID, "---Both RSSLinks are Same---");

					} else {

						ALCUtils.debugLog(LOGID, "---Both RSSLinks are different---");

						// Load web page with latest downloaded json response
						loadWebViewWithMobileWebpage(serverMWLink);

						FileLoader.cacheJSONResponseAsFile(serverResponse,
								CACHE_MOBILE_WEBPAGE_JSON);
					}

				} else {

					ALCUtils.debugLog(LOGID, "---Cache don't exits ---");

					FileLoader.cacheJSONResponseAsFile(serverResponse, CACHE_MOBILE_WEBPAGE_JSON);

					// Load web page with latest downloaded json response
					loadWebViewWithMobileWebpage(serverMWLink);
				}

				break;

			case 3:
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 2);
				break;
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		ALCUtils.debugLog(LOGID, "onResume()");

		setHeaderButtons();

		// A restored view keeps its page. When returning from an external app, the flag is cleared
		// and nothing is fetched.
		if (!isRestoringFromPreviousState) {

			if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
				// This holds the result of this instance's last request: false on the first
				// resume, so "Load" runs; later resumes with a cache use "Reload".
				if (isCacheMobileWebpageJsonFileExits) {
					requestToGetMobileWebpageLink("Reload");
				} else {
					requestToGetMobileWebpageLink("Load");
				}
			}

			else {
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
			}
		}

		getWebView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {

		super.onPause();

		ALCUtils.debugLog(LOGID, "onPause()");

		// A new bundle each pause replaces the previous one, so only the latest history is
		// restored.
		webviewBundle = new Bundle();
		getWebView().saveState(webviewBundle);

		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Display Single Button Alert Dialog
	 * 
	 * @param msgResourceID
	 *            Message string resource
	 */
	private void displayAlert_Positive(int msgResourceID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msgResourceID);
		builder.setPositiveButton(
				ALCUtils.getResourceId("string", "button_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		mAlertDialog = builder.create();
		builder.show();
	}
}
