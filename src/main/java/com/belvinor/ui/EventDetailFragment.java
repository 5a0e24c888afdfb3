/*
 * Shows one event's details as an HTML page in the base class's web view. onCreateView takes the
 * event from saved state or from GlobalVariables. onActivityCreated then either rebuilds the page
 * from that data or requests the event detail from the server. EventDetailRequestHandler parses
 * the reply into the same event object, fills the HTML tag fields, and loadWebViewWithData merges
 * them into a template that is written to event_temp.html and loaded. When no cached preview image
 * exists, a second request downloads it and ImageRequestHandler swaps it into the page; the header
 * buttons, wired on each resume, offer the option bar, reload and share.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Event;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareContactUtils;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class EventDetailFragment extends BaseWebViewFragment {
	private final String LOGID = "EventDetailFragment";

	// The event on screen; parseEventDetail fills this same object in place, so the tag builders,
	// sharing and the calendar all read one instance.
	private Event mSelectedEvent;

	// Created on first use by getHttpConnection and reused for every detail request; its handler
	// is set again before each request.
	private HttpConnection mHttpConnection;
	private ImageLoader mImageLoader;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	// HTML fragments that the tag builders produce and loadWebViewWithData inserts into the
	// template; each starts empty, so a part that is never built adds nothing to the page.
	private String mTitleTag = "";
	private String mDescTag = "";
	private String mImageTag = "";
	private String mCalendarButtonTag = "";
	private String mVideoOverlayTag = "";
	// Local path of the preview image, set from the cache in the tag builders or from the
	// ImageRequestHandler reply; getMailAttachmentFilePath reads it.
	private String mOriginalImgPath = "";

	private Facebook mFacebook;

	// Set in onRestorePreviousState from onCreateView and read in onActivityCreated to choose
	// between rebuilding from saved data and fetching from the server.
	private boolean isRestoringPreviousState = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before onActivityCreated, which depends on mSelectedEvent and
		// isRestoringPreviousState being set here.
		onRestorePreviousState(savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLoadingView(true);
		// A restored event and theme rebuild the page without a detail request, though
		// updateDataIntoTags may still start an image download.
		if (isRestoringPreviousState) {
			updateDataIntoTags();
			loadWebViewWithData();
		} else {
			requestToGetEventDetailForRestaurantID();
		}
	}

	// Called from onResume, so the header is reset and its listeners are attached again each time
	// the fragment returns.
	private void setHeaderButtons() {
		((BelviNorTabActivity) getActivity()).resetHeaderButtons();

		ImageButton showOptionBarButton = ((BelviNorTabActivity) getActivity()).getHeaderRightSmallButton();
		showOptionBarButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_menuset"));
		showOptionBarButton.setVisibility(View.VISIBLE);
		showOptionBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOptionBar();
				// The check runs after the toggle, so only the opening of the bar is tracked, not
				// its closing.
				if (isOptionBarShowing) GAUtils.trackDetailEvent(getArguments().getString("tab_name"),
                        mSelectedEvent.getTitle(), "View Detail Options");
			}
		});

		ImageButton reloadButton = getReloadButton();
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView(true);
				// Sends the same detail request again; the reply goes through
				// EventDetailRequestHandler exactly like the first load.
				requestToGetEventDetailForRestaurantID();
				GAUtils.trackDetailEvent(getArguments().getString("tab_name"),
                        mSelectedEvent.getTitle(), "Reload");
			}
		});

		ImageButton shareButton = getShareButton();
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});
	}
	// With a Bundle, the event, restaurant id and theme are read back and pushed into
	// GlobalVariables so the rest of the app sees them again; without one, the event chosen
	// earlier is taken from GlobalVariables.
	private void onRestorePreviousState(Bundle inState) {
		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
		if (inState != null) {			
			ALCUtils.debugLog(LOGID, "Restoring previous state");
			isRestoringPreviousState = true;
			mSelectedEvent = inState.getParcelable("selectedEvent");

			GlobalVariables.getInstance().setSelectedEvent(mSelectedEvent);
			GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) inState.getParcelable("themeInfo"));

			// Called once the theme is back in GlobalVariables, so the parse handler works from
			// the restored theme.
			getJSONResponseParseHandler().updateThemeInfo();
		} else {
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mSelectedEvent = GlobalVariables.getInstance().getSelectedEvent();
			isRestoringPreviousState = false;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");

		// These keys must match the ones read in onRestorePreviousState.
		outState.putParcelable("selectedEvent", mSelectedEvent);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());

		super.onSaveInstanceState(outState);
	}

	// Fallback builder used when the detail request fails or there is no network, working only
	// from fields the event already has. Unlike updateDataIntoTags, it leaves mDescTag as it was,
	// tests the thumbnail URL rather than the original image URL, and never starts a download.
	private void setupAvailableDataIntoTags() {
		ALCUtils.debugLog(LOGID, "setupAvailableDataIntoTags()");
		mTitleTag = String.format(
				"<div style='text-align:center; font-family:titlefont; color:%s; font-size:20px;'>%s</div><br>",
				ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), TextUtils.htmlEncode(mSelectedEvent.getTitle()));
		// Cleared first so an image or overlay from an earlier build does not remain when the
		// event now has no media or no image.
		mImageTag = "";
		mVideoOverlayTag = "";
		if (ALCUtils.isOSVersionIsICS() && isValidEventDateTime()) {
			String dateStr = DateUtils.systemFormatDate(mSelectedEvent.getEventDateTime(), "yyyy-MM-dd HH:mm:ss");
			mCalendarButtonTag = String
					.format("<a href='%s' data-role='button' data-mini='true'>Add to Calender : %s</a><br>", "inapp://openCalendar",
							dateStr);
		}
		// With a media URL and a connection, the page shows a play overlay linking to that URL
		// over the original image; offline, it shows the error image and no overlay.
		if (mSelectedEvent.getMediaURL().length() > 0) {
			if (ALCUtils.checkConnection(getActivity())) {
				mVideoOverlayTag = String
						.format("<div class='play'><a href='%s'><img src='%s' style='width:100%%; height:auto;'></a></div>",
								TextUtils.htmlEncode(mSelectedEvent.getMediaURL()), "file:///android_res/raw/video_overlay_button_big.png");
				mImageTag = String.format(
						"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						TextUtils.htmlEncode(mSelectedEvent.getOriginalImageURL()));
			} else {
				mImageTag = String.format(
						"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						"file:///android_res/raw/loading_error.png");
			}
		} else {
			// no movie
			if (mSelectedEvent.getThumbnailImageURL().length() != 0) {
				// Cache name built from news ID and image date; for example, news ID 12 and image
				// date 7 give "event12_preview_7.png".
				String previewImageName = String.format("event%s_preview_%s.png", mSelectedEvent.getNewsID(), mSelectedEvent.getImageDate());
				// A cached file is used directly; otherwise the loading placeholder appears when
				// online and the error image when offline, with no download started here.
				if (getImageLoader().isFileExits(previewImageName)) {
					mOriginalImgPath = getImageLoader().getBitmapLoacation("", previewImageName);
					mImageTag = String.format(
							"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
							mOriginalImgPath);
				} else if (ALCUtils.checkConnection(getActivity())) {
					mImageTag = String.format(
							"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
							ALCSettings.LOADING_DETAIL_IMAGE);
				} else {
					mImageTag = String.format(
							"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
							"file:///android_res/raw/loading_error.png");
				}
			}
		}
	}

	// Full builder, used after a successful parse or on restore. It also builds the description
	// and may start the image download.
	private void updateDataIntoTags() {
		mTitleTag = String.format(
				"<div style='text-align:center; font-family:titlefont; color:%s; font-size:20px;'>%s</div><br>",
				ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), TextUtils.htmlEncode(mSelectedEvent.getTitle()));
		// The description is escaped before newlines become <br>, so the inserted tags are not
		// escaped; for example, "A & B\nC" becomes "A &amp; B<br>C".
		mDescTag = String.format(
				"<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), TextUtils.htmlEncode(mSelectedEvent.getDescription()).replace("\n",
						"<br>"));
		if (ALCUtils.isOSVersionIsICS() && isValidEventDateTime()) {
			String dateStrCalender = DateUtils.systemFormatDate(mSelectedEvent.getEventDateTime(), "yyyy-MM-dd HH:mm:ss");
			mCalendarButtonTag = String
					.format("<a href='%s' data-role='button' data-mini='true'>Add to Calender : %s</a><br>", "inapp://openCalendar",
							dateStrCalender);
		}
		if (mSelectedEvent.getMediaURL().length() > 0) {
			if (ALCUtils.checkConnection(getActivity())) {
				mVideoOverlayTag = String
						.format("<div class='play'><a href='%s'><img src='%s' style='width:100%%; height:auto;'></a></div>",
								TextUtils.htmlEncode(mSelectedEvent.getMediaURL()), "file:///android_res/raw/video_overlay_button_big.png");
				mImageTag = String.format(
						"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						TextUtils.htmlEncode(mSelectedEvent.getOriginalImageURL()));
			} else {
				mImageTag = String.format(
						"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						"file:///android_res/raw/loading_error.png");
			}
		} else {
			// no movie
			if (mSelectedEvent.getOriginalImageURL().length() != 0) {
				// Uses the same file name as setupAvailableDataIntoTags and passes it to the
				// download, so a saved image is found by the cache check on the next build.
				String previewImageName = String.format("event%s_preview_%s.png", mSelectedEvent.getNewsID(), mSelectedEvent.getImageDate());
				if (getImageLoader().isFileExits(previewImageName)) {
					mOriginalImgPath = getImageLoader().getBitmapLoacation("", previewImageName);
					mImageTag = String.format(
							"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
							mOriginalImgPath);
				} else {
					if (ALCUtils.checkConnection(getActivity())) {
						mImageTag = String.format(
								"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
								ALCSettings.LOADING_DETAIL_IMAGE);
						// The download starts only when no cached file exists and a connection is
						// available. The placeholder stays until ImageRequestHandler swaps in the result.
						requestEventOriginalImage(mSelectedEvent.getOriginalImageURL(), previewImageName);
					} else {
						mImageTag = String.format(
								"<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
								"file:///android_res/raw/loading_error.png");
					}
				}
			}
		}
	}

	// String.format fills the template's nine placeholders in order: the width "75%", the two font
	// file names, the background colour, then the overlay, image, title, calendar and description
	// tags. The page is written to event_temp.html and loaded from that path; onDestroy deletes
	// the file.
	private void loadWebViewWithData() {
		ALCUtils.debugLog(LOGID, "loadWebViewWithData()");
		String outputHTML = String.format(getTemplate("event_detail_template"), "75%", ALCSettings.TITLE_FONT_FILE_NAME,
				ALCSettings.DESCRIPTION_FONT_FILE_NAME, ALCUtils.getColorString(ALCSettings.BG_COLOR),
				mVideoOverlayTag, mImageTag, mTitleTag, mCalendarButtonTag, mDescTag);
		FileLoader.cacheJSONResponseAsFile(outputHTML, "event_temp.html");
		try {
			getWebView().loadUrl(FileLoader.getFilePath("event_temp.html"));
		} catch (NullPointerException e) {
		}
	}
	@Override
	public void onThemeUpdateListener() {
		super.onThemeUpdateListener();
		// Rebuilds the page from the current tag fields and current ALCSettings values without a
		// new request.
		loadWebViewWithData();
	}

	// ================================================================================
	// Controller Methods
	// ================================================================================   
	private HttpConnection getHttpConnection() {
		// Each of these getters creates its object on first use from the current activity and
		// keeps it for the fragment's lifetime.
		if (mHttpConnection == null) mHttpConnection = new HttpConnection(getActivity());
		return mHttpConnection;
	}
	private ImageLoader getImageLoader() {
		if (mImageLoader == null) mImageLoader = new ImageLoader(getActivity());
		return mImageLoader;
	}
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		return mJsonResponseParseHandler;
	}

	// ************************************************************************************************
	// = API Querying Methods =
	// ************************************************************************************************
	private void requestToGetEventDetailForRestaurantID() {
		// Setting the handler before each get routes this reply to a new
		// EventDetailRequestHandler.
		ALCUtils.debugLog(LOGID, "--- requestToGetMenuDetailForRestaurantID() ---");
		// Send event detail request
		getHttpConnection().setHandler(new EventDetailRequestHandler());
		// For example, restaurant id 5 and news ID 12 request the API base followed by
		// "v2/event_detail.php?rid=5&eid=12".
		getHttpConnection().get(
				String.format("%sv2/event_detail.php?rid=%s&eid=%s", ALCSettings.getApiURL(),
						GlobalVariables.getInstance().getRestaurantId(), mSelectedEvent.getNewsID()));
	}

	private void requestEventOriginalImage(String url, String fileName) {
		ALCUtils.debugLog(LOGID, "requestEventOriginalImage()");
		// A separate connection per image keeps the image reply on ImageRequestHandler without
		// replacing the detail connection's handler.
		HttpConnection httpConnection = new HttpConnection(getActivity());
		httpConnection.setHandler(new ImageRequestHandler());
		httpConnection.bitmap(url, getImageLoader(), fileName);
	}

	//
	// Event Handler Class
	//    
	private class EventDetailRequestHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Codes: 1 error, 2 success, 3 no network. Both failure cases render whatever event
			// data is already held and then show a toast. A reply after the screen was left
			// is dropped.
			if (getActivity() == null) return;
			switch (message.what) {
			case 1: // error
				// Try to update using available data
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 3);
				break;
			case 2: // succeeded
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Event detail:---\n" + serverResponse + "\n---End---");
				getJSONResponseParseHandler().parseEventDetail(serverResponse, mSelectedEvent);
				// When the parse is rejected, the page is not rebuilt and keeps what it showed
				// before; only the loading view is hidden.
				if (mSelectedEvent.isValidParse()) {
					updateDataIntoTags();
					loadWebViewWithData();
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");					
				}
				showLoadingView(false);
				break;
			case 3: // no network connectivity
				// Try to update using available data
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 2);
				break;
			default:
				break;
			}
		}
	}
	//
	// ImageRequestHandler
	//
	private class ImageRequestHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Per the log texts, 1 is an error, 2 a success and 3 no network; both failure codes
			// show the error image.
			switch (message.what) {
			case 1:
				ALCUtils.debugLog(LOGID, "ImageRequestHandler - DID_ERROR");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			case 2:
				String response = (String) message.obj;
				// Stored before the length check, so an empty reply leaves mOriginalImgPath empty
				// and getMailAttachmentFilePath then finds no image in the no-media case.
				mOriginalImgPath = response;
				ALCUtils.debugLog(LOGID, "ImageRequestHandler - DID_SUCCEED");
				if (response.length() > 0) {
					changeDetailImage("file://" + mOriginalImgPath);
				} else {
					changeDetailImage("file:///android_res/raw/loading_error.png");
				}
				break;
			case 3:
				ALCUtils.debugLog(LOGID, "ImageRequestHandler - NO_NETWORK_CONNECTIVITY");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			default:
				break;
			}
		}
	}
	//
	// Share/ Save in Calendar Link Click
	//
	private void onShareClick() {
        GAUtils.trackDetailEvent(getArguments().getString("tab_name"), mSelectedEvent.getTitle(), "Share");
		ShareData shareData = new ShareData();
		String mailBody = "";
		String link = "";
		// The link prefers the event's own share URL; otherwise ALCSettings.EVENT_SHARE_URL is
		// filled with the restaurant id and news ID.
		if (mSelectedEvent.getShareURL().length() != 0) {
			link = mSelectedEvent.getShareURL();
		} else {
			link = String.format(ALCSettings.EVENT_SHARE_URL, GlobalVariables.getInstance().getRestaurantId(), mSelectedEvent.getNewsID());
		}
		// The mail body holds the title, link and description; the SMS body below carries only the
		// link.
		mailBody += String.format("<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>", mSelectedEvent.getTitle(), link,
				mSelectedEvent.getDescription());
		shareData.setTitle(mSelectedEvent.getTitle());
		shareData.setDescription(mSelectedEvent.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mSelectedEvent.getTitle());
		shareData.setMailTo("");
		// May be empty when no image file is known, as getMailAttachmentFilePath then returns "".
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mSelectedEvent.getOriginalImageURL());
		shareData.setFbImageURL("");
		shareData.setFbShareType(FacebookShare.SHARE_LINK);
		shareData.setSmsBody("" + link);
		ShareContactUtils mShareUtils = new ShareContactUtils(getActivity(), shareData);
		mShareUtils.showShareOptionView(getActivity(), getActivity(), 1);

	}
	//
	// Save to Calendar Link Click
	//
	public void onLinkSaveInCalenderClick() {
        GAUtils.trackDetailEvent(getArguments().getString("tab_name"), mSelectedEvent.getTitle(), "Save in Calender");
		ShareContactUtils shareUtils = new ShareContactUtils(getActivity());
		// Passes the title, synopsis and the raw event date string as held on the event.
		shareUtils.openCalenderEvent(mSelectedEvent.getTitle(), mSelectedEvent.getSynopsis(), mSelectedEvent.getEventDateTime());
	}
	private boolean isValidEventDateTime() {
		// The all-zero timestamp marks an event with no date; it hides the calendar button in both
		// tag builders.
		return !mSelectedEvent.getEventDateTime().equalsIgnoreCase("0000-00-00 00:00:00");
	}
	private String getMailAttachmentFilePath() {
		String filePath = "";
		// With media, the thumbnail file named from news ID and image date is copied out through
		// moveFileToSDCard, and an empty result falls back to mOriginalImgPath. Without media,
		// mOriginalImgPath is used only when set, so the result may be "".
		if (mSelectedEvent.getMediaURL().length() > 0) {
			String imageName = String.format("event%s_thumbnail_%s.png", mSelectedEvent.getNewsID(),
					mSelectedEvent.getImageDate());
			String sdFilePath = getImageLoader().moveFileToSDCard(getImageLoader().getBitmapLoacation("", imageName));
			if (sdFilePath.length() > 0) {
				filePath = sdFilePath;
			} else {
				filePath = mOriginalImgPath;
			}
		} else {
			if (mOriginalImgPath.length() != 0) {
				String sdFilePath = getImageLoader().moveFileToSDCard(mOriginalImgPath);
				if (sdFilePath.length() > 0) {
					filePath = sdFilePath;
				} else {
					filePath = mOriginalImgPath;
				}
			}
		}
		return filePath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mFacebook is never assigned in this fragment
		if (mFacebook != null) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// The slide menu button and touch are turned off while the detail page is shown.
		setHeaderButtons();
		((BelviNorTabActivity) getActivity()).enableLeftSlideMenuHeaderButton(false);
		((BelviNorTabActivity) getActivity()).disableSlidingMenuTouch();
        GAUtils.trackDetailPageView(getArguments().getString("tab_name"), mSelectedEvent.getTitle());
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
		// Clear SD Card Files
		getImageLoader().clearSDCardFiles();
		// The generated page file is deleted as well, so the next visit writes it anew.
		FileLoader.deleteCacheJSONFile("event_temp.html");
	}
}
