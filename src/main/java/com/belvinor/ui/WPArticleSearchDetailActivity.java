/*
 * Shows one article in a WebView. On a fresh start the article comes from GlobalVariables and its
 * detail is fetched over HTTP; after recreation it comes from the saved Bundle and no request is
 * made. HTTP results reach ArticleDetailHandler as Messages. The handler parses them into mArticle
 * and calls setupDataIntoTags, which builds HTML fragments and hands them to
 * updateWebViewWithArticlesData. That method fills a resource template, writes the page to a
 * temporary file and loads the file into the WebView. A toggled bottom bar offers reload and
 * share, and onDestroy removes the temporary file and cached images.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.ganalytics.TrackedActivity;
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
 * The lint warning is suppressed because ArticleDetailHandler is a non-static inner Handler, so
 * each instance keeps a reference to this activity while messages are pending.
 */
@SuppressLint("HandlerLeak")
public class WPArticleSearchDetailActivity extends TrackedActivity 
{
	private final String LOGID = "ArticleDetailsActivity";
	/**
	 * The first %s takes the application name and the second takes the article's web link; the
	 * body uses HTML line breaks for the mail client.
	 */
	private final String SHARE_EMAIL_BODY = "Hi, <br><br>Just been reading this article on the '%s' app.<br><br>I thought you might be interested to read it too.<br><br>%s";
	/**
	 * Filled with the application name, then the article title.
	 */
	private final String SHARE_EMAIL_SUB = "%s app - %s ";
	private final String SHARE_SMS_BODY = "Check out this article !!\n%s";
	
	// Temporary html file
	private static String ARTICLE_TEMP_HTML = "article_temp.html";
	
	/**
	 * Always this activity; it is kept as a field so the anonymous listeners and the handler can
	 * pass it as a Context.
	 */
	private Activity mActivity;
	/**
	 * Replaced by the parser's result on each successful fetch. If parsing fails, it falls back to
	 * the article selected in GlobalVariables.
	 */
	private Article mArticle;
	
	// Views
	private ImageView headerImage;		
	
	private LinearLayout headerLayout;
	private View loadingView;
	
	private View mOptionBar;
	private ImageButton optionBarButton;
	
	// Web view
	private WebView mWebView;
	
	// Image loader
	private ImageLoader mImageLoader;
	
	// HTML String
	private String mHtmlStr = "";
	
	// HTML Tags
	private String mTitleTag = "";
	private String mDescriptionTag = "";
	private String mDateTag = "";
	
	// HTML Comments tag
	private String mCommentsTag = "";
	
	// HTML Gallery tag
	private String mGalleryTag = "";
	
	/**
	 * Mirrors the visibility of mOptionBar and starts false. Only showOptionBar and hideOptionBar
	 * change it, so onShowOptionBarClick can toggle the bar.
	 */
	private boolean isToolBarShowing = false;
	
	// Check if restoring previous sate
	private boolean isRestoringPreviousState = false;
	
	/**
	 * Holds only the most recent request; each reload replaces it with a new connection.
	 */
	private HttpConnection mHttpConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		setContentView(ALCUtils.getResourceId("layout", "activity_detail"));
		// The window background is removed, leaving the layout and the WebView's own background
		// colour to paint the screen.
		getWindow().setBackgroundDrawable(null);
		
		mActivity = this;
		// The template is a format string whose ten placeholders are filled in a fixed order by
		// updateWebViewWithArticlesData. It must be loaded before setupViews, because the restore
		// path renders immediately.
		mHtmlStr = ALCUtils.getTemplateFromResources("article_detail_template");	// Get html string
		
