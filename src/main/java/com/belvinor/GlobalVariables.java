package com.belvinor;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvinor.parse.AboutUs;
import com.belvinor.parse.Article;
import com.belvinor.parse.BranchInfo;
import com.belvinor.parse.Event;
import com.belvinor.parse.EventInfo;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.GalleryInfo;
import com.belvinor.parse.RadioStream;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.StampInfo;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.TrackInfo;
import com.belvinor.parse.WPAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton for the current selections and screen state. getInstance() returns null
 * until createInstance() has run, which BelviNorApplication.onCreate does.
 */
public class GlobalVariables {

	private static final String LOGID = GlobalVariables.class.getSimpleName();
	private final static boolean DEBUG = false;
	private static GlobalVariables instance;

	/*
	 * To check the user clicks on Gallery tab icon and then Detail gallery view fragment is displayed
	 */
	public static boolean IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false; 
	
	/*
	 * To check the user click on the Gallery item and then Detail gallery view is displayed 
	 */
	public static boolean IS_COMING_FROM_DETAIL_VIEW = false; 
	
	public static boolean IS_FROM_PASSCODE_SUCCESS = false;
	
	public static boolean IS_UPDATING_BRANCH_STAMPS = false;
	
	public static boolean isComingFromMoreTabs = false;
	
	public static boolean isMoreTabHasBadgeTabs = false;
	
	private ThemeInfo mThemeInfo;
	private EventInfo mEventInfo;
	private AboutUs mAboutUs;
	private Event selectedEvent;
	private Restaurant selectedRestaurant;
	private BranchInfo mBranchInfo;
	private StampInfo mStampInfo;
	private GalleryInfo mGalleryDetail;

	private final String BLANK_RESTAURANT_ID_VALUE = "";
	/**
	 * Starts as "" rather than null, so getRestaurantId() returns "" until it is set.
	 * setRestaurantId(null) can still store null.
	 */
	private String restaurantId = BLANK_RESTAURANT_ID_VALUE;

	private SubMenu selectedSubMenu;
	private Tab selectedTabItem;
	private int currentPageIndex = 0;
	private String currentPointsState = "";
	private int currentPromotionPageIndex = 0;
	private String currentLocationState = "";
	private int menuItemState = 0;
	private int eventItemState = 0;
	private int locationItemState = 0;
	private int favoriteTabPosition = 0;
	private Bitmap loadingThumbImage;
	private Bitmap headerBitmap;
	private ImageView headerImageView;
	private String headerImageURL;
	private String headerImageName;

	/**
	 * Per-screen theme refresh flags. They are public instance fields that callers set and read
	 * directly, and clearAllData() leaves them unchanged.
	 */
	public boolean isLinksThemeUpdatedRequired = false;
	public boolean isNotificationThemeUpdatedRequired = false;
	public boolean isAboutThemeUpdatedRequired = false;
	public boolean isEventThemeUpdatedRequired = false;
	public boolean isMenuThemeUpdatedRequired = false;
	public boolean isCouponsThemeUpdatedRequired = false;
	public boolean isStampsThemeUpdatedRequired = false;
	public boolean isGalleryThemeUpdatedRequired = false;
	public boolean isFavoritesThemeUpdatedRequired = false;
	public boolean isRSSThemeUpdatedRequired = false;
	public boolean isMWThemeUpdatedRequired = false;
	public boolean isQRScannerThemeUpdatedRequired = false;
	public boolean isVersionThemeUpdatedRequired = false;
	public boolean isLocationThemeUpdatedRequired = false;
	public boolean isMoreThemeUpdatedRequired = false;
	public boolean isMoreBadgeUpdateRequired = false;
	public boolean isWPThemeUpdatedRequired = false;

	private Article selectedArticle;
	private List<Gallery> articleImageList;
	private WPAPI wpAPIs;
	private RadioStream mLiveStream;
	private TrackInfo mTrackInfo;
	private String scannedItemId;

	/**
	 * Private constructor; resets the scanned item id, radio stream and track info.
	 */
	private GlobalVariables() {
		// These are already null by default; setting them again changes nothing.
		scannedItemId=null;
		mLiveStream=null;
		mTrackInfo=null;
	}

	/**
	 * Creates the Singleton instance if it does not exist yet.
	 */
	public static void createInstance() {
		// A second call keeps the existing instance and all of its state, so calling it again
		// never resets anything.
		if (instance == null) {
			instance = new GlobalVariables();
		}
	}

