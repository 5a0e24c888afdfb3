/*
 * Shows the details of one article in the inherited web view and offers share, comments and
 * gallery actions on it. The article comes either from the bundle saved by onSaveInstanceState or
 * from the selected article in GlobalVariables. A fresh start fetches the detail over HTTP, and
 * ArticleDetailHandler receives the result as messages. setupDataIntoTags turns the parsed article
 * into HTML fragments, and updateWebViewWithArticlesData fills them into a template, writes the
 * page to a cached file and loads it. mArticle and the tag fields are the state shared by these
 * steps, and onDestroy deletes the temporary page and image files.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareContactUtils;

/**
 * Suppresses the lint check that flags ArticleDetailHandler, a non-static inner Handler subclass.
 */
@SuppressLint("HandlerLeak") 
public class WPArticleDetailFragment extends BaseWebViewFragment {

	private final String LOGID = "ArticleDetailFragment";

	private HttpConnection mHttpConnection;

	private Article mArticle;

	private ImageLoader mImageLoader;

	private final String SHARE_EMAIL_BODY = "Hi, <br><br>Just been reading this article on the '%s' app."
			+ "<br><br>I thought you might be interested to read it too."
			+ "<br><br>%s";

	private final String SHARE_EMAIL_SUB = "%s app - %s ";

	private final String SHARE_SMS_BODY = "Check out this article !!\n%s";

	/**
	 * HTML fragments built by setupDataIntoTags and spliced into the page template; any fragment
	 * not yet built goes into the page as an empty string.
	 */
	private String mTitleTag = "", mDescriptionTag = "", mDateTag = "",
			mCommentsTag = "", mGalleryTag = "";