		// Check if restoring instance
		if (savedInstanceState != null)
		{
			ALCUtils.debugLog(LOGID, "Restoring previous state");
			isRestoringPreviousState = true;
			
			// Restore objects from instance
			mArticle = savedInstanceState.getParcelable("article");
			// GlobalVariables is refilled from the Bundle because later code reads the theme, the
			// WP API and the restaurant id from there rather than from this activity.
			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("restaurantId")); // Setting restaurant id in global variable
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo)savedInstanceState.getParcelable("themeInfo"));
			GlobalVariables.getInstance().setWPAPIs((WPAPI)savedInstanceState.getParcelable("wpAPI"));
			
			// Update theme settings
			JSONResponseParseHandler handler = new JSONResponseParseHandler(mActivity);
			// Runs after the theme info is put back, so the restored theme settings are applied
			// before setupViews reads the colours and header gradient.
			handler.updateThemeInfo();
		}
		else
		{
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mArticle = GlobalVariables.getInstance().getSelectedArticle();
			isRestoringPreviousState = false;
		}
		
		// setupViews decides, from isRestoringPreviousState set above, whether to render saved
		// data or start a network request.
		setupViews();
	}
	
	/**
	 * Setup views
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupViews()
	{
		// This loader is reused in onDestroy to clear SD-card files and in
		// getMailAttachmentFilePath to locate the cached feature image.
		mImageLoader = new ImageLoader(getApplicationContext());
		
		headerLayout = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "header_layout"));
		
		headerImage = (ImageView)findViewById(ALCUtils.getResourceId("id", "header_img"));
		headerImage.setVisibility(View.VISIBLE);
		
		Bitmap bm = GlobalVariables.getInstance().getHeaderBitmap();
		if (bm != null)
			headerImage.setImageBitmap(bm);
		
		// Toggle options bar on click
		optionBarButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_right_small"));
		optionBarButton.setVisibility(View.VISIBLE);
		optionBarButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_menuset"));
		optionBarButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onShowOptionBarClick();
			}
		});

		// The reload and share buttons are looked up inside this bar, so it must be found before
		// their listeners are attached.
		mOptionBar = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "bottomBar"));
		
		// Reload option
		ImageButton tempBtn = (ImageButton)mOptionBar.findViewById(ALCUtils.getResourceId("id", "btn_reload"));
		// Duplicates onReloadClick but shows the loader before tracking, not after.
		tempBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView(true);
				
				requestToGetArticlesDetail();
				
				// GA tracker
				GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "Reload");
			}
		});
		
		// Share option
		tempBtn = (ImageButton)mOptionBar.findViewById(ALCUtils.getResourceId("id", "btn_share"));
		tempBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});
		
		loadingView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "loading_view"));
		
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());	// Initialize header here
		
		mWebView = (WebView)findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		mWebView.clearView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Software layering is only requested on API 11 and later, because setLayerType does
			// not exist on older releases.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	// Turn off hardware acceleration
		}
		
		// Show loading view while a page loads
		mWebView.setWebViewClient(new DetailWebViewClient(this){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Called once WebView starts loading page...
				showLoadingView(true);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Called when WebView finishes loading page...
				showLoadingView(false);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showLoadingView(false);
			}
		});
		
		// A restored article already holds its parsed detail, so the tags are rebuilt from it
		// without contacting the server.
		if (isRestoringPreviousState)
		{
			// if restoring previous state, set all data into web view
			setupDataIntoTags();	// Get data from object and set in tags
			updateWebViewWithArticlesData();
		}
		else
		{
			// Else get data from server
			requestToGetArticlesDetail();
		}
	}
	
	/**
	 * The same four keys are read back in onCreate. Renaming one here without renaming it there
	 * would leave that value null after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putParcelable("article", mArticle);	// Save article object
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo()); // Save theme info
		outState.putParcelable("wpAPI", GlobalVariables.getInstance().getWPAPIs()); // Save WP API
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId()); // Save restaurant id
		super.onSaveInstanceState(outState);
	}
	
	private void requestToGetArticlesDetail()
	{
		ALCUtils.debugLog(LOGID, "requestToGetArticlesDetail() ");
		
		WPAPI wpAPI = GlobalVariables.getInstance().getWPAPIs();
		
		// A Handler created with no Looper argument binds to the calling thread. The callers here
		// run on the UI thread, so handleMessage may touch views.
		mHttpConnection = new HttpConnection(new ArticleDetailHandler(), getApplicationContext());
		// The server string and the article-detail string are joined and then used as the format
		// pattern, so the detail part must contain the placeholder for the guid. For example, "A"
		// + "B%s" with guid 42 gives "AB42".
		mHttpConnection.get(String.format(wpAPI.getServer() + wpAPI.getArticleDetail(), mArticle.getGuid()));
	}
	
	private class ArticleDetailHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Each request posts DID_START first and then one of the other codes. Every ending
			// branch hides the loading view so it is never left showing.
			switch (msg.what)
			{
				case HttpConnection.DID_START:	// Request started
				{
					showLoadingView(true);					
					break;
				}				
				case HttpConnection.DID_SUCCEED:	// Request succeeded
				{
					// The successful response body arrives as a String in msg.obj.
					String str = (String)msg.obj;
					ALCUtils.debugLog(LOGID, "---Article detail:---\n" + str + "\n---End---");
					
					// Parse response
					mArticle = WPArticlesParser.parseArticleDetails(str, mArticle);
					
					// A null result means the response could not be parsed. In that case the tags
					// are not rebuilt and the WebView keeps whatever it showed before.
					if (mArticle != null)
					{
						// Format tags with proper data
						setupDataIntoTags();
					}
					else
					{
						AlertUtils.showToast(mActivity, getResources().getString(ALCUtils.getResourceId("string", "wp_article_format_error")));
						// Restores the article held in GlobalVariables so later share and tracking
						// calls do not dereference null.
						mArticle = GlobalVariables.getInstance().getSelectedArticle();	// Get cached article
					}
					
					showLoadingView(false);
					
					break;
				}
				case HttpConnection.DID_ERROR:	// Request failed
				{
					ALCUtils.debugLog(LOGID, "---DID_ERROR---");
					
					showLoadingView(false);
					
					// Error while fetching web service response
					AlertUtils.showToast(mActivity, AlertUtils.SERVER_ERROR);
					
					break;
				}
				case HttpConnection.NO_NETWORK_CONNECTIVITY:	// No network connectivity
				{
					ALCUtils.debugLog(LOGID, "---NO_NETWORK_CONNECTIVITY---");
					
					showLoadingView(false);
					
					// Network error
					AlertUtils.showToast(mActivity, AlertUtils.NO_NETWORK);
					break;
				}
			}
		}
	}
	
	/**
	 * Builds inline-styled HTML fragments from mArticle and then renders the page. Every field
	 * used here must be set on the article before the call.
	 */
	private void setupDataIntoTags()
	{
		ALCUtils.debugLog(LOGID, "setupDataIntoTags()");
		
		// Title
		mTitleTag = String.format("<div style='font-family:titlefont; color:%s; font-size:20px;'>%s</div>",
										   ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR),
										   mArticle.getTitle());
		
		// Description
		mDescriptionTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>",
										  ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
				                          mArticle.getDescription());
		
		// Date
		String dateStr = DateUtils.systemFormatDateTime(mArticle.getPubDate(), "yyyy-MM-dd HH:mm");
		// The publication date is shown in the "yyyy-MM-dd HH:mm" pattern, for example "2015-03-07
		// 14:05".
		mDateTag = String.format("<div style='font-family:Helvetica; font-size:10px; color:%s;'>%s</div>",
										ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), dateStr);
		
		// The comments button is always built, even when the count is 0; the gallery button is
		// only built when the count is greater than 0.
		int galleryCount = mArticle.getGalleryImageList().size();
		int commentCount = mArticle.getCommentCount();
		
		// Comments tag
		mCommentsTag = String.format("<a href='%s' data-role='button' data-mini='true'>Comments (%d)</a>", 
				"inapp://comments", 
				commentCount);
		
		if (galleryCount > 0)
		{
			mGalleryTag = String.format("<a href='%s' data-role='button' data-mini='true'>Gallery (%d)</a>", 
					"inapp://gallery", 
					galleryCount);
		}
		
		// Update data into webview
		updateWebViewWithArticlesData();
	}
	
	private void updateWebViewWithArticlesData()
	{
		// The template receives, in order: two font file names, the background colour, width and
		// height, then the title, date, description, comments and gallery tags. Width and height
		// are passed as "100%" arguments so the percent sign is not read as a format specifier.
		ALCUtils.debugLog(LOGID, "updateWebViewWithArticlesData()");
		
		// Load html data
		String finalStr = String.format(mHtmlStr, 
						ALCSettings.TITLE_FONT_FILE_NAME,			// Title font name
						ALCSettings.DESCRIPTION_FONT_FILE_NAME, 	// Description font name
						ALCUtils.getColorString(ALCSettings.BG_COLOR), 					// Bg color
						"100%", 									// width
						"100%", 									// height
						mTitleTag,									// Title tag
						mDateTag,									// Date tag
						mDescriptionTag,							// Description tag
						mCommentsTag,								// Comments tag
						mGalleryTag);								// Gallery tag
		
		// Cache html file
		FileLoader.cacheJSONResponseAsFile(finalStr, ARTICLE_TEMP_HTML); 
		
		// Load URL
		mWebView.loadUrl(FileLoader.getFilePath(ARTICLE_TEMP_HTML));
	}
	
	/**
	 * Show/Hide loading view
	 */
	private void showLoadingView(boolean value)
	{
		// Both the WebViewClient callbacks and the HTTP handler call this, so a fetch immediately
		// followed by a page load shows and hides the loader twice.
		if(value){
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Share click event
	 */
	public void onShareClick()
	{
		// GA tracker
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "Share");
		
		// Create data for sharing
		ShareData shareData = new ShareData();
		// The mail body carries only the web link, while the subject carries the title.
		String mailBody = String.format(SHARE_EMAIL_BODY, ALCUtils.getApplicationName(mActivity), mArticle.getWebLink());
		String mailSubject = String.format(SHARE_EMAIL_SUB, ALCUtils.getApplicationName(mActivity), mArticle.getTitle());
		String link = mArticle.getWebLink();
		String smsBody = String.format(SHARE_SMS_BODY, mArticle.getWebLink());
		
		shareData.setTitle(mArticle.getTitle());
		shareData.setDescription(mArticle.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mailSubject);
		shareData.setMailTo("");
		// Returns an empty string when no feature image is available, so the share sheet then has
		// no attachment.
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mArticle.getFeatureImageBig());
		shareData.setFbImageURL("");
		shareData.setFbShareType(FacebookShare.SHARE_LINK);
		shareData.setSmsBody(smsBody);
		
		// Display options for sharing
		ShareContactUtils mShareUtils = new ShareContactUtils(mActivity, shareData);
		mShareUtils.showShareOptionView(mActivity, mActivity, ShareContactUtils.SHARE_TYPE_COMMON);
	}
	
	/**
	 * Get mail attachment file path
	 */
	private String getMailAttachmentFilePath()
	{
		// Stays empty unless a small feature image exists and it could be moved to the SD card.
		String filePath = "";
		
		if (mArticle.getFeatureImageSmall().length() > 0)
		{
			// The name joins the guid with the cache file name of the image address, for example
			// "article42_" followed by that cache name, so each article finds its own copy.
			String articleImageName = String.format("article%s_%s", mArticle.getGuid(), FileCache.createFileName(mArticle.getFeatureImageSmall()));
			
			ImageLoader sdImageLoader = new ImageLoader(getApplicationContext());
			// The path comes from the field loader's cache location, while a separate loader
			// instance performs the move to the SD card.
			String sdFilePath = sdImageLoader.moveFileToSDCard(mImageLoader.getBitmapLoacation("", articleImageName));
			
			// An empty returned path means the move failed, so no attachment is offered.
			if (sdFilePath.length() > 0)
				filePath = sdFilePath;
			else
				filePath = "";
		}
		
		return filePath;
	}
	
	/**
	 * Toggle option bar
	 */
	public void onShowOptionBarClick()
	{		
		// The bar opens from the header button and closes on the next tap of the same button.
		if (isToolBarShowing)
			hideOptionBar();
		else
			showOptionBar();
	}
	
	/**
	 * View comments click event
	 */
	public void onViewCommentsClick()
	{
		// GA tracker
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "View Comments");
		
		// Only the guid and the tab name are passed; the comments screen loads its own data by
		// that id.
		Intent commentIntent = new Intent(mActivity, WPCommentsActivity.class);
		commentIntent.putExtra("ARTICLE_ID_EXTRA", mArticle.getGuid());
		commentIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		startActivity(commentIntent);
	}	
	 
	/**
	 * Gallery click event
	 */
	public void onGallaryClick()
	{
		// Falls back to a toast when the article reports no gallery images.
		if (mArticle.isGImagesAvailable())
		{
			// GA tracker
			GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "View Gallery");
			
			// Initlizing global variable
			GlobalVariables.getInstance().setArticleImageList(mArticle.getGalleryImageList());
			
			// Invoking full screened image activity
			Intent mImageViewIntent = new Intent(this, ImagePagedActivity.class);
			// The pager opens on the first image, index 0, of the list just put in
			// GlobalVariables.
			mImageViewIntent.putExtra("SELECTED_IMAGE", 0);  // 0 sent as image index
			mImageViewIntent.putExtra("gallery_extra", ImagePagedActivity.WP_GALLERY);
			mImageViewIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
			startActivity(mImageViewIntent);
		}
		else
		{
			AlertUtils.showToast(mActivity, "Gallary Images are not available.");
		}
	}
	
	/**
	 * Reload click event
	 */
	public void onReloadClick()
	{
		// GA tracker
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "Reload");
		
		showLoadingView(true);
		
		requestToGetArticlesDetail();
	}
	
	/**
	 * Open options menu
	 */
	private void showOptionBar()
	{
		// GA tracker
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "View Detail Options");
		
		// The flag is set alongside the visibility change so the next toggle closes the bar.
		isToolBarShowing = true;
		mOptionBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Close options menu
	 */
	private void hideOptionBar()
	{		
		// Leaves the bar hidden with GONE, so it takes no layout space.
		isToolBarShowing = false;
		mOptionBar.setVisibility(View.GONE);
	}
	
	
	@Override 
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Cleans up the SD-card images, the temporary HTML page and the WebView cache before the
		// WebView itself is released.
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		
		// Remove cached data
		mImageLoader.clearSDCardFiles();
		
		// Remove cached file
		FileLoader.deleteCacheJSONFile(ARTICLE_TEMP_HTML);
		
		mWebView.clearCache(true);
		
		// The WebView is destroyed only after the zoom controls timeout, so any built-in zoom
		// controls still showing can fade first.
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		mWebView.postDelayed( new Runnable()
	      {
		      public void run() 
		      {
		    	  mWebView.destroy();
		      }
	      }, timeout);
	}
}
