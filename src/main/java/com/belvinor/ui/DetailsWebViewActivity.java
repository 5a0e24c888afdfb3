/*
 * Shows one URL, passed as the LAUNCH_URL extra, in a WebView with a header, reload, back and
 * forward buttons, and a done button. The WEBVIEW_TYPE extra decides where the buttons sit and
 * which done button shows. For the cart type, it also triggers a cart-count read from cookies
 * after every finished page, and that count is stored as a preference. WebView history is saved
 * and restored through the instance bundle, and a fresh load happens only when a connection check
 * passes. The inner WebViewClient hands mp3, mp4 and 3gp links to an external player and keeps
 * other links in this view. A loading view follows page start, finish, error and progress.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

/**
 * Needed because setupViews turns JavaScript on for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailsWebViewActivity extends Activity {

	/**
	 * Intent extra keys, followed by the three type values that setupViews and onPageFinished
	 * compare case-insensitively.
	 */
	public static final String WEBVIEW_TYPE = "webview_type";
	public static final String LAUNCH_URL = "launch_url";
	public static final String WEBVIEW_TYPE_RSS = "webview_type_rss";
	public static final String WEBVIEW_TYPE_TWITTER_N = "webview_type_twitter";
	public static final String WEBVIEW_TYPE_CART = "webview_type_cart";
	private final String LOGID = "DetailsWebViewActivity";
	private WebView mWebView;
	private Activity mActivity;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");

		setContentView(ALCUtils.getResourceId("layout", "activity_detail"));
		getWindow().setBackgroundDrawable(null);
		mActivity = this;
		// The saved bundle is passed on so setupViews can restore WebView history instead of
		// loading the URL again.
		setupViews(savedInstanceState);
	}

	private void setupViews(Bundle savedInstanceState) {
		// Set up header layout
		LinearLayout headerLayout = findViewById(ALCUtils
				.getResourceId("id", "header_layout"));
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());

		// --------------------------------------------------------
		// Set Header Image.
		ImageView headerImage = findViewById(ALCUtils
				.getResourceId("id", "header_img"));
		headerImage.setVisibility(View.VISIBLE);
		// The header bitmap comes from the global singleton; when it is null, the layout's own
		// image is kept.
		Bitmap bm = GlobalVariables.getInstance().getHeaderBitmap();
		if (bm != null) {
			headerImage.setImageBitmap(bm);
		}
		// --------------------------------------------------------

		// Set Parameter accordingly
		LinearLayout container = findViewById(ALCUtils
				.getResourceId("id", "wv_btn_container"));
		container.setVisibility(View.VISIBLE);

		ImageButton mWebReloadButton = container.findViewById(ALCUtils.getResourceId("id",
				"btn_wv_reload"));
		mWebReloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadWebView();

			}
		});

		ImageButton mWebBackButton = container.findViewById(ALCUtils.getResourceId("id",
				"btn_wv_back"));
		mWebBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBackWebView();

			}
		});

		ImageButton mWebForwardButton = container
				.findViewById(ALCUtils.getResourceId("id", "btn_wv_forward"));
		mWebForwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goForwardWebView();

			}
		});

		// Two done buttons both close the screen; the WebView type decides which of them, if
		// either, is shown.
		ImageButton doneButton = findViewById(ALCUtils
				.getResourceId("id", "btn_right_big"));
		doneButton.setImageResource(ALCUtils.getResourceId("drawable",
				"btn_done"));
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		ImageButton donexButton = findViewById(ALCUtils
				.getResourceId("id", "btn_right_small"));
		donexButton.setImageResource(ALCUtils.getResourceId("drawable",
				"btn_donex"));
		donexButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		String webviewType = getIntent().getStringExtra(WEBVIEW_TYPE);
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container
				.getLayoutParams();
		// TWITTER_N and CART align the buttons left and show the big or the small done button
		// respectively, while RSS aligns them right with neither; all three hide the header image,
		// and any other value keeps the layout's defaults.
		if (webviewType.equalsIgnoreCase(WEBVIEW_TYPE_TWITTER_N)) {
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			headerImage.setVisibility(View.GONE);

			donexButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
		} else if (webviewType.equalsIgnoreCase(WEBVIEW_TYPE_CART)) {
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			headerImage.setVisibility(View.GONE);

			donexButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		} else if (webviewType.equalsIgnoreCase(WEBVIEW_TYPE_RSS)) {
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			headerImage.setVisibility(View.GONE);

			donexButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.GONE);
		}
		// The rule added to the fetched params is applied by setting them back on the container.
		container.setLayoutParams(containerParams);

		loadingView = findViewById(ALCUtils.getResourceId("id",
				"loading_view"));
		mWebView = findViewById(ALCUtils.getResourceId("id",
				"detail_webview"));
		mWebView.clearView();

		// With saved state, history is restored and no network request is made here; otherwise the
		// URL loads only when the connection check passes.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			if (ALCUtils.checkConnection(this))
				mWebView.loadUrl(Uri.parse(getIntent().getStringExtra(LAUNCH_URL)).toString());// loading
																				// page
			else
				AlertUtils.showToast(mActivity, 2);
		}

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Cached copies are served first, and the network is used only when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.endsWith(".mp3")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					view.getContext().startActivity(intent);
					// After handing the media to another app, this screen is closed.
					finish();
				} else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					view.getContext().startActivity(intent);
					finish();
				} else {
					// Other links load in this same WebView, and returning true stops the default
					// handling from loading them a second time.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				ALCUtils.debugLog(LOGID, "onPageStarted: " + url);
				// Start Loading View
				loadingView.setVisibility(View.VISIBLE);
			}

			// Runs after every page, so the cart count is refreshed on each navigation inside a
			// cart view.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ALCUtils.debugLog(LOGID, "onPageFinished: " + url);
				loadingView.setVisibility(View.GONE);

				String webViewType = getIntent().getStringExtra("webview_type");
				if (webViewType.equalsIgnoreCase(WEBVIEW_TYPE_CART)) {
					parseCartCountFromCookies(url);
				}

			};

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ALCUtils.debugLog(LOGID, "onReceivedError: " + failingUrl
						+ "\n" + description + "\n" + errorCode);
				loadingView.setVisibility(View.GONE);
				AlertUtils.showToast(mActivity, "Unable to load web page");
			};

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				ALCUtils.debugLog(LOGID, "onReceivedSslError: " + error);
				// On any SSL error the load is cancelled and the error is only logged; the loading
				// view is left to the other callbacks.
				handler.cancel();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			// Progress below 100 shows the loading view and 100 hides it, alongside the page start
			// and finish callbacks.
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100) {
					// Start Loading View
					loadingView.setVisibility(View.VISIBLE);
				} else {
					// Hide Loading View
					loadingView.setVisibility(View.GONE);
				}
			}

		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The WebView's history goes into the same bundle that onCreate and onRestoreInstanceState
		// later read.
		mWebView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mWebView.restoreState(savedInstanceState);
	}

	/**
	 * Reads the cookies for the finished URL and stores the cart count in the CART_COUNT
	 * preference, writing -1 whenever no positive count is found.
	 */
	private void parseCartCountFromCookies(final String mURL) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(mURL);
		ALCUtils.debugLog(LOGID, "Cookie found: " + (cookie != null));

		String cartCount = "";
		if (cookie != null && cookie.length()>0 && cookie.contains("ALC_cart_count")) {
			// Parse Cart Count
			cartCount = cookie.substring(cookie.indexOf("ALC_cart_count="));
			// The cart cookie may be the last one and then has no trailing ';'
			int end = cartCount.indexOf(";");
			if (end >= 0) {
				cartCount = cartCount.substring(0, end);
			}
			// Example: cookie "a=1; ALC_cart_count=3; b=2" is cut to "ALC_cart_count=3", which
			// yields "3"; an empty value ("ALC_cart_count=") yields "".
			cartCount = cartCount.substring("ALC_cart_count=".length());
		}

		ALCUtils.debugLog(LOGID, "CartCount: " + cartCount);

		// For example, "5" stores 5, while "0", a negative number or an empty value stores -1.
		if (cartCount.length() > 0) {
			if (Integer.parseInt(cartCount) > 0) {
				ALCUtils.setIntPreference(
						"CART_COUNT",
						Integer.parseInt(cartCount));
			} else {
				ALCUtils.setIntPreference(
						"CART_COUNT", -1);
			}
		} else {
			ALCUtils.setIntPreference(
					"CART_COUNT", -1);
		}
	}

	/**
	 * To make the webview moves one page back in the history
	 */
	public void goBackWebView() {

		// Going back needs both history and a network connection; without a connection only the
		// toast is shown.
		if (mWebView.canGoBack()) // if back is possible to go
		{
			if (ALCUtils.isNetworkConnectivityAvailabe(mActivity)) {
				mWebView.goBack();
			} else {
				AlertUtils.showToast(mActivity, 2);
			}

		}
	}

	/**
	 * To make the webview moves one page forward in the history
	 */
	public void goForwardWebView() {
		// Forward follows the same rule as back: history must allow it and the network must be
		// available.
		if (mWebView.canGoForward()) {
			if (ALCUtils.isNetworkConnectivityAvailabe(mActivity)) {
				mWebView.goForward();
			} else {
				AlertUtils.showToast(mActivity, 2);
			}

		}
	}

	/**
	 * To reload the webview.
	 */
	public void reloadWebView() {
		// Reloading is skipped, with a toast, when no network is available.
		if (ALCUtils.isNetworkConnectivityAvailabe(mActivity)) {
			mWebView.reload();
		} else {
			AlertUtils.showToast(mActivity, 2);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// Destruction is posted on the WebView's own queue with the zoom controls timeout as the
		// delay, so it runs after onDestroy has returned.
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		mWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mWebView.destroy();
			}
		}, timeout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

}