	/**
	 * Singleton getter
	 */
	public static GlobalVariables getInstance() {
		// Returns null if createInstance() has not been called yet.
		return instance;
	}

	/**
	 * Gets the restaurant id.
	 * 
	 * @return the restaurant id
	 */
	public String getRestaurantId() {
		return restaurantId;
	}
		
	public Tab getSelectedTabItem() {
		return selectedTabItem;
	}

	public void setSelectedTabItem(Tab selectedTabItem) {
		this.selectedTabItem = selectedTabItem;
	}

	/**
	 * The list is stored and returned by reference, so changes made through either side are
	 * shared. clearAllData() keeps it.
	 */
	private ArrayList<Tab> moreTabList = new ArrayList<Tab>();

	public ArrayList<Tab> getMoreTabList() {
		return moreTabList;
	}

	public void setMoreTabList(ArrayList<Tab> moreTabList) {
		this.moreTabList = moreTabList;
	}
	
	public String getHeaderImageName() {
		return headerImageName;
	}

	public void setHeaderImageName(String headerImageName) {
		this.headerImageName = headerImageName;
	}

	public String getHeaderImageURL() {
		return headerImageURL;
	}

	public void setHeaderImageURL(String headerImageURL) {
		this.headerImageURL = headerImageURL;
	}

	public Bitmap getHeaderBitmap() {
		return headerBitmap;
	}

	public void setHeaderBitmap(Bitmap headerBitmap) {
		this.headerBitmap = headerBitmap;
	}

	public ImageView getHeaderImageView() {
		return headerImageView;
	}

	public void setHeaderImageView(ImageView headerImageView) {
		this.headerImageView = headerImageView;
	}

