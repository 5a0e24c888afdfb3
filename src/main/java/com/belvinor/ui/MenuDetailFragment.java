/*
 * Shows one menu item's detail page in a web view. The item comes from the saved state or from the
 * shared global selection, and its full detail is fetched from the server and parsed into the same
 * SubMenu object. The parsed fields become HTML fragments that fill a template, which is written
 * to a cached file and loaded. On a server error or no network, the page is built from the data
 * the item already holds, and a missing preview image is fetched on a second connection and handed
 * to changeDetailImage when it arrives. Header buttons handle reload, share, cart and favourites,
 * with favourites read and saved as a list through FileLoader.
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
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;

import java.util.ArrayList;

/**
 * Detail fragment for the selected SubMenu, built on BaseWebViewFragment's web view, header
 * buttons and loading view.
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class MenuDetailFragment extends BaseWebViewFragment {
	private final String LOGID = "MenuDetailFragment";
	
	// Each m...Tag field holds one ready HTML fragment, passed as an argument to the detail
	// template in loadWebViewWithData; an empty string leaves that part of the page blank.
	private String mTitleTag = "";
	private String mDescTag = "";
	private String mPriceTag = "";
	private String mSpecialPriceTag = "";
	private String mCustomiseOrderTag = "";
	private String mImageTag = "";
	private String mVideoOverlayTag = "";
	
	// Local path of the detail image once it is cached or downloaded; onShareClick uses it as the
	// fallback mail attachment.
	private String mOriginalImgPath = "";
	
	private SubMenu mSelectedMenu;
	private Facebook mFacebook;
	
	// fromFavorite comes from the "is_favorite" argument, and isFavorite from whether the menu ID
	// is already stored in the favourites file; either one makes the item count as a favourite.
	private boolean fromFavorite=false;
	private boolean isFavorite=false; 
	
	private ImageLoader mImageLoader;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	private HttpConnection mHttpConnection;
	
	// True only when the fragment was rebuilt from a saved Bundle; it decides whether
	// onActivityCreated reloads from the server.
	private boolean isRestoringPreviousState = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The state must be restored before the view is built, so mSelectedMenu and the global
		// restaurant and theme are set before anything reads them.
		onRestorePreviousState(savedInstanceState);						
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		showLoadingView(true);
		// A restored item already holds its parsed detail, so the page is rebuilt locally with no
		// network request.
		if(isRestoringPreviousState)
		{
			updateDataIntoTags();
			loadWebViewWithData();
		}
		else
			requestToGetMenuDetailForRestaurantID();
		
		// These run after the page request starts, but both are set before any header button can
		// be pressed, because setHeaderButtons runs in onResume.
		fromFavorite = getArguments().getBoolean("is_favorite", false);
		isFavorite = FileLoader.isMenuInFavorites(mSelectedMenu.getMenuID());
	}
	
	// Header buttons are reset and rewired on every onResume, because the header belongs to the
	// shared tab activity and other fragments change it.
	private void setHeaderButtons(){
		((BelviNorTabActivity) getActivity()).resetHeaderButtons();

		final ImageButton showOptionBarButton = ((BelviNorTabActivity) getActivity()).getHeaderRightSmallButton();
		showOptionBarButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_menuset"));
		showOptionBarButton.setVisibility(View.VISIBLE);
		showOptionBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOptionBar();					
				updateFavoriteButton();
				// Tracking runs only when the toggle has just opened the option bar, not when it
				// closes it.
				if (isOptionBarShowing){
					GAUtils.trackDetailEvent(getArguments().getString("tab_name"), mSelectedMenu.getTitle(), "View Detail Options");
				}

			}
		});

		final ImageButton reloadButton = getReloadButton();
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView(true);
				requestToGetMenuDetailForRestaurantID();
				GAUtils.trackDetailEvent(getArguments().getString("tab_name"), mSelectedMenu.getTitle(), "Reload");
			}
		});

		final ImageButton shareButton = getShareButton();
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onShareClick();				
			}
		});

		final ImageButton cartButton = getCartButton();
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCartClick();
			}
		});

		getFavoriteFrame().setVisibility(View.VISIBLE);
		final ImageButton favoriteButton = getFavoriteButton();
		favoriteButton.setVisibility(View.VISIBLE);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteClick();
			}
		});
	}	

	// With a saved Bundle, the menu, restaurant ID and theme are written back into
	// GlobalVariables, so code that reads the globals sees them again after the process is
	// recreated. The theme is set before updateThemeInfo is called so the parse handler applies
	// the restored theme.
	private void onRestorePreviousState(Bundle savedState)
	{
		ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
		if(savedState != null)
		{
			ALCUtils.debugLog(LOGID, "Restoring from savedState");
			isRestoringPreviousState = true;
			mSelectedMenu = savedState.getParcelable("selectedMenu");
			GlobalVariables.getInstance().setSelectedSubMenu(mSelectedMenu);
			GlobalVariables.getInstance().setRestaurantId(savedState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedState.getParcelable("themeInfo"));
			getJSONResponseParseHandler().updateThemeInfo();
		}
		else
		{
			ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
			mSelectedMenu = GlobalVariables.getInstance().getSelectedSubMenu();
			isRestoringPreviousState = false;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// These three keys must match the ones read in onRestorePreviousState.
		outState.putParcelable("selectedMenu", mSelectedMenu);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
		super.onSaveInstanceState(outState);
	}
	
	// Fallback page builder used when the detail request fails or there is no network. It resets
	// the price, image and overlay tags but leaves mDescTag and mCustomiseOrderTag as they are, so
	// they stay empty unless an earlier parse filled them. Unlike updateDataIntoTags, it never
	// starts an image download.
	private void setupAvailableDataIntoTags()
	{
		ALCUtils.debugLog(LOGID, "setupAvailableDataIntoTags()");
		
		// The title is HTML-encoded so characters such as < or & in menu text show as text and
		// don't break the markup; %s takes the colour string, and %% in later formats gives a
		// literal percent sign.
		mTitleTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:20px;'>%s</div><br>",
			ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR),
			TextUtils.htmlEncode(mSelectedMenu.getTitle()));
		mPriceTag = "";
		mSpecialPriceTag = "";
		mImageTag = "";
		mVideoOverlayTag = "";
		
		// A special price shows as a bold "NOW" line, and the normal price is struck through in
		// the description colour. For example, price "12.00" with special "9.50" gives "NOW 9.50"
		// plus a struck "12.00". With no special price, the normal price takes the bold style
		// instead.
		if(mSelectedMenu.getSpecialPrice().length() != 0)
		{
			mSpecialPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>NOW %s</div>",
				ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR),
				TextUtils.htmlEncode(mSelectedMenu.getSpecialPrice()));
			
			mPriceTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-style:italic; text-decoration: line-through; font-size:14px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
				TextUtils.htmlEncode(mSelectedMenu.getPrice()));
		}
		else
		{
			mPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR),
				TextUtils.htmlEncode(mSelectedMenu.getPrice()));
		}		
		
		/**************************/
		/*   Media / Video Data   */
		/**************************/
		if(mSelectedMenu.getMediaURL().length() > 0)
		{
			if(ALCUtils.checkConnection(getActivity()))
			{
				mVideoOverlayTag = String.format("<div class='play'><a href='%s'><img src='%s' style='width:100%%; height:auto;'></a></div>",
					TextUtils.htmlEncode(mSelectedMenu.getMediaURL()),
					"file:///android_res/raw/video_overlay_button_big.png");
				mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
					TextUtils.htmlEncode(mSelectedMenu.getOriginalImageURL()));
			}
			else
			{
				mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
					"file:///android_res/raw/loading_error.png");
			}
		}
		/*******************************/
		/*   Image Data                */
		/*******************************/
		else
		{
			// This branch tests the thumbnail URL, while updateDataIntoTags tests the original
			// image URL.
			if(mSelectedMenu.getThumbnailImageURL().length() == 0)
			{
				/**** VOID ****/
			}
			else
			{

				// The cached preview file is named from the menu ID and image date, for example
				// menu ID "42" and image date "7" give "menu42_preview_7.png", so a new image date
				// means a new file.
				String previewImageName = String.format("menu%s_preview_%s.png", mSelectedMenu.getMenuID(), mSelectedMenu.getImageDate());
				if(getImageLoader().isFileExits(previewImageName))
				{
					/* Load from SDCard */
					mOriginalImgPath = getImageLoader().getBitmapLoacation("", previewImageName);
					mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						mOriginalImgPath);
				}
				else if(ALCUtils.checkConnection(getActivity()))
				{
					mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						ALCSettings.LOADING_DETAIL_IMAGE);
				}
				else
				{
					mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						"file:///android_res/raw/loading_error.png");
				}
			}
		}
	}
	
	// Builds every tag from the parsed detail after a successful response or a state restore.
	// Unlike the fallback builder, it adds the description and the Add to Cart link, and it can
	// start a download of the full image.
	private void updateDataIntoTags()
	{
		ALCUtils.debugLog(LOGID, "updateDataIntoTags()");
		
		mTitleTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:20px;'>%s</div><br>",
			ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR),
			TextUtils.htmlEncode(mSelectedMenu.getTitle()));
		mDescTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>", 
			ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
			TextUtils.htmlEncode(mSelectedMenu.getDescription()).replace("\n", "<br>"));
		
		/*******************/
		/* Price Data      */
		/*******************/
		if(mSelectedMenu.getSpecialPrice().length() != 0)
		{
			mSpecialPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>NOW %s</div>",
				ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR),
				TextUtils.htmlEncode(mSelectedMenu.getSpecialPrice()));
			
			mPriceTag = String.format("<div style='text-align:center; font-family:bodyfont; color:%s; font-style:italic; text-decoration: line-through; font-size:14px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
				TextUtils.htmlEncode(mSelectedMenu.getPrice()));
		}
		else
		{
			mPriceTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>%s</div>",
				ALCUtils.getColorString(ALCSettings.MENU_CATEGORY_BG_COLOR),
				TextUtils.htmlEncode(mSelectedMenu.getPrice()));
		}
		
		/*******************************/
		/*   Customise Order Button    */
		/*******************************/
		if(mSelectedMenu.isInStock())
		{
			mCustomiseOrderTag = String.format("<br><a href='%s' data-role='button'>Add to Cart</a>", "inapp://customiseOrder");
		}
		
		/**************************/
		/*   Media / Video Data   */
		/**************************/
		if(mSelectedMenu.getMediaURL().length() > 0)
		{
			if(ALCUtils.checkConnection(getActivity()))
			{
				mVideoOverlayTag = String.format("<div class='play'><a href='%s'><img src='%s' style='width:100%%; height:auto;'></a></div>",
					TextUtils.htmlEncode(mSelectedMenu.getMediaURL()),
					"file:///android_res/raw/video_overlay_button_big.png");
				mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
					TextUtils.htmlEncode(mSelectedMenu.getOriginalImageURL()));
			}
			else
			{
				mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
					"file:///android_res/raw/loading_error.png");
			}
		}
		/*******************************/
		/*   Image Data                */
		/*******************************/
		else
		{
			if(mSelectedMenu.getOriginalImageURL().length() == 0)
			{
				/**** VOID ****/
			}
			else
			{

				String previewImageName = String.format("menu%s_preview_%s.png", mSelectedMenu.getMenuID(), mSelectedMenu.getImageDate());
				// An image already cached under the preview name is used straight from storage and
				// is also remembered in mOriginalImgPath for sharing.
				if(getImageLoader().isFileExits(previewImageName))
				{
					/* Load from SDCard */
					mOriginalImgPath = getImageLoader().getBitmapLoacation("", previewImageName);
					mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						mOriginalImgPath);
				}
				else if(ALCUtils.checkConnection(getActivity()))
				{
					/* Load from web */
					mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						ALCSettings.LOADING_DETAIL_IMAGE);
					// A placeholder is shown now. ImageRequestHandler swaps in the downloaded file once it is
					// saved under previewImageName.
					requestMenuOriginalImage(mSelectedMenu.getOriginalImageURL(), previewImageName);
				}
				else
				{
					mImageTag = String.format("<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>",
						"file:///android_res/raw/loading_error.png");
				}
			}
		}
	}
	
	// The template arguments are positional, so their order must match the %s slots in
	// "menu_detail_template". The price tag comes before the special price tag, so a
	// struck-through price appears above the "NOW" line.
	private void loadWebViewWithData()
	{
		ALCUtils.debugLog(LOGID, "loadWebViewWithData()");
		
		String finalStr = String.format(getTemplate("menu_detail_template"),
			"75%",
			ALCSettings.TITLE_FONT_FILE_NAME,
			ALCSettings.DESCRIPTION_FONT_FILE_NAME,
			ALCUtils.getColorString(ALCSettings.BG_COLOR),
			mVideoOverlayTag,
			mImageTag,
			mTitleTag,
			mPriceTag,
			mSpecialPriceTag,
			mCustomiseOrderTag,
			mDescTag);

		// The page is written to a temporary file and loaded by path rather than passed as a
		// string. A NullPointerException during the load is swallowed, so the view keeps whatever
		// it showed before.
		FileLoader.cacheJSONResponseAsFile(finalStr, ALCSettings.MENU_TEMP_HTML);
		try {
			getWebView().loadUrl(FileLoader.getFilePath(ALCSettings.MENU_TEMP_HTML));
		} catch (NullPointerException e) {
			/* IGNORE: Something went wrong while loading */
		}
	}

	@Override
	public void onThemeUpdateListener() {
		super.onThemeUpdateListener();
		loadWebViewWithData();
	}
	
	// These getters create their helper on first use with the current activity and reuse it
	// afterwards.
	private ImageLoader getImageLoader()
	{
		if(mImageLoader == null)
			mImageLoader = new ImageLoader(getActivity());
		return mImageLoader;
	}
	private JSONResponseParseHandler getJSONResponseParseHandler()
	{
		if(mJsonResponseParseHandler == null)
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		return mJsonResponseParseHandler;
	}
	
	private HttpConnection getHttpConnection()
	{
		if(mHttpConnection == null)
		{
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}
	
	private void requestToGetMenuDetailForRestaurantID()
	{
		ALCUtils.debugLog(LOGID, "--- requestToGetMenuDetailForRestaurantID() ---");
		// A new handler is installed on the shared connection for each request, so reload and
		// first load report through the same message codes.
		MenuDetailRequestHandler mMenuDetailRequestHandler = new MenuDetailRequestHandler();
		
		getHttpConnection().setHandler(mMenuDetailRequestHandler);
		// For example, with restaurant ID "5" and menu ID "42" this requests the API base plus
		// "v2/menu_detail.php?rid=5&mid=42".
		getHttpConnection().get(
			String.format("%sv2/menu_detail.php?rid=%s&mid=%s", 
				ALCSettings.getApiURL(),
				GlobalVariables.getInstance().getRestaurantId(),
				mSelectedMenu.getMenuID()));
	}
	
	private void requestMenuOriginalImage(String url, String fileName)
	{
		ALCUtils.debugLog(LOGID, "requestMenuOriginalImage()");
		
		// The image uses its own connection so the detail handler set on the shared connection is
		// not replaced. The bitmap is saved through the image loader under fileName.
		HttpConnection httpConnection = new HttpConnection(getActivity());
		httpConnection.setHandler(new ImageRequestHandler());
		httpConnection.bitmap(url, getImageLoader(), fileName);
	}
	
	private void onCartClick()
	{
		String url = ALCSettings.getCartWebpageURL(GlobalVariables.getInstance().getRestaurantId());
		((BelviNorTabActivity) getActivity()).startDetailWebViewActivity(url, "webview_type_cart");
	}
	
	// Opens the order page for this menu ID in the same cart-type detail web view used by
	// onCartClick.
	public void onLinkCustomisedOrderClick()
	{
		GAUtils.trackDetailEvent(getArguments().getString("tab_name"),mSelectedMenu.getTitle(), "Customised Order");
		String url = ALCSettings.getOrderWebpageURL(GlobalVariables.getInstance().getRestaurantId(),
			mSelectedMenu.getMenuID());
		((BelviNorTabActivity) getActivity()).startDetailWebViewActivity(url, "webview_type_cart");
	}
	
	private void onShareClick()
	{
		GAUtils.trackDetailEvent(getArguments().getString("tab_name"),mSelectedMenu.getTitle(), "Share");
		updateFavoriteButton();
		ShareData shareData = new ShareData();
		String mailBody ="";
		String link;
		// The item's own share URL is used when set; otherwise MENU_SHARE_URL is formatted with
		// the restaurant ID and menu ID.
		if(mSelectedMenu.getShareURL().length() != 0)
		{
			/* Menu has its own share link, use it */
			link = mSelectedMenu.getShareURL();
		}
		else
			{
			/* Using GENERIC LINK */
			link = String.format(ALCSettings.MENU_SHARE_URL,
				GlobalVariables.getInstance().getRestaurantId(),
				mSelectedMenu.getMenuID());						
			}
		
		StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(mailBody );
			// Only the link is HTML-encoded here; title, description and prices go into the mail
			// body as they are. The body lists title, link and description, then the price lines
			// built below.
			strBuilder.append(String.format("<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>",
					mSelectedMenu.getTitle(),
					TextUtils.htmlEncode(link),
					mSelectedMenu.getDescription()));
			if(mSelectedMenu.getSpecialPrice().length() != 0)				
				{
					strBuilder.append(String.format("<strike>%s</strike> <font color='red'>NOW %s</font><br>",
					mSelectedMenu.getPrice(),
					mSelectedMenu.getSpecialPrice()));
				}
			else
				{
				strBuilder.append(mSelectedMenu.getPrice() + "<br>");
				}
			
		mailBody = strBuilder.toString();
					
		shareData.setTitle(mSelectedMenu.getTitle());
		shareData.setDescription( mSelectedMenu.getSynopsis());
		shareData.setLink(link);
		shareData.setMailBody(mailBody );
		shareData.setMailSubject(mSelectedMenu.getTitle());
		shareData.setMailTo("");
		shareData.setMailAttachment(getMailAttachmentFilePath());
		shareData.setImageURL(mSelectedMenu.getOriginalImageURL());
		shareData.setFbImageURL( "");
		shareData.setFbShareType(FacebookShare.SHARE_LINK);

		// The SMS text is just the share link.
		shareData.setSmsBody("" + link);			
		ShareContactUtils mShareUtils = new ShareContactUtils(getActivity(), shareData);
		mShareUtils.showShareOptionView(getActivity(), getActivity(), 1);
	}
	
	// Returns the file to attach to share mail, or an empty string when there is none. Media items
	// use the cached thumbnail and image items use the cached original. When moveFileToSDCard
	// returns an empty path, the local path in mOriginalImgPath is used instead.
	private String getMailAttachmentFilePath()
	{
		String filePath = "";
		
		if(mSelectedMenu.getMediaURL().length() > 0)
		{
			String imageName = String.format("menu%s_thumbnail_%s.png", mSelectedMenu.getMenuID(), mSelectedMenu.getImageDate());
			String sdFilePath = getImageLoader().moveFileToSDCard(getImageLoader().getBitmapLoacation("", imageName));
			if(sdFilePath.length() > 0)
				filePath = sdFilePath;
			else
				filePath = mOriginalImgPath;
		}
		else
		{
			if(mOriginalImgPath.length() == 0)
			{
				/**** VOID ****/
			}
			else
			{
				String sdFilePath = getImageLoader().moveFileToSDCard(mOriginalImgPath);				
				if(sdFilePath.length() > 0)
					filePath = sdFilePath;
				else
					filePath = mOriginalImgPath;
			}
		}
		
		return filePath;
	}
	 
	// Toggles the favourite state and redraws the button. An item opened from the favourites list
	// always counts as a favourite, so a press there always removes it.
	private void onFavoriteClick(){

		ALCUtils.debugLog(LOGID, "onFavoriteClick()");
		
		if (fromFavorite || isFavorite) {
			removeFromFavorites();
		} else {
			addToFavorites();
		}

		updateFavoriteButton();

	}

	private void addToFavorites(){
		ALCUtils.debugLog(LOGID, "addToFavorites()");
		// The item is appended to the stored list, the list is saved, and the tab badges are
		// refreshed before the flag changes.
		doAddToFavoriteAnimation();
		ArrayList<MultiTierMenu> subMenuList = FileLoader.getFavorites();
		subMenuList.add(mSelectedMenu);
		FileLoader.saveToFavorites(subMenuList);
		BelviNorTabActivity activity = (BelviNorTabActivity) getActivity();
		activity.setAndUpdateFavoriteBadges();
		isFavorite = true;
	}

	private void removeFromFavorites(){
		ALCUtils.debugLog(LOGID, "removeFromFavorites()");
		ArrayList<MultiTierMenu> subMenuList = FileLoader.getFavorites();
		// Opened from the favourites list, the entry is removed by the "position" argument, which
		// must match the order FileLoader.getFavorites returns; otherwise it is found by menu ID.
		int pos = getArguments().getInt("position", 0);
		// The loop runs only when the item was not opened from favourites. It compares IDs without
		// regard to case and keeps the last match, so for stored IDs [3, 42, 7] and selected ID
		// 42, pos becomes 1. With no match, pos keeps the argument value, or 0 if that argument is
		// absent.
		for (int i = 0; !fromFavorite && i < subMenuList.size(); i++)
			if (((SubMenu) subMenuList.get(i)).getMenuID().equalsIgnoreCase(mSelectedMenu.getMenuID())) pos = i;
		
		ALCUtils.debugLog(LOGID, "Size: " + subMenuList.size());
		ALCUtils.debugLog(LOGID, "Pos: " + pos);
		subMenuList.remove(pos); 
		FileLoader.saveToFavorites(subMenuList);
		BelviNorTabActivity activity = (BelviNorTabActivity) getActivity();
		activity.setAndUpdateFavoriteBadges();
		isFavorite = false;
		// Removing an item from inside the favourites list leaves the detail screen, since the
		// item is no longer in that list.
		if (fromFavorite){
			activity.onBackPressed();
		}
	}
	
	private void updateFavoriteButton(){
		ALCUtils.debugLog(LOGID, "updateFavoriteButton()");
		if (fromFavorite || isFavorite) {
			getFavoriteButton().setImageResource(ALCUtils.getResourceId("drawable", "btn_fav_active_default"));
		} else {
			getFavoriteButton().setImageResource(ALCUtils.getResourceId("drawable", "btn_fav_default"));
		}
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFacebook != null) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();    	
		ALCUtils.debugLog(LOGID, "onResume()");

		// Header buttons, the disabled slide menu and the cart button are set on each resume,
		// because other screens change them while this one is hidden.
		setHeaderButtons();
		((BelviNorTabActivity) getActivity()).enableLeftSlideMenuHeaderButton(false);
		((BelviNorTabActivity) getActivity()).disableSlidingMenuTouch();
		GAUtils.trackDetailPageView(getArguments().getString("tab_name"), mSelectedMenu.getTitle());
		showCartButton(mSelectedMenu.isUsingCart());

	}
	
	@Override
	public void onDestroyView() {     
		ALCUtils.debugLog(LOGID, "onDestroyView()");
		super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// Cached image files and the temporary HTML page are removed only when the fragment is
		// destroyed, not when its view is.
		getImageLoader().clearSDCardFiles();
		FileLoader.deleteCacheJSONFile(ALCSettings.MENU_TEMP_HTML);
	}
	
	// Receives the detail request result: 2 parses the reply into mSelectedMenu in place, while 1
	// and 3 fall back to the item's existing data and show a toast.
	private class MenuDetailRequestHandler extends Handler {		
		@Override
		public void handleMessage(Message message) {
			// A reply that arrives after the user has left the detail has no screen to fill.
			if (getActivity() == null)
				return;
			switch (message.what) {
			case 2: /* response complete */
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Menu detail:---\n" + serverResponse + "\n---End---");
				getJSONResponseParseHandler().parseMenuDetail(serverResponse, mSelectedMenu);
				
				// An invalid parse only hides the loading view, so the page keeps its previous
				// content.
				if(mSelectedMenu.isValidParse())
				{
					updateDataIntoTags();
					loadWebViewWithData();
				}
				else
				{
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				
				showLoadingView(false);
				
				break;
			case 1: /* response error */
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 3);
				break;
			case 3: /* no network connectivity */
				setupAvailableDataIntoTags();
				loadWebViewWithData();
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), 2);
				break;
			}
		}
	}
	
	private class ImageRequestHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String response = "";
			switch (message.what) {
			case 2: /* response complete */
				response = (String)message.obj;				
				mOriginalImgPath = response;
				ALCUtils.debugLog(LOGID, "ImageRequestHandler - DID_SUCCEED");

				if(response.length() > 0)
					changeDetailImage("file://" + mOriginalImgPath);
				else
					changeDetailImage("file:///android_res/raw/loading_error.png");
				
				break;
			case 1: /* response error */
				ALCUtils.debugLog(LOGID, "ImageRequestHandler - DID_ERROR");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			case 3: /* no network connectivity */
				ALCUtils.debugLog(LOGID, "ImageRequestHandler - NO_NETWORK_CONNECTIVITY");
				changeDetailImage("file:///android_res/raw/loading_error.png");
				break;
			}				
		}
	}
}
