package com.belvinor.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

public class DetailWebViewClient extends WebViewClient {
	private final String LOGID = "DetailWebViewClient";
	/**
	 * The context is used both to start activities and, through instanceof checks, to decide which
	 * host receives the inapp callbacks.
	 */
	private Context mContext;
	private ShareContactUtils mShareContactUtils;

	public DetailWebViewClient(final Context context) {
		ALCUtils.debugLog(LOGID, "DetailWebViewClient()");
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
		ALCUtils.debugLog(LOGID, "shouldOverrideUrlLoading()");
		ALCUtils.debugLog(LOGID, "URL :" + url);
		// Raised for every intercepted URL, before any branch is chosen.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		// A fresh helper is built on each intercepted link from the stored context.
		mShareContactUtils = new ShareContactUtils(mContext);

		// Stripping the resource prefix lets the scheme checks below see the link's own text
		// rather than the file URL.
		if (url.startsWith("file:///android_res/raw/")) {
			url = url.substring("file:///android_res/raw/".length());
		}
		if (url.startsWith("mailto")) {
			String mailTo = url.substring((url.indexOf(':') + 1));
			mShareContactUtils.openEmailView(mailTo, "", "", "", "");
		} else if (url.startsWith("tel")) {
			// Both "tel:0123" and "tel://0123" give the bare number.
			String tel = url.substring(url.indexOf(':') + 1).replaceFirst("^//", "");
			mShareContactUtils.openPhoneDialer(tel);
		} else if (url.startsWith("inapp://gallery")) {

			// A gallery link goes to the fragment tagged "Wordpress" when the tab activity hosts
			// the page, or straight to the search detail activity; any other context ignores it.
			if (mContext instanceof BelviNorTabActivity) {
				((WPArticleDetailFragment) ((BelviNorTabActivity) mContext)
						.getSupportFragmentManager().findFragmentByTag(
								"Wordpress")).onGallaryClick();
			} else if (mContext instanceof WPArticleSearchDetailActivity) {
				((WPArticleSearchDetailActivity) mContext).onGallaryClick();
			}
		} else if (url.startsWith("inapp://comments")) {
			if (mContext instanceof BelviNorTabActivity) {
				((WPArticleDetailFragment) ((BelviNorTabActivity) mContext)
						.getSupportFragmentManager().findFragmentByTag(
								"Wordpress")).onViewCommentsClick();
			} else if (mContext instanceof WPArticleSearchDetailActivity) {
				((WPArticleSearchDetailActivity) mContext).onViewCommentsClick();
			}
		} else if (url.startsWith("inapp://openCalendar")) {
			((EventDetailFragment) ((BelviNorTabActivity) mContext)
					.getSupportFragmentManager().findFragmentByTag(
							"Event"))
					.onLinkSaveInCalenderClick();
		} else if (url.startsWith("inapp://customiseOrder")) {
			// The detail is tagged with the tab it was opened from (Menu or Favorite).
			((MenuDetailFragment) ((BelviNorTabActivity) mContext)
					.getSupportFragmentManager().findFragmentByTag(
							((BelviNorTabActivity) mContext).getCurrentTabType()))
					.onLinkCustomisedOrderClick();
		} else {
			if (url.startsWith("media")) {
				url = url.substring(url.indexOf(':') + 1);
			}
			if (url.contains("www.youtube.com")) {
				// The video id is extracted by ALCUtils and becomes the path of the vnd.youtube
				// URI.
				String videoId = ALCUtils.parseYoutubeVideoId(url);
				ALCUtils.debugLog(LOGID, "videoId : " + videoId);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ALCUtils.debugLog(LOGID, "ActivityNotFoundException");
					
				}
			} else {
				launchWebViewWithURL(url);
			}
		}
		return true;

	}

	@Override
	public void onLoadResource(WebView view, String url) {
		ALCUtils.debugLog(LOGID, "Resource: " + url);
		super.onLoadResource(view, url);
	}

	/**
	 * Opens the URL in DetailsWebViewActivity with the TWITTER_N type, either through the tab
	 * activity's own launcher or by a direct intent carrying the URL and type extras.
	 */
	private void launchWebViewWithURL(final String url) {
		ALCUtils.debugLog(LOGID, "launchWebViewWithURL :" + url);

		// The bare asset base URL is dropped. Anything else opens in the Twitter-style detail
		// activity, through the tab activity when that is the context.
		if (!url.equalsIgnoreCase("file:///android_asset/webkit/")) {
			if (mContext instanceof BelviNorTabActivity) {
				((BelviNorTabActivity) mContext).startDetailWebViewActivity(url, DetailsWebViewActivity.WEBVIEW_TYPE_TWITTER_N);
			} else {
				mContext.startActivity(new Intent(mContext, DetailsWebViewActivity.class).putExtra(DetailsWebViewActivity.LAUNCH_URL, url)
						.putExtra(DetailsWebViewActivity.WEBVIEW_TYPE, DetailsWebViewActivity.WEBVIEW_TYPE_TWITTER_N));
			}
		}
	}
}