	/** @param restaurantId the restaurantId to set */
	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}	

	/**
	 * Resets the restaurant id to blank.
	 */
	public void clearsRestaurantId() {
		// Uses the same constant as the initial value, so a cleared id matches a never-set one.
		restaurantId = BLANK_RESTAURANT_ID_VALUE;
	}
	
	/**
	 * @return the ThemeInfo object
	 */
	public ThemeInfo getThemeInfo() {
		return mThemeInfo;
	}

	/**
	 * @param mThemeInfo the ThemeInfo object to set
	 */
	public void setThemeInfo(ThemeInfo mThemeInfo) {
		this.mThemeInfo = mThemeInfo;
	}

	
	/**
	 * @return the EventInfo object
	 */
	public EventInfo getEventDetails() {
		return mEventInfo;
	}

	/**
	 * @param mEventDetails the EventInfo object to set
	 */
	public void setEventDetails(EventInfo mEventDetails) {
		this.mEventInfo = mEventDetails;
	}

	public Event getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(Event selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	public SubMenu getSelectedSubMenu() {
		return selectedSubMenu;
	}

	public void setSelectedSubMenu(SubMenu selectedSubMenu) {
		this.selectedSubMenu = selectedSubMenu;
	}

	public AboutUs getAboutUs() {
		return mAboutUs;
	}

	public void setAboutUs(AboutUs mAboutUs) {
		this.mAboutUs = mAboutUs;
	}
	
	public Restaurant getSelectedBranch() {
		return selectedRestaurant;
	}

	/**
	 * Stored in selectedRestaurant, which clearAllData() does not reset.
	 */
	public void setSelectedBranch(Restaurant selectedBranch) {
		this.selectedRestaurant = selectedBranch;
	}
	
	public BranchInfo getBranchInfo() {
		return mBranchInfo;
	}

	public void setBranchInfo(BranchInfo mBranchInfo) {
		this.mBranchInfo = mBranchInfo;
	}
	
	public StampInfo getStampInfo() {
		return mStampInfo;
	}

	public void setStampInfo(StampInfo mStampInfo) {
		this.mStampInfo = mStampInfo;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	
	public int getPromotionCurrentPageIndex() {
		return currentPromotionPageIndex;
	}

	public void setPromotionCurrentPageIndex(int currentPromotionPageIndex) {
		this.currentPromotionPageIndex = currentPromotionPageIndex;
	}

	public String getCurrentPointsState() {
		return currentPointsState;
	}

	public void setCurrentPointsState(String currentPointsState) {
		this.currentPointsState = currentPointsState;
	}

	public String getCurrentLocationState() {
		return currentLocationState;
	}

	public void setCurrentLocationState(String currentLocationState) {
		this.currentLocationState = currentLocationState;
	}
	

	/**
	 * saved the menu list back button pressed positions,like
	 * position =0 open the main screen
	 * position =1 open the menu category screen
	 * position =2 open the menu category items screen
	 * @return the saved menu item state
	 */
	public int getMenuItemState() {
		return menuItemState;
	}
	
	/**
	 * saved the menu list back button pressed positions,like
	 * position =0 open the main screen
	 * position =1 open the menu category screen
	 * position =2 open the menu category items screen
	 * @param menuItemState the menu item state to save
	 */
	public void setMenuItemState(int menuItemState) {
		this.menuItemState = menuItemState;
	}

	public int getEventItemState() {
		return eventItemState;
	}

	public void setEventItemState(int eventItemState) {
		this.eventItemState = eventItemState;
	}

	public int getLocationItemState() {
		return locationItemState;
	}

	public void setLocationItemState(int locationItemState) {
		this.locationItemState = locationItemState;
	}	

	public GalleryInfo getGalleryDetail() {
		return mGalleryDetail;
	}

	public void setGalleryDetail(GalleryInfo mGalleryDetail) {
		this.mGalleryDetail = mGalleryDetail;
	}
	
	public int getFavoriteTabPosition() {
		return favoriteTabPosition;
	}

	public void setFavoriteTabPosition(int favoriteTabPosition) {
		this.favoriteTabPosition = favoriteTabPosition;
	}

	/**
	 * Returns the loading thumb image.
	 */
	public Bitmap getLoadingThumbImage() {
		return loadingThumbImage;
	}

	/**
	 * Sets the loading thumb image.
	 *
	 * @param loadingThumbImage the new loading thumb image
	 */
	public void setLoadingThumbImage(Bitmap loadingThumbImage) {
		this.loadingThumbImage = loadingThumbImage;
	}

	public Article getSelectedArticle() {
		return selectedArticle;
	}

	public void setSelectedArticle(Article selectedArticle) {
		this.selectedArticle = selectedArticle;
	}

	public List<Gallery> getArticleImageList() {
		return articleImageList;
	}

	public void setArticleImageList(List<Gallery> articleImageList) {
			this.articleImageList = articleImageList;
	}
	
	public WPAPI getWPAPIs() {
		return wpAPIs;
	}
	
	public void setWPAPIs(WPAPI wpAPIs) {
		this.wpAPIs = wpAPIs;
	}

	public RadioStream getRadioStream() {
		return mLiveStream;
	}

	public void setRadioStream(RadioStream mLiveStream) {
		this.mLiveStream = mLiveStream;
	}
	
	public TrackInfo getTrackInfo() {
		return mTrackInfo;
	}

	public void setTrackInfo(TrackInfo mTrackInfo) {
		this.mTrackInfo = mTrackInfo;
	}

	/**
	 * this method is used for clear all data
	 */
	public void clearAllData () {
		// Fields left as they are: restaurantId, selectedRestaurant, favoriteTabPosition, header
		// image view/URL/name, moreTabList, scannedItemId, the theme flags and the other static
		// flags. Reset these separately if a full reset is needed.
		IS_FROM_PASSCODE_SUCCESS = false;
		mThemeInfo = null;
		mEventInfo = null;
		selectedEvent = null;
		selectedSubMenu = null;
		selectedTabItem = null;
		mAboutUs = null;
		mBranchInfo = null;
		currentPageIndex = 0;
		currentPromotionPageIndex = 0;
		// Reset to "" rather than null to match their initial values, so callers never see null
		// here after a reset.
		currentPointsState = "";
		currentLocationState = "";
		mStampInfo = null;
		mGalleryDetail = null;
		eventItemState = 0;
		menuItemState = 0;
		locationItemState = 0;
		// Only the references are dropped here. The Bitmaps are not recycled.
		loadingThumbImage = null;
		headerBitmap = null;
		selectedArticle = null;
		articleImageList = null;
		wpAPIs = null;
		mLiveStream = null;
		mTrackInfo = null;
	}

	/**
	 * Save the Scanned Item Id
	 * @param scannedItemId
	 */
	public void setScannedItemId(String scannedItemId){
		this.scannedItemId=scannedItemId;
	}
	
	/**
	 * Gets the Saved Scanned Item Id
	 * @return scanned Id
	 */
	public String getScannedItemId(){
		return this.scannedItemId;
	}
	
}