	/**
	 * Set by onRestorePreviousState and read in onActivityCreated to choose between rebuilding the
	 * page from the restored article and requesting the detail again.
	 */
	private boolean isRestoringPreviousState = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mArticle and the restore flag must be set here, before onActivityCreated reads them.
		onRestorePreviousState(savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ImageButton reloadButton = getReloadButton();
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showLoadingView(true);
				requestToGetArticlesDetail();
				GAUtils.trackDetailEvent(getArguments().getString(
						"tab_name"), mArticle.getTitle(), "Reload");
			}
		});

		ImageButton shareButton = getShareButton();
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onShareClick();

			}
		});

		// A restored article was saved after its detail was parsed, so it is rendered directly
		// without a new request.
		showLoadingView(true);
		if (isRestoringPreviousState) {
			setupDataIntoTags();
			updateWebViewWithArticlesData();
		} else {
			requestToGetArticlesDetail();
		}
	}

	/**
	 * Called on every resume; resets the host activity's header and turns its small right button
	 * into the option bar toggle, logging analytics only when the toggle leaves the bar showing.
	 */
	private void setHeaderButtons() {

		((BelviNorTabActivity) getActivity()).resetHeaderButtons();
		ImageButton showOptionBarButton = ((BelviNorTabActivity) getActivity())
				.getHeaderRightSmallButton();
		showOptionBarButton.setImageResource(ALCUtils.getResourceId("drawable",
				"ic_menuset"));
		showOptionBarButton.setVisibility(View.VISIBLE);
		showOptionBarButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleOptionBar();
				if (isOptionBarShowing) {
					GAUtils.trackDetailEvent(getArguments().getString(
							"tab_name"), mArticle.getTitle(),
							"View Detail Options");
				}
			}
		});
	}

	/**
	 * A null bundle means a fresh start, so the article is taken from GlobalVariables. Otherwise
	 * the article, theme, restaurant id and API settings are read back and written into
	 * GlobalVariables, and the theme is reapplied through the parse handler. The keys must match
	 * those used in onSaveInstanceState.
	 */
	private void onRestorePreviousState(Bundle inState) {

		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");

		if (inState != null) {

			ALCUtils.debugLog(LOGID, "Restoring previous state");
			isRestoringPreviousState = true;
			mArticle = (Article) inState.getParcelable("article");
			GlobalVariables.getInstance().setSelectedArticle(mArticle);
			GlobalVariables.getInstance().setRestaurantId(
					inState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo(
					(ThemeInfo) inState.getParcelable("themeInfo"));
			GlobalVariables.getInstance().setWPAPIs(
					(WPAPI) inState.getParcelable("wpAPI"));

			JSONResponseParseHandler responseParser = new JSONResponseParseHandler(
					getActivity());
			responseParser.updateThemeInfo();

		} else {

			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");

			mArticle = GlobalVariables.getInstance().getSelectedArticle();
			isRestoringPreviousState = false;

		}

	}

	/**
	 * Saves the article and three global values under the keys that onRestorePreviousState reads
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putParcelable("article", mArticle);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance()
				.getThemeInfo());
		outState.putParcelable("wpAPI", GlobalVariables.getInstance()
				.getWPAPIs());
		outState.putString("restaurantId", GlobalVariables.getInstance()
				.getRestaurantId());

		super.onSaveInstanceState(outState);
	}

	/**
	 * The server string and the article-detail string are joined and used as a format pattern with
	 * the guid as its only argument. For example, "S" plus "/detail?id=%s" with guid 42 gives
	 * "S/detail?id=42". Each call makes a new HttpConnection, and its answer arrives later through
	 * ArticleDetailHandler.
	 */
	private void requestToGetArticlesDetail() {

		ALCUtils.debugLog(LOGID, "requestToGetArticlesDetail() ");
		WPAPI wpAPI = GlobalVariables.getInstance().getWPAPIs();
		mHttpConnection = new HttpConnection(new ArticleDetailHandler(),
				getActivity());
		mHttpConnection.get(String.format(wpAPI.getServer()
				+ wpAPI.getArticleDetail(), mArticle.getGuid()));
	}

	// Receives the status messages posted by HttpConnection
	private class ArticleDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Any message code not listed here is ignored.
			switch (msg.what) {

			case HttpConnection.DID_START:
				showLoadingView(true);
				break;

			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Article detail:---\n"
						+ serverResponse + "\n---End---");
				// The parser fills the detail into the current article. A null result means the
				// response could not be used, so the selected article from GlobalVariables is put
				// back for the share, comment and gallery actions, and the page keeps its earlier
				// content.
				mArticle = WPArticlesParser.parseArticleDetails(serverResponse, mArticle);
				if (mArticle != null)
					setupDataIntoTags();
				else {
					// An exception while building or showing the toast is only printed, so the
					// fallback assignment below still runs.
					try {
						AlertUtils.showToast(getActivity(), getString(ALCUtils.getResourceId("string", "wp_article_format_error")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					mArticle = GlobalVariables.getInstance().getSelectedArticle();
				}
				showLoadingView(false);

				break;

			case HttpConnection.DID_ERROR:
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);

				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);

				break;
			}

		}
	}

	private void setupDataIntoTags() {

		ALCUtils.debugLog(LOGID, "setupDataIntoTags()");

		// Article text is inserted into the HTML as it is, without escaping. The font-family names
		// must match the font files passed to the template.
		mTitleTag = String.format(
				"<div style='font-family:titlefont; "
						+ "color:%s; "
						+ "font-size:20px;'>" + "%s" + "</div>",
				ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR),
				mArticle.getTitle());

		mDescriptionTag = String
				.format("<div style='font-family:bodyfont; "
						+ "color:%s; " + "font-size:14px; " + "line-height:18px;'>"
						+ "%s" + "</div>",
						ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
						mArticle.getDescription());

		// The publish date is shown in the "yyyy-MM-dd HH:mm" pattern.
		String dateStr = DateUtils.systemFormatDateTime(
				mArticle.getPubDate(), "yyyy-MM-dd HH:mm");

		mDateTag = String.format("<div style='font-family:Helvetica; "
				+ "font-size:10px; "
				+ "color:%s;'>" + "%s"
				+ "</div>", ALCUtils
				.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), dateStr);

		int galleryCount = mArticle.getGalleryImageList().size();
		int commentCount = mArticle.getCommentCount();
		
		// The in-app link scheme marks this button for the web view to handle. For example, 3
		// comments give "Comments (3)".
		mCommentsTag = String.format(
				"<a href='%s' data-role='button' data-mini='true'>"
						+ "Comments (%d)</a>", "inapp://comments",
						commentCount);

		// With no gallery images the gallery fragment keeps its earlier value, which is "" on the
		// first build, so no gallery button appears.
		if (galleryCount > 0) {

			mGalleryTag = String.format(
					"<a href='%s' data-role='button' data-mini='true'>"
							+ "Gallery (%d)</a>", "inapp://gallery",
							galleryCount);
		}

		updateWebViewWithArticlesData();
	}

	private void updateWebViewWithArticlesData() {

		ALCUtils.debugLog(LOGID, "updateWebViewWithArticlesData()");

		// The template is a format string that takes these ten arguments in this order. "100%" is
		// passed as an argument so the template does not have to write the percent sign itself.
		String finalStr = String.format(getTemplate("article_detail_template"),
				ALCSettings.TITLE_FONT_FILE_NAME,
				ALCSettings.DESCRIPTION_FONT_FILE_NAME,
				ALCUtils.getColorString(ALCSettings.BG_COLOR), "100%", "100%",
				mTitleTag, mDateTag, mDescriptionTag, mCommentsTag,
				mGalleryTag);

		// The page is written to a file in the cache and loaded by its path.
		FileLoader.cacheJSONResponseAsFile(finalStr,
				ALCSettings.ARTICLE_TEMP_HTML);

		try {

			// A NullPointerException during loading is swallowed, so rendering is skipped without
			// an error.
			getWebView().loadUrl(
					FileLoader.getFilePath(ALCSettings.ARTICLE_TEMP_HTML));
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onThemeUpdateListener() {
		super.onThemeUpdateListener();
		// The page is rebuilt so the new theme colours and fonts take effect.
		updateWebViewWithArticlesData();
	}

	/**
	 * The loader is created on first use and reused afterwards.
	 */
	private ImageLoader getImageLoader() {

		if (mImageLoader == null) {

			mImageLoader = new ImageLoader(getActivity());
		}

		return mImageLoader;
	}

	/**
	 * The email body and subject carry the app name, the link and the title, and the SMS body
	 * carries only the link. The recipient and the Facebook image are left empty, and the
	 * attachment is the cached thumbnail path, or "" when there is none.
	 */
	public void onShareClick() {

		GAUtils.trackDetailEvent(getArguments().getString(
				"tab_name"), mArticle.getTitle(), "Share");

		ShareData shareData = new ShareData();
		String mailBody = String.format(SHARE_EMAIL_BODY, ALCUtils
				.getApplicationName(getActivity()), mArticle.getWebLink());
		String mailSubject = String.format(SHARE_EMAIL_SUB, ALCUtils
				.getApplicationName(getActivity()), mArticle.getTitle());
		String link = mArticle.getWebLink();
		String smsBody = String.format(SHARE_SMS_BODY, mArticle.getWebLink());

		shareData.setTitle(mArticle.getTitle());
		shareData.setDescription(mArticle.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mailSubject);
		shareData.setMailTo("");
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mArticle.getFeatureImageBig());
		shareData.setFbImageURL("");
		shareData.setFbShareType(FacebookShare.SHARE_LINK);
		shareData.setSmsBody(smsBody);

		ShareContactUtils mShareUtils = new ShareContactUtils(getActivity(),
				shareData);
		mShareUtils.showShareOptionView(getActivity(), getActivity(), ShareContactUtils.SHARE_TYPE_COMMON);
	}

	private String getMailAttachmentFilePath() {

		String filePath = "";

		// With no small feature image, or if the move to the SD card yields an empty path, there
		// is no attachment and "" is returned. The file looked up is the list thumbnail, cached by
		// ArticlesAdapter as "article<guid>_<image file name>".
		if (mArticle.getFeatureImageSmall().length() > 0) {

			// For example, guid 42 and a created file name N give "article42_N".
			String articleImageName = String.format("article%s_%s", mArticle.getGuid(),
					FileCache.createFileName(mArticle.getFeatureImageSmall()));
			String sdFilePath = getImageLoader().moveFileToSDCard(
					getImageLoader().getBitmapLoacation("", articleImageName));

			if (sdFilePath.length() > 0) {

				filePath = sdFilePath;
			} else {

				filePath = "";
			}
		}

		return filePath;
	}

	public void onViewCommentsClick() {

		GAUtils.trackDetailEvent(getArguments().getString(
				"tab_name"), mArticle.getTitle(), "View Comments");
		
		// The comments screen receives the article guid and the tab name as extras.
		Intent commentIntent = new Intent(getActivity(),
				WPCommentsActivity.class);
		commentIntent.putExtra("ARTICLE_ID_EXTRA",
				mArticle.getGuid());
		commentIntent.putExtra("tab_name", getArguments().getString(
				"tab_name"));
		startActivity(commentIntent);
	}

	public void onGallaryClick() {

		if (mArticle.isGImagesAvailable()) {

			GAUtils.trackDetailEvent(getArguments().getString(
					"tab_name"), mArticle.getTitle(),
					"View Gallery");
			
			// The gallery list is handed over through GlobalVariables, and the paged viewer opens
			// at index 0.
			GlobalVariables.getInstance().setArticleImageList(
					mArticle.getGalleryImageList());
			((BelviNorTabActivity) getActivity())
					.startImagePagedActivity(0, ImagePagedActivity.WP_GALLERY, getArguments().getString(
							"tab_name"));
		} else {
			AlertUtils.showToast(getActivity(), "Gallary Images are not available.");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		ALCUtils.debugLog(LOGID, "onResume()");

		// Each time the fragment resumes, it reconfigures the header, disables the left slide-menu
		// header button and turns off sliding-menu touch.
		setHeaderButtons();
		((BelviNorTabActivity) getActivity())
				.enableLeftSlideMenuHeaderButton(false);
		((BelviNorTabActivity) getActivity()).disableSlidingMenuTouch();
	}

	@Override
	public void onStop() {
		super.onStop();

		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");

		// Removes the image loader's SD card files, which include any share attachment, then the
		// temporary page file, then the web view cache. An exception while clearing the cache is
		// ignored.
		getImageLoader().clearSDCardFiles();
		FileLoader.deleteCacheJSONFile(ALCSettings.ARTICLE_TEMP_HTML);
		try {
			getWebView().clearCache(true);
		} catch (Exception e) {}

	}
}
