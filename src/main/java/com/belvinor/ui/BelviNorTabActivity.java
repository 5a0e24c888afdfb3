/*
 * Main screen that loads a theme from the server, falls back to a cached copy of the theme JSON,
 * and builds its content either as a TabHost tab bar or as a left sliding menu, depending on the
 * theme's layout. Unless it is returning from a detail view, onResume starts a request whose
 * ThemeRequestHandler compares the server theme with the cached one. Then updateTheme or
 * loadCacheTheme stores the parsed ThemeInfo in GlobalVariables and starts one
 * ThemeImageDownloader service per tab. ThemeImageDownloaderHandler counts the replies and calls
 * setupThemeToView once every tab has answered, and that method hands tab selection to TabManager
 * or SlideMenuManager, which swap fragments in one content container and reconfigure the header
 * and sliding menus. The current tab type and position, the layout type and the theme are shared
 * state that is saved in onSaveInstanceState, while favorite, notification and version badge flags
 * live in shared preferences.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.cache.ThemeImageDownloader;
import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.slidemenu.SlidingFragmentActivity;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;
import com.parse.PushService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The suppression covers the anonymous Handler assigned to ThemeImageDownloaderHandler and the
 * inner ThemeRequestHandler class, both of which hold an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class BelviNorTabActivity extends SlidingFragmentActivity {
	/** Log Identifier. */
	public static final String LOGID = "BelviNorTabActivity";

	/**
	 * Zero-based index of the fourth tab; tabs after it count as overflow tabs behind the More
	 * indicator when the theme has more than five tabs.
	 */
	private static final int FOURTH_TAB_POSITION = 3;

	/**
	 * Bundle key under which getCommonBundle stores the tab title; TabManager and SlideMenuManager
	 * read it back to track a page view for the selected tab.
	 */
	public static final String TAB_NAME = "tab_name";

	/**
	 * Bundle key that getTabInfo fills with "Stamp" or "Coupon" for the shared
	 * PointsPagedFragment, and with the full tab type for MobileWebpageFragment.
	 */
	public static final String TAB_TYPE = "tab_type";

	public static final String TAB_TYPE_STAMPS = "tab_type_stamps";

	public static final String TAB_TYPE_QRSCANNER = "tab_type_qrscanner";

	/**
	 * Text shown in errorMssgText by the account-expired and error states; it is always assigned
	 * just before setupThemeToView is called with one of those states.
	 */
	private String mErrorMessage = "";

	// View states
	private static final String THEME_UPDATE_VIEW = "theme_update_view";

	/**
	 * The view-state strings are only passed to and compared in setupThemeToView; the loading
	 * state shows the spinner and hides the error panel.
	 */
	private static final String THEME_LOADING_VIEW = "theme_loading_in_background";

	private static final String THEME_ACCT_EXPIRE_VIEW = "theme_acct_expire";

	private static final String THEME_ERROR_VIEW = "theme.error.view";

	/**
	 * Applies the theme like THEME_UPDATE_VIEW but leaves the loading frame and spinner on top
	 * with sliding-menu touch off, so the content stays hidden until a later THEME_UPDATE_VIEW
	 * call from the image handler.
	 */
	private static final String THEME_UPDATE_VIEW_CACHE = "theme_update_view_cache";

	// Controls for loading Theme
	private TabHost mTabHost;

	/**
	 * Rebuilt by initTabViews every time a tabs-layout theme is applied and set to null by
	 * removeAllTabs.
	 */
	private TabManager mTabManager;

	/**
	 * Created anew every time a left_sliding theme is applied; switchSlideMenuContent needs it
	 * set.
	 */
	private SlideMenuManager mSlideMenuManager;

	/**
	 * Overlay that covers the content while a theme loads or an error is shown; setupViews makes
	 * it visible and only the THEME_UPDATE_VIEW state hides it.
	 */
	private FrameLayout loadingFrame;

	private ProgressBar loadingSpinner;

	private ImageButton themeReloadButton;

	/**
	 * Shown only in the account-expired state; its click opens an email to admitEmailAcctId.
	 */
	private ImageButton adminEmilButton;

	/**
	 * Shown only in the error state of the demo app; its click runs onSmallLoginClick, which wipes
	 * the stored data.
	 */
	private ImageButton loginButton;

	private TextView errorMssgText;

	private RelativeLayout loadingErrorView;

	private HttpConnection mHttpConnection;

	private JSONResponseParseHandler mJsonResponseParseHandler;

	private ImageLoader mImageLoader;

	/**
	 * Cache file name read from the json_theme string resource; FileLoader reads and writes the
	 * cached theme JSON under this name.
	 */
	private String CACHE_THEME_JSON;

	/**
	 * Raw cached theme JSON read at the start of every request; isCacheThemeJsonFileExits is
	 * derived from whether it is null, and loadCacheTheme parses it.
	 */
	private String cacheResponse;

	// Theme Info
	private ThemeInfo mThemeInfo;

	/**
	 * Same list as the tabs of the theme in GlobalVariables, taken in setupThemeToView;
	 * getTabPosition, getTabType, updateBadge and hideMoreTabs need it set first.
	 */
	private ArrayList<Tab> mTabsList;

	/**
	 * "Load", "Reload" or "BReload"; the response handler uses it to decide whether a parse
	 * failure falls back to the cache and whether an unchanged theme is re-applied from the cache.
	 */
	private String mRequestType;

	/**
	 * True when a cached theme JSON was found for the current request; forced false for "BReload"
	 * and after an API-version change clears the cache. It decides whether failures fall back to
	 * the cache and whether a new theme waits for a confirmation dialog.
	 */
	private boolean isCacheThemeJsonFileExits = false;

	// Used for dispaying admin email for expiry account
	private String admitEmailAcctId = "";

	/**
	 * Stays -1 until a theme response parses; 1 lets the theme through and 0 shows the
	 * account-expired view, with the demo app turning 0 into 1.
	 */
	private int accountState = -1;

	// Header View

	private TextView headerTitle, headerSubTitle;

	private LinearLayout headerLayout, headerTitleLayout,
			headerWVButtonContainer;

	private ImageView headerImage;

	private Button branchListButton, mapButton;

	private ImageButton headerRightButton, headerRightBigButton,
			headerRightSmallButton, headerLeftButton, headerMoreButton;

	private TextView headerCartBadge;

	/**
	 * This activity, set in onCreate and used as the Context for dialogs, toasts, animations and
	 * the share helper.
	 */
	private Activity mActivity;

	/**
	 * True when the activity is recreated from a saved bundle; onResume then redraws the saved
	 * theme at once and setupThemeToView skips clearing the back stack, and onResume resets it to
	 * false.
	 */
	private boolean isRestoringPreviousState = false;

	/**
	 * "tabs" or "left_sliding" as given by the theme, compared ignoring case; empty until the
	 * first theme is applied, so layout-dependent branches do nothing before that.
	 */
	private String currentLayoutType = "";

	/**
	 * Type of the selected tab, also used as the fragment tag for its content and for detail
	 * fragments pushed over it.
	 */
	private String currentTabType = "";

	/**
	 * Index in mTabsList of the selected tab, saved and restored with the instance state.
	 */
	private int currentTabPosition = 0;

	/**
	 * Set while rebuilding when the remembered tab type still exists in the new tab list;
	 * otherwise the first tab is selected.
	 */
	private boolean isCurrentTabAvailable = false;

	/**
	 * Receives one message per tab image service through the Messenger built in downloadTabImages,
	 * and acts only when the count reaches the current tab count; with five tabs the fifth reply
	 * triggers it.
	 */
	private Handler ThemeImageDownloaderHandler = new Handler() {
		// The counter survives between messages and is reset to 0 once a full batch has arrived,
		// so the next download batch counts from zero.
		int count = 0;

		@Override
		public void handleMessage(Message msg) {

			ALCUtils.debugLog(LOGID,
					"---ThemeImageDownloaderHandler - handleMessage---");
			count++;
			// The target is read from GlobalVariables at reply time, so it is the tab count of the
			// theme most recently stored by updateTheme or loadCacheTheme.
			if (count == GlobalVariables.getInstance().getThemeInfo()
					.getTabsList().size()) {
				ALCUtils.debugLog(LOGID, "ALL image downloaded successfully");
				// arg2 is compared with the downloadType values passed by updateTheme (1),
				// loadCacheTheme for "CACHE" and "ERROR_CACHE" (0) and loadCacheTheme for
				// "CACHE_NO_NETWRK" (2). For a new server theme, a cached theme already on screen
				// is only replaced after the user taps Ok.
				if (msg.arg2 == 1) {
					if (isCacheThemeJsonFileExits) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BelviNorTabActivity.this);
						builder.setMessage(
								getResources()
										.getString(
												ALCUtils.getResourceId(
														"string",
														"theme_update_mssg")))
								.setCancelable(false)
								.setTitle("Theme Update")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												setupThemeToView(THEME_UPDATE_VIEW);
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						setupThemeToView(THEME_UPDATE_VIEW);
					}
					// Runs right after the dialog is shown, not after Ok, and the first_run
					// preference limits its prompt to a single time.
					checkIsFirstRunAndShowAlert();
				} else if (msg.arg2 == 0) {
					// The cached theme was already applied in loadCacheTheme; it is redrawn here
					// only when the last parsed server response gave account state 1.
					if (accountState == 1) {
						setupThemeToView(THEME_UPDATE_VIEW);
					}
				} else if (msg.arg2 == 2) {
					// Reveals the content that loadCacheTheme left under the loading frame in the
					// THEME_UPDATE_VIEW_CACHE state.
					setupThemeToView(THEME_UPDATE_VIEW);
				}
				count = 0;
			}
		}
	};

	/**
	 * Callback fired by notifyThemeUpdate at the end of every theme application in
	 * setupThemeToView; only one listener is held at a time.
	 */
	public interface ThemeUpdateListener {
		public void onThemeUpdateListener();
	}

	/**
	 * Replaced by setThemeUpdateListener; null means nothing is notified.
	 */
	public ThemeUpdateListener themeUpdateListener = null;

	/**
	 * On recreation, restores the tab selection, restaurant id, push keys, demo flag and ThemeInfo
	 * from the bundle before the sliding menu and views are built, using the same keys that
	 * onSaveInstanceState writes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");

		getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Removes the window background drawable so only the layout's own backgrounds are drawn.
		getWindow().setBackgroundDrawable(null);
		setContentView(ALCUtils.getResourceId("layout",
				"activity_belvinor_tab"));

		CACHE_THEME_JSON = getResources().getString(
				ALCUtils.getResourceId("string", "json_theme"));
		mActivity = BelviNorTabActivity.this;
		cacheResponse = "";
		// GA Tracker
		EasyTracker.getTracker().setContext(this);
		// A non-null bundle means recreation; the flag set here makes onResume redraw the restored
		// theme instead of waiting for the network.
		if (savedInstanceState != null) {
			// Restore value of member from saved state
			ALCUtils.debugLog(LOGID, "Restoring from savedState");
			isRestoringPreviousState = true;
			setCurrentTabType(savedInstanceState.getString("currentTabType"));
			setCurrentTabPosition(savedInstanceState
					.getInt("currentTabPosition"));
			GlobalVariables.getInstance().setRestaurantId(
					savedInstanceState.getString("RestaurantID"));
			ALCSettings.PARSE_PUSH_APPLICATION_ID = savedInstanceState
					.getString("push_AppId");
			ALCSettings.PARSE_PUSH_CLIENT_KEY = savedInstanceState
					.getString("push_ClientKey");
			ALCSettings.IS_DEMO_APP = savedInstanceState
					.getBoolean("is_DemoApp");
			GlobalVariables.getInstance().setThemeInfo(
					(ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
			// Same order as loadCacheTheme and updateTheme: store the ThemeInfo in GlobalVariables
			// first, then call updateThemeInfo.
			new JSONResponseParseHandler(mActivity).updateThemeInfo();
			updateAppContants(GlobalVariables.getInstance().getThemeInfo());
			// Screen dimensions are written to static settings only on this restore path.
			setScreenDimensions();
		} else {
			isRestoringPreviousState = false;
		}
		ALCUtils.debugLog(LOGID, "CurrentTabPositionState: "
				+ currentTabPosition);

		// Configure SlideMenu
		initSlidingMenu();
		// set up the views
		setupViews();

	}

	/**
	 * Static ALCSettings fields are not kept by the bundle on their own, so the push keys and demo
	 * flag are saved next to the tab selection and the parcelable ThemeInfo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");

		outState.putInt("currentTabPosition", getCurrentTabPosition());
		outState.putString("currentTabType", getCurrentTabType());
		outState.putString("RestaurantID", GlobalVariables.getInstance()
				.getRestaurantId());
		outState.putString("push_AppId", ALCSettings.PARSE_PUSH_APPLICATION_ID);
		outState.putString("push_ClientKey",
				ALCSettings.PARSE_PUSH_CLIENT_KEY);
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance()
				.getThemeInfo());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Looks views up by name through ALCUtils.getResourceId and wires the header's left button to
	 * toggle the sliding menu and its More button to onMoreClick. The loading frame is made
	 * visible here so nothing shows until a theme is applied.
	 */
	private void setupViews() {
		// Get Loading Objects
		loadingFrame = findViewById(ALCUtils.getResourceId("id",
				"loading_frame"));
		loadingFrame.setVisibility(View.VISIBLE);
		loadingSpinner = findViewById(ALCUtils.getResourceId(
				"id", "loading_spinner"));
		themeReloadButton = findViewById(ALCUtils.getResourceId(
				"id", "btn_theme_reload"));
		adminEmilButton = findViewById(ALCUtils.getResourceId(
				"id", "btn_admin_email"));
		loginButton = findViewById(ALCUtils.getResourceId("id",
				"btn_login"));

		errorMssgText = findViewById(ALCUtils.getResourceId("id",
				"error_mssg"));
		loadingErrorView = findViewById(ALCUtils.getResourceId(
				"id", "error_view"));

		// Get TabHost
		getTabHost();

		// Header View

		headerLayout = findViewById(ALCUtils.getResourceId("id",
				"header_layout"));
		// headerLayout must be looked up before this call, which only sets its visibility.
		showHeaderView(true);
		headerTitleLayout = findViewById(ALCUtils.getResourceId(
				"id", "header_title_layout"));
		headerTitle = findViewById(ALCUtils.getResourceId("id",
				"header_text"));
		headerSubTitle = findViewById(ALCUtils.getResourceId("id",
				"header_sub_title"));
		headerImage = findViewById(ALCUtils.getResourceId("id",
				"header_img"));
		headerWVButtonContainer = findViewById(ALCUtils.getResourceId(
				"id", "wv_btn_container"));

		branchListButton = findViewById(ALCUtils.getResourceId("id",
				"btn_list"));
		mapButton = findViewById(ALCUtils.getResourceId("id", "btn_map"));

		headerRightButton = findViewById(ALCUtils.getResourceId(
				"id", "btn_right"));
		headerRightBigButton = findViewById(ALCUtils
				.getResourceId("id", "btn_right_big"));
		headerRightSmallButton = findViewById(ALCUtils
				.getResourceId("id", "btn_right_small"));
		headerLeftButton = findViewById(ALCUtils.getResourceId(
				"id", "btn_left"));
		headerLeftButton.setImageResource(ALCUtils.getResourceId("drawable",
				"btn_left_slider"));
		headerLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		headerMoreButton = findViewById(ALCUtils.getResourceId(
				"id", "btn_more"));
		headerMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMoreClick();
			}

		});

		headerCartBadge = findViewById(ALCUtils.getResourceId("id",
				"cart_badge"));

	}

	public void showHeaderView(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		headerLayout.setVisibility(visibility);
	}

	public void setHeaderTitle(String text) {
		headerTitle.setText(text);
	}

	public TextView getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderSubTitle(String text) {
		headerSubTitle.setText(text);
	}

	/**
	 * The header shows either the image or the title layout, never both.
	 */
	public void showHeaderImage(boolean value) {
		if (value) {
			headerImage.setVisibility(View.VISIBLE);
			headerTitleLayout.setVisibility(View.GONE);
		} else {
			headerImage.setVisibility(View.GONE);
			headerTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	public ImageView getHeaderImage() {
		return headerImage;
	}

	public ImageButton getHeaderRightSmallButton() {
		return headerRightSmallButton;
	}

	public ImageButton getHeaderRightBigButton() {
		return headerRightBigButton;
	}

	public ImageButton getHeaderRightButton() {
		return headerRightButton;
	}

	public LinearLayout getHeaderWVButtonContainer() {
		return headerWVButtonContainer;
	}

	// Getters for Header View and buttons

	public TextView getHeaderCartBadge() {
		return headerCartBadge;
	}

	public View getHeaderTitleLayout() {
		return headerTitleLayout;
	}

	public View getHeaderLayout() {
		return headerLayout;
	}

	private ImageButton getHeaderLeftButton() {
		return headerLeftButton;
	}

	public Button getMapButton() {
		return mapButton;
	}

	public Button getBranchListButton() {
		return branchListButton;
	}

	public void enableLeftSlideMenuHeaderButton(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		getHeaderLeftButton().setVisibility(visibility);
	}

	public void enableMoreHeaderButton(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		headerMoreButton.setVisibility(visibility);
	}

	/**
	 * Returns the header to its default look before new content shows: every right-side, badge,
	 * map, list and web-view button is hidden, the title is set to 14sp and the image replaces the
	 * title. pushDetailFragment, TabManager and SlideMenuManager call it before swapping
	 * fragments.
	 */
	public void resetHeaderButtons() {
		headerRightButton.setVisibility(View.GONE);
		headerRightBigButton.setVisibility(View.GONE);
		headerRightSmallButton.setVisibility(View.GONE);
		headerCartBadge.setVisibility(View.GONE);
		mapButton.setVisibility(View.GONE);
		branchListButton.setVisibility(View.GONE);
		headerWVButtonContainer.setVisibility(View.GONE);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		showHeaderImage(true);
	}

	/**
	 * Initialize Slide Menu
	 */
	private void initSlidingMenu() {

		// customize the SlidingMenu
		getSlidingMenu().setShadowWidthRes(
				ALCUtils.getResourceId("dimen", "shadow_width"));
		getSlidingMenu().setShadowDrawable(
				ALCUtils.getResourceId("drawable", "shadow"));
		getSlidingMenu().setSecondaryShadowDrawable(
				ALCUtils.getResourceId("drawable", "shadowright"));
		getSlidingMenu().setBehindOffsetRes(
				ALCUtils.getResourceId("dimen", "slidingmenu_offset"));
		getSlidingMenu().setFadeDegree(0.35f);

		// set left slide menu and right secondary slide menu
		setBehindContentView(ALCUtils.getResourceId("layout",
				"menu_frame_left"));
		// The menus are tagged "left_menu" and "right_menu"; every later lookup of the menus uses
		// these tags, so they must stay in step.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						ALCUtils.getResourceId("id", "menu_frame_left"),
						new LeftMenuListFragment(), "left_menu").commit();

		getSlidingMenu()
				.setSecondaryMenu(
						ALCUtils.getResourceId("layout", "menu_frame_right"));
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						ALCUtils.getResourceId("id", "menu_frame_right"),
						new RightSlideMenuListFragment(), "right_menu")
				.commit();
	}

	/**
	 * With TOUCHMODE_NONE a swipe over the content no longer opens a menu; it opens only through
	 * calls such as toggle or showSecondaryMenu.
	 */
	public void disableSlidingMenuTouch() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * TOUCHMODE_FULLSCREEN lets a swipe anywhere over the content open a menu.
	 */
	public void enableSlidingMenu() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * LEFT mode allows only the left menu; LEFT_RIGHT also allows the secondary right menu.
	 */
	private void enableLeftSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
	}

	private void enableLeftAndRightSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
	}

	public void slideMenuToggle() {
		toggle();
	}

	public void showRightSideMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * Finds the right menu by the tag set in initSlidingMenu and casts it, so that fragment must
	 * already be added.
	 */
	public void setRightSlideRSSInfo(String selectionID, List<Rss> rssList) {
		ALCUtils.debugLog(LOGID, "setRightSlideRSSInfo()");
		RightSlideMenuListFragment rMenu = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		rMenu.setAndUpdateRSSInfoToRightSlideMenu(selectionID, rssList);
	}

	public void setRightSlideWPInfo(String selectionID,
			List<HashMap<String, String>> categoryList) {
		ALCUtils.debugLog(LOGID, "setRightSlideWPInfo()");
		RightSlideMenuListFragment rMenu = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		rMenu.setAndUpdateWPInfoToRightSlideMenu(selectionID, categoryList);
	}

	/**
	 * An RSS item takes precedence over a WordPress category. The content fragment is found by the
	 * tags "RSS" or "Wordpress", which TabManager and SlideMenuManager give to tab content equal
	 * to its type, and the menu is closed afterwards.
	 */
	public void updateListOnRightSlideMenuItemClick(Rss rss,
			HashMap<String, String> wpCat) {
		if (rss != null) {
			RSSFragment rssFragment = (RSSFragment) getSupportFragmentManager()
					.findFragmentByTag("RSS");
			rssFragment.updateRssList(rss);
		} else if (wpCat != null) {
			WPArticlesListFragment wpFragment = (WPArticlesListFragment) getSupportFragmentManager()
					.findFragmentByTag("Wordpress");
			wpFragment.updateWPList(wpCat);
		}
		toggle();
	}

	public void setRightSlideMenuRssInfo() {
		((RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu")).setRssInfo();
	}

	public void setRightSlideMenuWPInfo() {
		((RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu")).setWPInfo();
	}

	private void setLeftSlideMenuInfo(String selectedTab) {
		((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag(
				"left_menu")).setAndUpdateLeftSlideMenuInfo(selectedTab);
	}

	/**
	 * Only valid in the left_sliding layout, where mSlideMenuManager is created.
	 */
	public void switchSlideMenuContent(Tab tab) {
		mSlideMenuManager.onSlideMenuSwitchContent(tab);
	}

	/**
	 * Replaces the detail_content container with a new fragment tagged with the current tab type
	 * and adds it to the back stack. The header is reset and menu swipe, left button and More
	 * button are turned off; onBackPressed turns them back on when the last detail fragment is
	 * popped.
	 */
	public void pushDetailFragment(Class<?> fragmentClass, Bundle bundle) {
		ALCUtils.debugLog(LOGID, "pushDetailFragment(): "
				+ fragmentClass.getSimpleName());
		Fragment newFragment = Fragment.instantiate(this,
				fragmentClass.getName(), bundle);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(ALCUtils.getResourceId("id", "detail_content"), newFragment,
				getCurrentTabType());
		ft.addToBackStack(null);
		ft.commit();

		((BelviNorTabActivity) mActivity).resetHeaderButtons();
		disableSlidingMenuTouch();
		enableLeftSlideMenuHeaderButton(false);
		enableMoreHeaderButton(false);
		ALCUtils.debugLog(LOGID, "BackStackCount: "
				+ getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Records the tab, then sets the header left button, swipe and menu mode by layout. Tabs: left
	 * button hidden, swipe off, and RSS or Wordpress also gets left and right menus. left_sliding:
	 * left button shown; RSS or Wordpress get swipe and both menus, Coupon or Stamp get no swipe
	 * and the left menu only, any other type gets swipe and the left menu only.
	 */
	private void configureSlidingMenu(String tabType) {
		ALCUtils.debugLog(LOGID, "configureSlidingMenu(): " + tabType);
		setCurrentTabType(tabType);
		// getTabPosition gives 0 for a type missing from the list, for example the "More" tag.
		setCurrentTabPosition(getTabPosition(tabType));
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			enableLeftSlideMenuHeaderButton(false);
			if (tabType.equalsIgnoreCase("RSS")
					|| tabType.equalsIgnoreCase("Wordpress")) {
				disableSlidingMenuTouch();
				enableLeftAndRightSlidingMenu();
			} else {
				disableSlidingMenuTouch();
			}

		} else if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {
			enableLeftSlideMenuHeaderButton(true);
			if (tabType.equalsIgnoreCase("RSS")
					|| tabType.equalsIgnoreCase("Wordpress")) {
				enableSlidingMenu();
				enableLeftAndRightSlidingMenu();
			} else {
				if (tabType.equalsIgnoreCase("Coupon")
						|| tabType.equalsIgnoreCase("Stamp")) {
					disableSlidingMenuTouch();
					enableLeftSlidingMenu();
				} else {
					enableSlidingMenu();
					enableLeftSlidingMenu();
				}
			}
		}
	}

	private void setCurrentLayoutType(String layoutType) {
		currentLayoutType = layoutType;
	}

	public String getCurrentLayoutType() {
		return currentLayoutType;
	}

	public void setCurrentTabType(String tabType) {
		currentTabType = tabType;
	}

	public String getCurrentTabType() {
		return currentTabType;
	}

	public void setCurrentTabPosition(int tabPosition) {
		currentTabPosition = tabPosition;
	}

	public int getCurrentTabPosition() {
		return currentTabPosition;
	}

	/**
	 * Positions below the tab count give the theme type, the position equal to the count gives
	 * "More" (the extra tab added for more than five tabs), and anything higher gives an empty
	 * string; with six tabs, 0–5 are theme types, 6 is "More" and 7 is "".
	 */
	private String getTabType(int position) {
		int tabSize = mTabsList.size();
		if (position <= (tabSize - 1)) {
			return mTabsList.get(position).getType();
		} else if (position == tabSize) {
			return "More";
		} else {
			return "";
		}
	}

	/**
	 * Returns the first tab whose type matches ignoring case, or null when there is no list or no
	 * match.
	 */
	public Tab getRequiredTab(String tabType) {
		Tab tab = null;
		if (mTabsList != null) {
			for (int i = 0; i < mTabsList.size(); i++) {
				if (mTabsList.get(i).getType().equalsIgnoreCase(tabType)) {
					tab = mTabsList.get(i);
					break;
				}
			}
		}
		return tab;
	}

	/**
	 * True only with more than five tabs and a current TabHost index from 4 up to one below the
	 * More index; with seven tabs, indices 4, 5 and 6 give true and the More tab at 7 gives false.
	 */
	public boolean isShowMoreHeaderButton() {
		return (mTabsList.size() > 5
				&& getTabHost().getCurrentTab() < getMoreTabPosition() && getTabHost()
					.getCurrentTab() > FOURTH_TAB_POSITION);
	}

	/**
	 * The More indicator is appended after every theme tab, so its index equals the theme's tab
	 * count.
	 */
	public int getMoreTabPosition() {
		return GlobalVariables.getInstance().getThemeInfo().getTabsList()
				.size();
	}

	/**
	 * Marks the More indicator as selected, used when the remembered tab is an overflow tab hidden
	 * behind it.
	 */
	private void setMoreTabSelected() {
		if (mTabHost != null) {
			getTabHost().getTabWidget().getChildAt(getMoreTabPosition())
					.setSelected(true);
		}
	}

	/**
	 * Acts on one of five view states. Both update states re-read the theme from GlobalVariables,
	 * style the header and rebuild tabs or the sliding menu by layout; the loading,
	 * account-expired and error states only toggle the loading frame, spinner, error panel and its
	 * buttons.
	 */
	private void setupThemeToView(String viewState) {
		ALCUtils.debugLog(LOGID, "setupThemeToView()-" + viewState);
		if (viewState.equals(THEME_UPDATE_VIEW)
				|| viewState.equals(THEME_UPDATE_VIEW_CACHE)) {
			// Update Theme Info to View
			mThemeInfo = GlobalVariables.getInstance().getThemeInfo();
			mTabsList = mThemeInfo.getTabsList();

			headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
			String headerImageName = GlobalVariables.getInstance()
					.getHeaderImageName();
			// The file name is set as the view's tag and passed as the cache name; the listener
			// keeps the loaded bitmap in GlobalVariables, which also stores the view itself.
			headerImage.setTag(headerImageName);
			getImageLoader().DisplayImage(
					GlobalVariables.getInstance().getHeaderImageURL(), this,
					headerImage, headerImageName, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							GlobalVariables.getInstance().setHeaderBitmap(
									loadedImage);
						}
					});
			GlobalVariables.getInstance().setHeaderImageView(headerImage);

			// Set before the layout branches because configureSlidingMenu, showTabBar and
			// updateBadge all branch on the layout type.
			setCurrentLayoutType(mThemeInfo.getLayout());

			// Only a full update outside restoration clears detail fragments and closes an open
			// menu, so the new theme starts at the top level; restoring keeps the saved back
			// stack.
			if (viewState.equals(THEME_UPDATE_VIEW)
					&& !isRestoringPreviousState) {
				getSupportFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				if (getSlidingMenu().isMenuShowing()) {
					toggle();
				}
			}

			// In the tabs layout only the right menu mode is set here; configureSlidingMenu
			// changes it per selected tab.
			if (mThemeInfo.getLayout().equalsIgnoreCase("tabs")) {
				initTabViews();
				getTabHost().getTabWidget().setVisibility(View.VISIBLE);
				getSlidingMenu().setMode(SlidingMenu.RIGHT);
			} else if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")) {
				ALCUtils.debugLog(LOGID, "LAYOUT_TYPE_LEFT_SLIDING");
				isCurrentTabAvailable = false;
				getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);

				// setupTabHost selects tab 0, which can fire the previous TabManager listener and
				// overwrite the current tab type and position through configureSlidingMenu, so
				// both are saved here and put back after the rebuild.
				String preTabType = getCurrentTabType();
				int preTabPosition = getCurrentTabPosition();
				ALCUtils.debugLog(LOGID, "--preTabType: " + preTabType);
				ALCUtils.debugLog(LOGID, "--preTabPosition: " + preTabPosition);

				setupTabHost();
				// The tab bar stays hidden in this layout; content is switched from the left menu
				// through SlideMenuManager.
				getTabHost().getTabWidget().setVisibility(View.GONE);
				removeAllTabs();
				// Each addFragment call looks for an existing fragment with the same tag and
				// detaches it, so content from an earlier theme is reattached rather than added
				// again.
				mSlideMenuManager = new SlideMenuManager(this);
				for (Tab nTab : mTabsList) {

					mSlideMenuManager.addFragment(getTabInfo(nTab));
					if (nTab.getType().equalsIgnoreCase(getCurrentTabType())) {
						isCurrentTabAvailable = true;
					}
				}
				showTabBar(false);

				// In this layout each badge update goes through updateTabListWithBadgeCount and
				// refreshes the left menu.
				setAndUpdateFavoriteBadges();
				setAndUpdateNotificationBadges();
				setAndUpdateVersionBadges();

				setCurrentTabPosition(preTabPosition);
				setCurrentTabType(preTabType);

				ALCUtils.debugLog(LOGID, "--CurrentTabPosition: "
						+ getCurrentTabPosition());
				ALCUtils.debugLog(LOGID, "--CurrentTypeType: "
						+ getCurrentTabType());

				// The left menu is told the remembered type before content switches; the fallback
				// below selects the first tab and updates the menu's selection again.
				setLeftSlideMenuInfo(getCurrentTabType());

				// The saved type is looked up in the new list, where a theme update may have moved
				// it; a type the theme dropped falls back to the first entry.
				if (getCurrentTabType().length() > 0
						&& getCurrentTabType() != null
						&& getCurrentTabPosition() != -1
						&& isCurrentTabAvailable) {
					switchSlideMenuContent(mTabsList.get(getTabPosition(getCurrentTabType())));
				} else {
					switchSlideMenuContent(mTabsList.get(0));
				}
			}

			// Listeners are notified after tabs or menu are rebuilt but before the loading frame
			// is hidden.
			notifyThemeUpdate();

			RightSlideMenuListFragment rMenuFragment = (RightSlideMenuListFragment) getSupportFragmentManager()
					.findFragmentByTag("right_menu");
			// Calls the right menu fragment's onResume directly so it refreshes against the new
			// theme.
			rMenuFragment.onResume();

			// Hide the loading view once the theme is applied
			if (viewState.equals(THEME_UPDATE_VIEW)) {
				if (!isCacheThemeJsonFileExits) {
					loadingFrame.startAnimation(AnimationUtils.loadAnimation(
							mActivity, android.R.anim.fade_out));
				}
				loadingFrame.setVisibility(View.GONE);
			} else {
				loadingErrorView.setVisibility(View.GONE);
				disableSlidingMenuTouch();

				loadingFrame.setVisibility(View.VISIBLE);
				loadingSpinner.setVisibility(View.VISIBLE);
			}
		} else if (viewState.equals(THEME_LOADING_VIEW)) {
			loadingFrame.setVisibility(View.VISIBLE);
			loadingSpinner.setVisibility(View.VISIBLE);
			loadingErrorView.setVisibility(View.GONE);
		} else if (viewState.equals(THEME_ACCT_EXPIRE_VIEW)) {
			loadingFrame.setVisibility(View.VISIBLE);
			loadingErrorView.setVisibility(View.VISIBLE);

			adminEmilButton.setVisibility(View.VISIBLE);
			errorMssgText.setText(mErrorMessage);

			loadingSpinner.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			themeReloadButton.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
			getTabHost().setVisibility(View.GONE);
		} else if (viewState.equals(THEME_ERROR_VIEW)) {

			if (ALCSettings.IS_DEMO_APP) {
				loadingFrame.setVisibility(View.VISIBLE);
				loadingErrorView.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				themeReloadButton.setVisibility(View.VISIBLE);
				errorMssgText.setText(mErrorMessage);
				adminEmilButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);
			} else {
				loadingFrame.setVisibility(View.VISIBLE);
				loadingErrorView.setVisibility(View.VISIBLE);
				themeReloadButton.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				adminEmilButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);
				errorMssgText.setText(mErrorMessage);
			}
		}
	}

	/**
	 * Hides indicators from index 4 up to the last theme tab, while the More indicator at the tab
	 * count stays; with seven tabs, 4, 5 and 6 are hidden and five indicators remain.
	 */
	private void hideMoreTabs() {
		int tabListSize = mTabsList.size();

		for (int j = 4; j < tabListSize; j++) {
			getTabHost().getTabWidget().getChildTabViewAt(j)
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Copies the tabs from index 4 on into the More list in GlobalVariables and records whether
	 * any of them is a Notification, Version or Favorite tab. setBadgeToTab reads that flag to
	 * decide whether the More indicator can show a badge.
	 */
	private void setMoreTabContentList() {
		ALCUtils.debugLog(LOGID, "setMoreTabContentList()");

		ArrayList<Tab> moreTabList = new ArrayList<Tab>();
		int tabListSize = mTabsList.size();
		GlobalVariables.isMoreTabHasBadgeTabs = false;
		for (int k = 4; k < tabListSize; k++) {
			Tab tab = mTabsList.get(k);
			moreTabList.add(tab);

			if (tab.getType().equalsIgnoreCase("Notification")
					|| tab.getType().equalsIgnoreCase("Version")
					|| tab.getType().equalsIgnoreCase("Favorite")) {
				GlobalVariables.isMoreTabHasBadgeTabs = true;
			}

		}

		GlobalVariables.getInstance().setMoreTabList(moreTabList);
	}

	/**
	 * The favorite_badge_required preference mirrors whether the count is positive and is read for
	 * the More indicator; the count itself goes to updateBadge.
	 */
	public void setAndUpdateFavoriteBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateFavoriteBadges()");
		int favoriteCount = FileLoader.getFavoritesCount();
		ALCUtils.debugLog(LOGID, "favoriteCount : " + favoriteCount);
		if (favoriteCount > 0) {
			ALCUtils.setBooleanPreference("favorite_badge_required", true);

		} else {
			ALCUtils.setBooleanPreference("favorite_badge_required", false);
		}
		updateBadge(favoriteCount, "Favorite");
	}

	/**
	 * Shows the NEW_BADGE_TYPE marker while the preference is true and clears the badge with 0
	 * otherwise; the preference is cleared whenever the Notification tab is opened.
	 */
	private void setAndUpdateNotificationBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateNotificationBadges()");

		if (ALCUtils.getSharedPreference().getBoolean(
				"notification_badge_required", false)) {
			updateBadge(ALCSettings.NEW_BADGE_TYPE, "Notification");
		} else {
			updateBadge(0, "Notification");
		}
	}

	private void setAndUpdateVersionBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateVersionBadges()");
		if (ALCUtils.getSharedPreference().getBoolean(
				"version_badge_required", false)) {
			updateBadge(ALCSettings.NEW_BADGE_TYPE, "Version");
		} else {
			updateBadge(0, "Version");
		}
	}

	/**
	 * Sets the count on every Tab in the More list whose type matches ignoring case, then stores
	 * the list back in GlobalVariables.
	 */
	private void setBadgeInMoreTabList(int count, String moreTabType) {
		ArrayList<Tab> moreTabList = GlobalVariables.getInstance()
				.getMoreTabList();
		for (Tab tab : moreTabList) {
			if (tab.getType().equalsIgnoreCase(moreTabType)) {
				tab.setTabBadgeCount(count);
			}
		}
		GlobalVariables.getInstance().setMoreTabList(moreTabList);
	}

	/**
	 * left_sliding path: sets the count on matching Tab objects of the theme's tab list, then
	 * refreshes the left menu so it redraws the badges.
	 */
	private void updateTabListWithBadgeCount(int count, String tabType) {
		ArrayList<Tab> tabList = GlobalVariables.getInstance().getThemeInfo()
				.getTabsList();
		int tabSize = tabList.size();
		for (int p = 0; p < tabSize; p++) {
			Tab tab = tabList.get(p);
			if (tab.getType().equalsIgnoreCase(tabType)) {
				tab.setTabBadgeCount(count);
			}
		}
		GlobalVariables.getInstance().getThemeInfo().setTabsList(tabList);
		LeftMenuListFragment lisFrg = (LeftMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("left_menu");
		lisFrg.refreshMenu();
	}

	// Badge update
	public void updateBadge(int count, String tabType) {
		ALCUtils.debugLog(LOGID, "updateBadge() - Count: " + count + " | Type: "
				+ tabType);

		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {

			// With an empty tab list, or no tab of this type, there is no indicator to badge
			// (getTabPosition gives 0 for a missing type).
			if (mTabsList.size() > 0
					&& mTabsList.get(getTabPosition(tabType)).getType().equalsIgnoreCase(tabType)) {
				setBadgeToTab(count, tabType);
			}
			setBadgeInMoreTabList(count, tabType);
		} else if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {
			updateTabListWithBadgeCount(count, tabType);
		}

	}

	/**
	 * Tabs at index 5 or above badge the More indicator, which is the last TabWidget child; lower
	 * indices badge their own indicator.
	 */
	private void setBadgeToTab(int count, String tabType) {
		ALCUtils.debugLog(LOGID, "setBadgeToTab() : " + count + "/" + tabType);
		ALCUtils.debugLog(LOGID, "" + GlobalVariables.isMoreTabHasBadgeTabs);

		SharedPreferences sharedPref = ALCUtils.getSharedPreference();
		int moreTabPosition = getTabHost().getTabWidget().getChildCount() - 1;
		int index = getTabPosition(tabType);

		View tabIndicator;
		if (index > 4) {
			tabIndicator = getTabHost().getTabWidget().getChildTabViewAt(
					moreTabPosition);
			// Display Badge
			if (GlobalVariables.isMoreTabHasBadgeTabs) {
				if (!sharedPref.getBoolean("favorite_badge_required", false)
						&& !sharedPref.getBoolean(
								"notification_badge_required", false)
						&& !sharedPref.getBoolean("version_badge_required",
								false)) {
					((TextView) tabIndicator.findViewById(ALCUtils
							.getResourceId("id", "tab_badge")))
							.setVisibility(View.GONE);
				} else {
					((TextView) tabIndicator.findViewById(ALCUtils
							.getResourceId("id", "tab_badge"))).setText("N");

					((TextView) tabIndicator.findViewById(ALCUtils
							.getResourceId("id", "tab_badge")))
							.setVisibility(View.VISIBLE);
				}

			} else {
				((TextView) tabIndicator.findViewById(ALCUtils.getResourceId(
						"id", "tab_badge"))).setVisibility(View.GONE);
			}

		} else {
			tabIndicator = getTabHost().getTabWidget().getChildTabViewAt(index);

			// A count of 3 shows "3"; NEW_BADGE_TYPE is shown as "N"; the badge is visible only
			// when the count is above 0.
			String countStr = String.valueOf(count);
			if (count == ALCSettings.NEW_BADGE_TYPE) {
				countStr = "N";
			}

			if (count > 0) {
				((TextView) tabIndicator.findViewById(ALCUtils.getResourceId(
						"id", "tab_badge"))).setVisibility(View.VISIBLE);
				((TextView) tabIndicator.findViewById(ALCUtils.getResourceId(
						"id", "tab_badge"))).setText(countStr);
			} else {
				((TextView) tabIndicator.findViewById(ALCUtils.getResourceId(
						"id", "tab_badge"))).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Initialize Generic View Setups
	 */

	private void initTabViews() {
		// Rebuilds the tab bar from mTabsList with a fresh TabManager, restores or resets the
		// selected tab, and then refreshes all three badges.
		ALCUtils.debugLog(LOGID, "initTabViews()");

		// Saved for the same reason as in the left_sliding branch: selecting tab 0 in setupTabHost
		// can overwrite the current tab type and position.
		String preTabType = getCurrentTabType();
		int preTabPosition = getCurrentTabPosition();

		ALCUtils.debugLog(LOGID, "--preTabType: " + preTabType);
		ALCUtils.debugLog(LOGID, "--preTabPosition: " + preTabPosition);

		setupTabHost();

		removeAllTabs(); // remove all tabs
		mTabManager = new TabManager(this, getTabHost());

		isCurrentTabAvailable = false;

		// Records where the Favorite tab is, which is 0 when the theme has none.
		GlobalVariables.getInstance().setFavoriteTabPosition(
				getTabPosition("Favorite"));

		int numOfTabs = mTabsList.size();

		// With more than five tabs every theme tab is added, the More tab goes at index size, and
		// the overflow is hidden and listed; with six tabs, indicators 4 and 5 are hidden and More
		// sits at 6.
		if (numOfTabs > 5) {

			for (int i = 0; i < numOfTabs; i++) {
				// Initialize Each tab content dynamically from Theme Info -JSON
				// response
				Tab mTab = mTabsList.get(i);
				if (getCurrentTabType() != null
						&& getCurrentTabType().equalsIgnoreCase(mTab.getType())) {
					isCurrentTabAvailable = true;
				}
				setupTab(mTab);
			}

			setupTab(getMoreTabObj());
			hideMoreTabs();
			setMoreTabContentList();

		} else {

			for (int i = 0; i < numOfTabs; i++) {
				// Initialize Each tab content dynamically from Theme Info -JSON
				// response
				Tab mTab = mTabsList.get(i);
				if (getCurrentTabType() != null
						&& getCurrentTabType().equalsIgnoreCase(mTab.getType())) {
					isCurrentTabAvailable = true;
				}
				setupTab(mTab);
			}
		}

		getTabHost().setOnTabChangedListener(mTabManager);

		setCurrentTabPosition(preTabPosition);
		setCurrentTabType(preTabType);

		ALCUtils.debugLog(LOGID, "--CurrentTabPosition: "
				+ getCurrentTabPosition());
		ALCUtils.debugLog(LOGID, "--CurrentTypeType: " + getCurrentTabType());

		// Set Current Tab view
		if (getCurrentTabType().length() > 0 && isCurrentTabAvailable) {
			setCurrentTab(getCurrentTabType());
		} else {
			mTabManager.onTabChanged(getTabType(0));
			getTabHost().setCurrentTab(0);
		}

		// A remembered position past index 4 belongs to a hidden overflow tab, so the More
		// indicator is shown as selected instead.
		if (getCurrentTabPosition() > 4) {
			setMoreTabSelected();
		}

		// Favorite, Notification, Version Badges
		setAndUpdateFavoriteBadges();
		setAndUpdateNotificationBadges();
		setAndUpdateVersionBadges();

	}

	/**
	 * The tab tag is its type. If setCurrentTabByTag fires the listener a second time, TabManager
	 * finds mLastTab unchanged and skips the fragment swap, though menus and header are configured
	 * again.
	 */
	public void setCurrentTab(String tabType) {
		mTabManager.onTabChanged(tabType);
		getTabHost().setCurrentTabByTag(tabType);
	}

	// this method is used to toggle between More tab and other tabs selection
	public void toggleMoreTab(int visibleTab, int hideTab) {
		// Hides the indicator at hideTab, shows the one at visibleTab, relabels it "More" with the
		// overflow icon and selects it; onMoreClick passes the More index and the current tab.
		ALCUtils.debugLog(LOGID, "toggleMoreTab() " + visibleTab + " "
				+ hideTab);

		getTabHost().getTabWidget().getChildTabViewAt(hideTab)
				.setVisibility(View.GONE);
		getTabHost().getTabWidget().getChildTabViewAt(visibleTab)
				.setVisibility(View.VISIBLE);

		// Showing the Notification tab clears its badge preference and redraws the badge.
		if (getTabType(visibleTab).equalsIgnoreCase("Notification")) {
			// save it in preference
			ALCUtils.setBooleanPreference("notification_badge_required", false);
			((BelviNorTabActivity) mActivity).setAndUpdateNotificationBadges();

		}

		View tabIndicator = getTabHost().getTabWidget().getChildTabViewAt(
				visibleTab);

		((TextView) tabIndicator.findViewById(ALCUtils.getResourceId("id",
				"title"))).setText("More");

		((ImageView) tabIndicator.findViewById(ALCUtils.getResourceId("id",
				"icon"))).setImageDrawable(getResources().getDrawable(
				ALCUtils.getResourceId("drawable", "ic_tab_moreoverflow")));
		getTabHost().setCurrentTab(visibleTab);
	}

	/**
	 * The tab spec is tagged with the tab type, which is also the key in TabManager's map and the
	 * tag setCurrentTab selects by.
	 */
	private void setupTab(Tab tabObj) {
		ALCUtils.debugLog(LOGID, "setupTabContent() - Type: "
				+ tabObj.getType() + " | Name: " + tabObj.getTitle());

		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tabObj.getType());

		// Tab Indicator
		tabSpec.setIndicator(createAndGetTabView(tabObj.getTitle(),
				getTabIconName(tabObj), getTabImageURL(tabObj), tabObj));

		// Tab Content
		mTabManager.addTab(tabSpec, getTabInfo(tabObj));
	}

	/**
	 * A cached bitmap on the Tab is used first, otherwise ImageLoader fetches the URL under the
	 * icon file name; an empty URL, as for the More tab, gets the overflow icon.
	 */
	private View createAndGetTabView(String tabName, String tabImageName,
			String tabImageURL, Tab tabObj) {

		View tabView = LayoutInflater.from(this).inflate(
				ALCUtils.getResourceId("layout", "tab_indicator"), null);

		TextView tabTitle = tabView.findViewById(ALCUtils
				.getResourceId("id", "title"));
		ImageView tabImage = tabView.findViewById(ALCUtils
				.getResourceId("id", "icon"));

		tabTitle.setText(tabName); // Display Tab Name
		if (tabImageURL.length() > 0) {
			tabImage.setTag(tabImageName);
			Bitmap bitmap = tabObj.getTabBitmap();
			if (bitmap != null) {
				tabImage.setImageBitmap(tabObj.getTabBitmap());
			} else {
				getImageLoader().DisplayImage(tabImageURL, this, tabImage,
						tabImageName, new SimpleImageLoadingListener());
			}
		} else {
			// Display default image for More Tab
			tabImage.setImageResource(ALCUtils.getResourceId("drawable",
					"ic_tab_moreoverflow"));
		}

		return tabView;
	}

	/**
	 * Fragments of the old tabs stay in the FragmentManager; the next addTab finds them by tag and
	 * detaches them.
	 */
	private void removeAllTabs() {
		getTabHost().clearAllTabs();
		if (mTabManager != null) {
			mTabManager.mTabs.clear();
			mTabManager = null;
		}
	}

	/**
	 * A TabHost taken from a layout needs setup() before tabs can be added to it.
	 */
	private void setupTabHost() {
		ALCUtils.debugLog(LOGID, "setupTabHost()");
		getTabHost().setCurrentTab(0);
		getTabHost().invalidate();
		getTabHost().setup();
	}

	// Tab Manager
	private TabHost getTabHost() {
		if (mTabHost == null) {
			mTabHost = findViewById(android.R.id.tabhost);
		}
		return mTabHost;
	}

	/**
	 * Maps a tab type, ignoring case, to its fragment class. "Mobile Website" is matched with a
	 * contains, also ignoring case as the theme parser's type check does, so every variant shares
	 * one fragment and gets its full type in the bundle. Types not listed yield null.
	 */
	private TabInfo getTabInfo(Tab mTab) {
		TabInfo mTabInfo = null;
		if (mTab.getType().equalsIgnoreCase("Event")) {
			mTabInfo = new TabInfo(mTab.getType(), EventFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Menu")) {
			mTabInfo = new TabInfo(mTab.getType(), MenuFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Stamp")) {
			Bundle mBundle = getCommonBundle(mTab.getTitle());
			mBundle.putString(TAB_TYPE, "Stamp");
			mTabInfo = new TabInfo(mTab.getType(), PointsPagedFragment.class,
					mBundle);
		}

		else if (mTab.getType().equalsIgnoreCase("Coupon")) {
			Bundle mBundle = getCommonBundle(mTab.getTitle());
			mBundle.putString(TAB_TYPE, "Coupon");
			mTabInfo = new TabInfo(mTab.getType(), PointsPagedFragment.class,
					mBundle);
		} else if (mTab.getType().equalsIgnoreCase("About us")) {
			mTabInfo = new TabInfo(mTab.getType(), AboutUsFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Location")) {
			mTabInfo = new TabInfo(mTab.getType(), LocationFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Gallery")) {
			mTabInfo = new TabInfo(mTab.getType(),
					ImageGalleryFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Links")) {
			mTabInfo = new TabInfo(mTab.getType(), LinksFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("More")) {
			mTabInfo = new TabInfo(mTab.getType(), MoreFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("RSS")) {
			mTabInfo = new TabInfo(mTab.getType(), RSSFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Favorite")) {
			mTabInfo = new TabInfo(mTab.getType(), FavoriteFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Notification")) {
			mTabInfo = new TabInfo(mTab.getType(),
					NotificationHistoryFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Version")) {
			mTabInfo = new TabInfo(mTab.getType(), VersionFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().toLowerCase(Locale.ENGLISH).contains("mobile website")) {
			Bundle mBundle = getCommonBundle(mTab.getTitle());
			mBundle.putString(TAB_TYPE, mTab.getType());
			mTabInfo = new TabInfo(mTab.getType(), MobileWebpageFragment.class,
					mBundle);
		} else if (mTab.getType().equalsIgnoreCase("QR Scanner")) {
			mTabInfo = new TabInfo(mTab.getType(), QRScannerFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Wordpress")) {
			mTabInfo = new TabInfo(mTab.getType(),
					WPArticlesListFragment.class,
					getCommonBundle(mTab.getTitle()));
		} else if (mTab.getType().equalsIgnoreCase("Radio")) {
			mTabInfo = new TabInfo(mTab.getType(), RadioStreamFragment.class,
					getCommonBundle(mTab.getTitle()));
		}

		return mTabInfo;
	}

	/**
	 * Each tab gets its own bundle holding only its title under TAB_NAME.
	 */
	public Bundle getCommonBundle(String name) {
		Bundle bundle = new Bundle();
		bundle.putString(TAB_NAME, name);
		return bundle;
	}

	/**
	 * A "Menu" tab with image date "42" yields "Menu_tab_42.png"; spaces in the type are kept.
	 */
	public String getTabIconName(Tab mTab) {
		// type_tab_last-updated-timestamp.png
		return String.format("%s_tab_%s.png", mTab.getType(),
				mTab.getImageDate());
	}

	/**
	 * Large screens prefer the 2x URL and fall back to the normal one; other screens use only the
	 * normal URL. Null or empty URLs give an empty string.
	 */
	public static String getTabImageURL(Tab tabObj) {
		String tabImageURL = "";
		if (ALCUtils.isLargeScreen()) {
			if (tabObj.getImgUrl2x() != null
					&& tabObj.getImgUrl2x().length() != 0) {
				tabImageURL = tabObj.getImgUrl2x();
			} else if (tabObj.getImgUrl() != null
					&& tabObj.getImgUrl().length() != 0) {
				tabImageURL = tabObj.getImgUrl();
			}
		} else {
			if (tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0) {
				tabImageURL = tabObj.getImgUrl();
			}
		}
		return tabImageURL;
	}

	/**
	 * Every web view type except "webview_type_rss" (ignoring case) opens with the slide-up
	 * transition.
	 */
	public void startDetailWebViewActivity(String launchUrl, String webType) {
		Intent detailWebViewIntent = new Intent(this,
				DetailsWebViewActivity.class);
		detailWebViewIntent.putExtra("launch_url", launchUrl);
		detailWebViewIntent.putExtra("webview_type", webType);
		startActivity(detailWebViewIntent);
		if (!webType.equalsIgnoreCase("webview_type_rss")) {
			overridePendingTransition(ALCUtils.getResourceId("anim",
					"slide_in_up"),
					ALCUtils.getResourceId("anim", "slide_out_up"));
		}
	}

	public void startImagePagedActivity(int selectedImagePosition,
			int galleryType, String tabName) {
		Intent mImageViewIntent = new Intent(this, ImagePagedActivity.class);
		mImageViewIntent.putExtra("SELECTED_IMAGE", selectedImagePosition);
		mImageViewIntent.putExtra("gallery_extra", galleryType);
		mImageViewIntent.putExtra(TAB_NAME, tabName);
		startActivity(mImageViewIntent);
	}

	/**
	 * Returns the first index whose type matches ignoring case, and 0 when none does, the same
	 * value as the first tab.
	 */
	public int getTabPosition(String tabType) {
		int i;
		for (i = 0; i < mTabsList.size(); i++) {
			if (mTabsList.get(i).getType().equalsIgnoreCase(tabType)) {
				return i;
			}
		}
		return 0;
	}

	public boolean isWPTabFirst() {
		if (mTabsList.size() > 0
				&& mTabsList.get(0).getType().equalsIgnoreCase("Wordpress")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRSSTabFirst() {
		if (mTabsList.size() > 0
				&& mTabsList.get(0).getType().equalsIgnoreCase("RSS")) {
			return true;
		} else {
			return false;
		}
	}

	public void hideHeaderBar() {
		headerLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the tabs layout toggles the tab bar; other layouts ignore the call.
	 */
	public void showTabBar(boolean visibility) {

		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			if (visibility) {
				getTabHost().getTabWidget().setVisibility(View.VISIBLE);
			} else {
				getTabHost().getTabWidget().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stops the radio fragment if one exists under its tab tag, then finishes and opens the login
	 * screen; restaurant id and caches stay, unlike onSmallLoginClick.
	 */
	public void onLogOutClick() {
		if (getSupportFragmentManager().findFragmentByTag("Radio") != null) {
			RadioStreamFragment mRF = (RadioStreamFragment) getSupportFragmentManager()
					.findFragmentByTag("Radio");
			mRF.stopAllOnLogOut();
		}
		finish();
		startActivity(new Intent(getApplicationContext(), LoginActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * "BReload" makes the request ignore the cache, so a failure shows the error view again
	 * instead of cached content.
	 */
	public void onThemeReloadClick(View v) {
		setupThemeToView(THEME_LOADING_VIEW);
		requestToGetThemeInfoWithRestaurantID("BReload");
	}

	public void onAdminEmailClick(View v) {
		ShareContactUtils mShareUtils = new ShareContactUtils(mActivity);
		mShareUtils.openEmailView(admitEmailAcctId, "", "", "", "");
	}

	/**
	 * Clears the restaurant id, the whole image cache, the JSON cache and the global data before
	 * the login screen opens.
	 */
	public void onSmallLoginClick(View v) {
		GlobalVariables.getInstance().clearsRestaurantId();
		getImageLoader().clearCompleteCacheDirectory();
		FileLoader.clearJSONFileCache();
		GlobalVariables.getInstance().clearAllData();
		finish();
		startActivity(new Intent(getApplicationContext(), LoginActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Hides the More header button and brings back the More indicator in place of the overflow tab
	 * now shown.
	 */
	public void onMoreClick() {
		enableMoreHeaderButton(false);
		toggleMoreTab(getMoreTabPosition(), getTabHost().getCurrentTab());
	}

	/**
	 * HttpConnection Setup
	 */
	private HttpConnection getHttpConnection() {
		// One connection is created and reused; each request sets a new ThemeRequestHandler on it.
		if (null == mHttpConnection) {
			mHttpConnection = new HttpConnection(this);
		}

		return mHttpConnection;
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {

		if (mJsonResponseParseHandler == null)
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);

		return mJsonResponseParseHandler;
	}

	private ImageLoader getImageLoader() {

		if (mImageLoader == null)
			mImageLoader = new ImageLoader(this);

		return mImageLoader;
	}

	/**
	 * Reads the cache first so the handler can fall back to it. With restaurant id 17 the path
	 * appended to the API base is v2/theme.php?rid=17&api_ver=3.
	 */
	private void requestToGetThemeInfoWithRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID,
				"requestToGetThemeDetailsWithRestaurantID()" + requestType);

		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(CACHE_THEME_JSON);
		if (cacheResponse != null) {
			isCacheThemeJsonFileExits = true;
		} else {
			isCacheThemeJsonFileExits = false;
		}
		mRequestType = requestType;
		if (requestType.equalsIgnoreCase("Load")) {
			// do nothing
		} else if (requestType.equalsIgnoreCase("Reload")) {
			// do nothing
		} else if (requestType.equalsIgnoreCase("BReload")) {
			// With the flag off, a successful response goes through updateTheme as if no cache
			// existed, so no update dialog is shown.
			isCacheThemeJsonFileExits = false;
		}

		getHttpConnection().setHandler(new ThemeRequestHandler());
		getHttpConnection().get(
				String.format("%sv2/theme.php?rid=%s&api_ver=3",
						ALCSettings.getApiURL(), GlobalVariables.getInstance()
								.getRestaurantId()));
	}

	/**
	 * Copies theme values into static settings and starts a new tracker session. The version badge
	 * flag is true only when the server version is neither "0" nor equal to the installed version:
	 * "0" gives false, and "2.1" against an installed "2.0" gives true.
	 */
	private void updateAppContants(ThemeInfo themeInfo) {
		ALCSettings.GOOGLE_ANALYTICS_ID = themeInfo.getGoogleAnalyticsID();
		EasyTracker.getTracker().setContext(BelviNorTabActivity.this);
		EasyTracker.getTracker().startNewSession();

		ALCSettings.ALC_ANDROID_PLAY_URL = themeInfo.getGooglePlayUrl();
		ALCSettings.NEW_APP_VERSTION = themeInfo.getAndroidAppVersion();

		ALCSettings.FB_APP_ID = themeInfo.getFbAppId();
		ALCSettings.TWITTER_APP_ID = themeInfo.getTwitterAppId();
		if (!ALCSettings.NEW_APP_VERSTION.equalsIgnoreCase("0")) {
			if (!ALCSettings.NEW_APP_VERSTION
					.equalsIgnoreCase(ALCUtils
							.getCurrentApplicationVersion(getApplicationContext()))) {
				ALCUtils.debugLog(LOGID, "---ALC App new version available--");
				ALCUtils.setBooleanPreference("version_badge_required", true);
			} else {
				ALCUtils.setBooleanPreference("version_badge_required", false);
			}
		} else {
			ALCUtils.setBooleanPreference("version_badge_required", false);
		}
	}

	/**
	 * The date is in seconds since the epoch (hence the factor 1000). It counts as recent when at
	 * most 86400 seconds (24 hours) old, future dates included; an empty string gives false and a
	 * non-numeric one makes Long.valueOf throw.
	 */
	private boolean isReceivedNotificationWithIn24Hrs(String notificationDate) {
		boolean isRecent = false;

		if (notificationDate.length() > 0) {

			Date cDate = new Date();
			Date nDate = new Date(Long.valueOf(notificationDate) * 1000);
			long currentTimeSeconds = cDate.getTime() / 1000;
			long notificationTimeSeconds = nDate.getTime() / 1000;

			ALCUtils.debugLog(LOGID, "Notification Date: " + nDate.toString());
			ALCUtils.debugLog(LOGID, "Current Date: " + cDate.toString());

			ALCUtils.debugLog(LOGID, "notificationTime: "
					+ notificationTimeSeconds);
			ALCUtils.debugLog(LOGID, "currentTime: " + currentTimeSeconds);

			long differenceTime = currentTimeSeconds - notificationTimeSeconds;

			ALCUtils.debugLog(LOGID, "diff: " + differenceTime);

			if (differenceTime <= 86400) {
				isRecent = true;
			} else {
				isRecent = false;
			}
		}
		return isRecent;
	}

	/**
	 * Handles the reply to the theme request by its what code; only code 2 carries the response
	 * body in obj, and codes 1 and 3 differ only in the toast code.
	 */
	private class ThemeRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			// With a cache the cached theme is applied; otherwise a toast and the error view with
			// the server error string are shown.
			case 1: {
				if (isCacheThemeJsonFileExits) {
					loadCacheTheme("CACHE_NO_NETWRK");
				} else {
					AlertUtils.showToast(mActivity, 3);
					mErrorMessage = getResources().getString(
							ALCUtils.getResourceId("string", "server_connect_error"));
					setupThemeToView(THEME_ERROR_VIEW);
				}
				break;
			}

			case 2: {
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Theme:---\n" + serverResponse
						+ "\n---End---");

				// A null result means the body could not be parsed and leads to the cache or error
				// fallback further down.
				ThemeInfo serverThemeInfoObj = getJSONResponseParseHandler()
						.parseThemeInfoResponse(serverResponse);

				if (serverThemeInfoObj != null) {
					ALCUtils.debugLog(LOGID, "--- ThemeInfo Obj is not NULL---");
					// Theme Info Retrieved-Continue
					admitEmailAcctId = serverThemeInfoObj.getAccountEmail();
					accountState = serverThemeInfoObj.getAccoutState();
					
					// The demo app treats an expired account as active.
					if(ALCSettings.IS_DEMO_APP && accountState == 0)
					{
						accountState = 1;
						ALCUtils.debugLog(LOGID, "--- Bypassing the Acct Expiry for DEMO APP ---");
					}
					if (accountState == 1) {
						ALCUtils.debugLog(LOGID, "--- Paid Subscription ---");
						updateAppContants(serverThemeInfoObj);

						// Same API version and different theme version: apply the server theme,
						// flagging a notification badge when the last notification date changed.
						// Same theme version: rewrite the cache and re-apply it only for "Load".
						// Different API version: clear the cache and apply as if none existed.
						if (isCacheThemeJsonFileExits) {
							ALCUtils.debugLog(LOGID,
									"--- Cache JSON file exits---");
							ThemeInfo cacheThemeInfoObj = getJSONResponseParseHandler()
									.parseThemeInfoResponse(cacheResponse);
							if (cacheThemeInfoObj
									.getAPIVersion()
									.equalsIgnoreCase(
											serverThemeInfoObj.getAPIVersion())) {
								ALCUtils.debugLog(LOGID,
										"---APIVersions are same---");

								ALCUtils.debugLog(LOGID, cacheThemeInfoObj
										.getVersion() + "\n" + serverThemeInfoObj.getVersion());
								if (!cacheThemeInfoObj
										.getVersion()
										.equalsIgnoreCase(
												serverThemeInfoObj.getVersion())) {
									ALCUtils.debugLog(LOGID,
											"--- Both version's are not same ---");

									// New Notification available
									if (!cacheThemeInfoObj
											.getLastNotificationMssgReceivedDate()
											.equalsIgnoreCase(
													serverThemeInfoObj
															.getLastNotificationMssgReceivedDate())) {
										ALCUtils.debugLog(LOGID,
												"---New Notification is available---");
										ALCUtils.setBooleanPreference(
												"notification_badge_required",
												true);
									}
									
									updateTheme(serverResponse);
								} else {
									ALCUtils.debugLog(LOGID,
											"--- Both version's are same ---");
									FileLoader.cacheJSONResponseAsFile(serverResponse,
											CACHE_THEME_JSON);
									// On "Reload" the theme already on screen stays as it is; only
									// "Load" draws the cached copy.
									if (mRequestType.equalsIgnoreCase("Load")) {
										loadCacheTheme("CACHE");
									}
									
									// New version - Badge Updates
									setAndUpdateVersionBadges();
								}
							} else {
								ALCUtils.debugLog(LOGID,
										"---APIVersions are different---");
								ALCUtils.debugLog(LOGID,
										"---Clearing all JSON files---");
								FileLoader.clearJSONFileCache();
								isCacheThemeJsonFileExits = false;
								updateTheme(serverResponse);
							}
						} else {
							ALCUtils.debugLog(LOGID,
									"--- Cache JSON file doesn't exits---");

							// With no cache, a notification dated within 24 hours sets the badge
							// flag to false; older or empty dates leave it unchanged.
							if (isReceivedNotificationWithIn24Hrs(serverThemeInfoObj
									.getLastNotificationMssgReceivedDate())) {
								ALCUtils.setBooleanPreference(
										"notification_badge_required",
										false);
							}
							updateTheme(serverResponse);
						}
					} else if (serverThemeInfoObj.getAccoutState() == 0) {
						ALCUtils.debugLog(LOGID, "--- Account Expired ---");
						mErrorMessage = serverThemeInfoObj.getErrorMssg();
						setupThemeToView(THEME_ACCT_EXPIRE_VIEW);
					}

				} else {
					ALCUtils.debugLog(LOGID, "--- ThemeInfo Obj is NULL---");
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");
					// Parse failures fall back to the cache on "Load" or "Reload"; "BReload" or a
					// missing cache shows the error view.
					if (mRequestType.equalsIgnoreCase("Load")
							&& isCacheThemeJsonFileExits) {
						loadCacheTheme("ERROR_CACHE");
					} else if (mRequestType.equalsIgnoreCase("Reload")
							&& isCacheThemeJsonFileExits) {
						loadCacheTheme("ERROR_CACHE");
					} else {
						// showing Error message to user if cache file
						// is not available
						mErrorMessage = getResources()
								.getString(ALCUtils.getResourceId("string", "server_connect_error"));
						setupThemeToView(THEME_ERROR_VIEW);
					}
				}
				break;
			}

			case 3: {
				if (isCacheThemeJsonFileExits) {
					loadCacheTheme("CACHE_NO_NETWRK");
				} else {
					AlertUtils.showToast(mActivity, 2);
					mErrorMessage = getResources().getString(
							ALCUtils.getResourceId("string", "server_connect_error"));
					setupThemeToView(THEME_ERROR_VIEW);
				}
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Runs the listener only when one is set.
	 */
	private void notifyThemeUpdate() {
		if (themeUpdateListener != null)
			themeUpdateListener.onThemeUpdateListener();
	}

	public void setThemeUpdateListener(ThemeUpdateListener listener) {
		themeUpdateListener = listener;
	}

	/**
	 * Parses the cached JSON, stores it globally and picks a view. "CACHE" and "CACHE_NO_NETWRK"
	 * build under the loading frame and are revealed by the image handler (arg2 0 or 2);
	 * "ERROR_CACHE" is drawn at once. The images are then downloaded with type 2 for
	 * "CACHE_NO_NETWRK" and 0 otherwise.
	 */
	private void loadCacheTheme(String type) {
		ALCUtils.debugLog(LOGID, "---loadCacheTheme()---");
		mThemeInfo = getJSONResponseParseHandler().parseThemeInfoResponse(
				cacheResponse);
		GlobalVariables.getInstance().setThemeInfo(mThemeInfo);
		getJSONResponseParseHandler().updateThemeInfo();

		if (type.equalsIgnoreCase("CACHE")
				|| type.equalsIgnoreCase("CACHE_NO_NETWRK")) {
			setupThemeToView(THEME_UPDATE_VIEW_CACHE);
		} else if (type.equalsIgnoreCase("ERROR_CACHE")) {
			setupThemeToView(THEME_UPDATE_VIEW);
		}

		if (type.equalsIgnoreCase("CACHE_NO_NETWRK")) {
			downloadTabImages(mThemeInfo, 2);
		} else {
			downloadTabImages(mThemeInfo, 0);
		}
	}

	/**
	 * The server body is written to the cache before parsing, so the cache holds the new theme
	 * even while the view waits for all tab images (download type 1).
	 */
	private void updateTheme(String mServerResponse) {
		ALCUtils.debugLog(LOGID, "Update Theme()");
		// Cache and apply the latest theme
		FileLoader.cacheJSONResponseAsFile(mServerResponse, CACHE_THEME_JSON);
		mThemeInfo = getJSONResponseParseHandler().parseThemeInfoResponse(
				mServerResponse);

		GlobalVariables.getInstance().setThemeInfo(mThemeInfo);
		getJSONResponseParseHandler().updateThemeInfo();
		downloadTabImages(mThemeInfo, 1);
	}

	/**
	 * Starts one image service per tab with the tab's index, file name, URL and a Messenger back
	 * to the counting handler. With no tabs no reply would arrive, so the theme is applied at
	 * once.
	 */
	private void downloadTabImages(ThemeInfo mThemeInfo, int downloadType) {
		ALCUtils.debugLog(LOGID, "---downloadTabImages---: " + downloadType);

		ArrayList<Tab> tabList = mThemeInfo.getTabsList();
		int length = tabList.size();
		for (int i = 0; i < length; i++) {
			String tabName = (getTabIconName(tabList.get(i)));
			String tabImgUrl = getTabImageURL(tabList.get(i));

			Intent in = new Intent(BelviNorTabActivity.this,
					ThemeImageDownloader.class);
			in.putExtra("URL", tabImgUrl);
			in.putExtra("FILE_NAME", tabName);
			in.putExtra("POSITION", i);
			in.putExtra("DOWNLOAD_TYPE", downloadType);
			in.putExtra("EXTRA_MESSENGER", new Messenger(
					ThemeImageDownloaderHandler));
			BelviNorTabActivity.this.startService(in);
		}

		if (length == 0) {
			setupThemeToView(THEME_UPDATE_VIEW);
		}
	}

	/**
	 * A tab past index 3 shows the More header button; a missing type maps to index 0 and hides
	 * it.
	 */
	private void updateMoreHeaderButtonOnTabChange(String tabType) {
		if (getTabPosition(tabType) <= FOURTH_TAB_POSITION) {
			enableMoreHeaderButton(false);
		} else {
			enableMoreHeaderButton(true);
		}
	}

	/**
	 * In the tabs layout with more than five tabs and an overflow tab current, it compares that
	 * indicator's text with the tab type at the same index, ignoring case. When they differ it
	 * shows the More header button or calls onMoreClick; when they match, or in any other case, it
	 * can show the exit alert.
	 */
	private void updateMoreHeaderButtonOnBack(boolean showAlert,
			boolean showMoreBtn) {
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			if (mTabsList != null && mTabsList.size() > 5) {
				int pos = getTabHost().getCurrentTab();
				if (pos > FOURTH_TAB_POSITION) {

					View tabIndicator = getTabHost().getCurrentTabView();
					String currentTabName = ((TextView) tabIndicator
							.findViewById(ALCUtils.getResourceId("id", "title")))
							.getText().toString();
					String currentTabType = getTabType(pos);
					ALCUtils.debugLog(LOGID, "currentTabName: " + currentTabName);
					ALCUtils.debugLog(LOGID, "pos: " + pos);
					ALCUtils.debugLog(LOGID, "currentTabType: " + currentTabType);

					if (!currentTabName.equalsIgnoreCase(currentTabType)) {
						if (showMoreBtn) {
							enableMoreHeaderButton(true);
						} else {
							onMoreClick();
						}
					} else {
						if (showAlert) {
							displayApplicationExitAlert();
						}
					}
				} else {
					if (showAlert) {
						displayApplicationExitAlert();
					}
					enableMoreHeaderButton(false);
				}
			} else {
				if (showAlert) {
					displayApplicationExitAlert();
				}
			}
		} else {
			if (showAlert) {
				displayApplicationExitAlert();
			}
		}
	}

	/**
	 * Override Methods
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALCUtils.debugLog(LOGID, "onKeyDown()");
		// Platform versions below 5 do not call onBackPressed themselves, so the first back key
		// press is routed there.
		if ((Build.VERSION.SDK_INT < 5) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			onBackPressed();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		ALCUtils.debugLog(LOGID, "onBackPressed()");
		// When the pop empties the back stack, the tab content is resumed and the sliding menu,
		// left button and More button that pushDetailFragment disabled are restored. Deeper pops
		// only resume the fragment tagged with the current tab type.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackCount > 0) {
			super.onBackPressed();
			if (backStackCount == 1) {
				// RESET LEFT SLIDE MENU HEADER BUTTON Visibility
				getSupportFragmentManager().findFragmentByTag(getCurrentTabType())
						.onResume();

				configureSlidingMenu(getCurrentTabType());
				if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {
					enableLeftSlideMenuHeaderButton(true);
				}
				updateMoreHeaderButtonOnBack(false, true);
			} else {
				getSupportFragmentManager().findFragmentByTag(getCurrentTabType())
						.onResume();
			}
		} else {
			if (getCurrentLayoutType() != null) {
				// With no detail fragment open, back either returns to the More indicator or asks
				// whether to exit.
				updateMoreHeaderButtonOnBack(true, false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		// Restoring draws the saved theme at once and then reloads. A return from a detail view
		// clears the flag without a request; otherwise a first start sends "Load" and later
		// resumes send "Reload".
		if (!isRestoringPreviousState) {
			if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW) {
				if (mThemeInfo == null) {
					requestToGetThemeInfoWithRestaurantID("Load");
				} else {
					requestToGetThemeInfoWithRestaurantID("Reload");
				}
			} else {
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
			}
		} else {
			setupThemeToView(THEME_LOADING_VIEW);
			setupThemeToView(THEME_UPDATE_VIEW);
			requestToGetThemeInfoWithRestaurantID("Reload");
			isRestoringPreviousState = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");

		ALCUtils.debugLog(LOGID, "--+CurrentTabPosition: "
				+ getCurrentTabPosition());
		ALCUtils.debugLog(LOGID, "--+CurrentTabType: " + getCurrentTabType());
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
		// Only the gallery cache and the RSS and article image folders are cleared; header and tab
		// images stay cached.
		EasyTracker.getTracker().stopSession();
		GalleryImageLoader glImgLoader = new GalleryImageLoader(this);
		glImgLoader.clearCache();
		getImageLoader().clearCacheFromSpecifiedDirectory(ImageLoader.DIR_RSS);
		getImageLoader().clearCacheFromSpecifiedDirectory(
				ImageLoader.DIR_ARTICLES);

	}

	/**
	 * Display Alert Methods
	 */

	private void displayApplicationExitAlert() {
		// Ok finishes this activity and Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure, You want to exit from "
				+ ALCUtils.getApplicationName(mActivity) + " Application?");
		builder.setPositiveButton(
				ALCUtils.getResourceId("string", "button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						BelviNorTabActivity.this.finish();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Display Push Notification Alert
	 */
	private void displayPushNotificationAlert() {
		// Yes subscribes to push messages and No unsubscribes; both report the result in a toast.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BelviNorTabActivity.this);
		builder.setTitle(getString(ALCUtils.getResourceId("string", "push_title")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Do you want to enable Push messages?");
		builder.setPositiveButton(
				getResources().getString(
						ALCUtils.getResourceId("string", "yes")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						subscribePushNotification();
					}
				});
		builder.setNegativeButton(getResources().getString(
				ALCUtils.getResourceId("string", "no")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						unSubscribePushNotification();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Parse Push Notificaiton Methods */
	public void subscribePushNotification() {
		// Subscribes with LoginActivity as the activity opened from a push and sets it as the
		// default callback.
		ALCUtils.debugLog(LOGID, "subscribePushNotification()");
		PushService.subscribe(BelviNorTabActivity.this, "",
				LoginActivity.class);
		PushService.setDefaultPushCallback(BelviNorTabActivity.this,
				LoginActivity.class);
		AlertUtils.showToast(mActivity, "Push messages are enabled.");
	}

	public void unSubscribePushNotification() {
		ALCUtils.debugLog(LOGID, "unSubscribePushNotification()");
		PushService.setDefaultPushCallback(BelviNorTabActivity.this, null);
		PushService.unsubscribe(BelviNorTabActivity.this, "");
		AlertUtils.showToast(mActivity, "Push messages are disabled.");
	}

	/**
	 * True when the push service reports at least one subscription.
	 */
	public boolean isAppSubscribedToPushNotification() {
		Set<String> subs = PushService.getSubscriptions(this);
		ALCUtils.debugLog(LOGID, "Push Subscriptions: " + subs.size());
		return subs.size() > 0;
	}

	public void checkIsFirstRunAndShowAlert() {
		boolean isFirstRun;
		// The preference defaults to true and is set false right after the prompt is shown, before
		// the user answers, so the prompt appears at most once.
		isFirstRun = ALCUtils.getSharedPreference().getBoolean("first_run",
				true);
		if (isFirstRun) {
			FileLoader.deleteParseLegacyDiskObject(getApplicationContext(),
					"persistentCallbacks");
			
			PushService.setDefaultPushCallback(BelviNorTabActivity.this,
					null);
			// The demo app unsubscribes without asking; other builds ask the user.
			if (ALCSettings.IS_DEMO_APP) {
				PushService.unsubscribe(BelviNorTabActivity.this, "");
			} else {
				displayPushNotificationAlert();
			}
			ALCUtils.setBooleanPreference("first_run", false);
		}
	}

	private Tab getMoreTabObj() {
		// Empty image URLs make createAndGetTabView show the overflow icon, and the "More" type
		// maps to MoreFragment in getTabInfo.
		Tab moreTab = new Tab();
		moreTab.setTitle("More");
		moreTab.setType("More");
		moreTab.setImgUrl("");
		moreTab.setImgUrl2x("");
		return moreTab;
	}

	/**
	 * This class holds the per-tab data.
	 */

	static final class TabInfo {
		/**
		 * The tag is the tab type and doubles as the fragment tag; mFragment is found or created
		 * by the managers and then reused across switches.
		 */
		private String mTag;
		private Class<?> mClass;
		private Bundle mArgs;
		private Fragment mFragment;

		TabInfo(String tag, Class<?> _class, Bundle args) {
			mTag = tag;
			mClass = _class;
			mArgs = args;
		}
	}

	/**
	 * Associates fragments with the tabs of a TabHost and swaps them with
	 * fragment transactions when the selected tab changes.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		/**
		 * Keyed by tab spec tag and left package-visible so removeAllTabs can clear it.
		 */
		final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		/**
		 * The tab whose fragment is attached now; null before the first switch.
		 */
		TabInfo mLastTab = null;

		public TabManager(FragmentActivity activity, TabHost tabHost) {
			mActivity = activity;
			mTabHost = tabHost;
		}

		/**
		 * Tab content is a zero-size placeholder from TabFactory because the real content is a
		 * fragment in realtabcontent. A fragment with the same tag left from an earlier build or a
		 * restored state is detached, so only the selected tab's fragment stays attached.
		 */
		public void addTab(TabHost.TabSpec tabSpec, TabInfo info) {
			tabSpec.setContent(new TabFactory(mActivity));
			String tag = tabSpec.getTag();

			info.mFragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			if (info.mFragment != null && !info.mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.mFragment);
				// commitAllowingStateLoss lets the commit go through even after the state has been
				// saved, at the cost of this change not being kept in that state.
				ft.commitAllowingStateLoss();
			}

			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		/**
		 * Configures the menus and More header button, clears the notification badge, feeds the
		 * right menu for RSS or WordPress and tracks the page, and only then swaps fragments when
		 * the tab really changed.
		 */
		public void onTabChanged(String tabId) {
			ALCUtils.debugLog(LOGID, "onTabChanged(): " + tabId);
			((BelviNorTabActivity) mActivity).configureSlidingMenu(tabId);
			((BelviNorTabActivity) mActivity)
					.updateMoreHeaderButtonOnTabChange(tabId);

			if (tabId.equalsIgnoreCase("Notification")) {
				// save it in preference
				ALCUtils.setBooleanPreference("notification_badge_required",
						false);
				((BelviNorTabActivity) mActivity).setAndUpdateNotificationBadges();

			}

			if (tabId.equalsIgnoreCase("RSS")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuRssInfo();
			} else if (tabId.equalsIgnoreCase("Wordpress")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuWPInfo();
			}

			// An unknown tag gives null, so the previous fragment is detached, nothing is attached
			// and mLastTab becomes null.
			TabInfo newTab = mTabs.get(tabId);
			if (newTab != null && newTab.mArgs != null)
				GAUtils.trackPageView(newTab.mArgs.getString(TAB_NAME));

			if (mLastTab != newTab) {

				((BelviNorTabActivity) mActivity).resetHeaderButtons();
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				if (mLastTab != null) {
					if (mLastTab.mFragment != null) {
						ft.detach(mLastTab.mFragment);
					}
				}
				if (newTab != null) {
					if (newTab.mFragment == null) {
						newTab.mFragment = Fragment.instantiate(mActivity,
								newTab.mClass.getName(), newTab.mArgs);
						ft.add(ALCUtils.getResourceId("id", "realtabcontent"),
								newTab.mFragment, newTab.mTag);
					} else {
						ft.attach(newTab.mFragment);
					}
				}

				mLastTab = newTab;
				// The transaction runs now rather than later, so findFragmentByTag sees the new
				// fragment as soon as this method returns.
				ft.commitAllowingStateLoss();
				mActivity.getSupportFragmentManager()
						.executePendingTransactions();
			}
		}

		static class TabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public TabFactory(Context context) {
				mContext = context;
			}

			/**
			 * Returns an empty view with zero minimum size.
			 */
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}

	/**
	 * Performs the same fragment swap as TabManager for the left_sliding layout, driven by left
	 * menu selections instead of TabHost events.
	 */
	public static class SlideMenuManager {
		final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		TabInfo mLastTab = null;
		final FragmentActivity mActivity;

		public SlideMenuManager(FragmentActivity activity) {
			mActivity = activity;
		}

		/**
		 * Like TabManager.addTab without a TabHost: an existing fragment with this tag is reused
		 * after being detached, and the info is stored under its tag.
		 */
		public void addFragment(TabInfo info) {
			info.mFragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(info.mTag);
			if (info.mFragment != null && !info.mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.mFragment);
				ft.commitAllowingStateLoss();
			}
			mTabs.put(info.mTag, info);
		}

		/**
		 * Records the selected type and position, clears the notification badge, moves the left
		 * menu selection, feeds the right menu and configures the sliding menu, then swaps
		 * fragments when the tab changed.
		 */
		public void onSlideMenuSwitchContent(Tab tab) {
			((BelviNorTabActivity) mActivity).setCurrentTabType(tab.getType());
			((BelviNorTabActivity) mActivity)
					.setCurrentTabPosition(((BelviNorTabActivity) mActivity)
							.getTabPosition(tab.getType()));
			if (tab.getType().equalsIgnoreCase("Notification")) {
				// save it in preference
				ALCUtils.setBooleanPreference("notification_badge_required",
						false);
				((BelviNorTabActivity) mActivity).setAndUpdateNotificationBadges();

			}
			LeftMenuListFragment menuFrag = (LeftMenuListFragment) mActivity
					.getSupportFragmentManager().findFragmentByTag(
							"left_menu");
			menuFrag.setSelection(((BelviNorTabActivity) mActivity)
					.getCurrentTabType());

			if (tab.getType().equalsIgnoreCase("RSS")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuRssInfo();
			} else if (tab.getType().equalsIgnoreCase("Wordpress")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuWPInfo();
			}

			((BelviNorTabActivity) mActivity).configureSlidingMenu(tab.getType());

			TabInfo newTab = mTabs.get(tab.getType());
			if (newTab != null && newTab.mArgs != null)
				GAUtils.trackPageView(newTab.mArgs.getString(TAB_NAME));

			if (mLastTab != newTab) {
				((BelviNorTabActivity) mActivity).resetHeaderButtons();
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				if (mLastTab != null) {
					if (mLastTab.mFragment != null) {
						ft.detach(mLastTab.mFragment);
					}
				}
				if (newTab != null) {
					if (newTab.mFragment == null) {
						newTab.mFragment = Fragment.instantiate(mActivity,
								newTab.mClass.getName(), newTab.mArgs);
						ft.add(ALCUtils.getResourceId("id", "realtabcontent"),
								newTab.mFragment, newTab.mTag);
					} else {
						ft.attach(newTab.mFragment);
					}
				}

				mLastTab = newTab;
				ft.commitAllowingStateLoss();
				mActivity.getSupportFragmentManager()
						.executePendingTransactions();
			}
			// Closes the menu and shows the content 5 ms later on every switch, after the
			// transaction above has run.
			new Handler().postDelayed(new ShowContentRunnable(this), 5);

		}
	}

	/**
	 * Stores the display size in pixels in static settings.
	 */
	public void setScreenDimensions() {
		// Screen Height & Screen Width Info
		DisplayMetrics displaymetrics = new DisplayMetrics();
		BelviNorTabActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		ALCSettings.SCREEN_HEIGHT = displaymetrics.heightPixels;
		ALCSettings.SCREEN_WIDTH = displaymetrics.widthPixels;
	}

}
