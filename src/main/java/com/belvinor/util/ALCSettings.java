/*
 * Holds the app's shared configuration as static members: server addresses and URL builders,
 * preference and intent keys, HTML snippet templates for web views, tab and layout type names,
 * date patterns and theme values. The URL methods join a base server address to a String.format
 * template, filling in the device id from ALCUtils.getDeviceID and the default locale's language
 * code. The HTML and URL constants are format strings whose %s and %d slots callers fill in order,
 * with %% giving a literal percent sign. The non-final fields are plain mutable statics with
 * empty, zero or null defaults, so any code that reads them before they are assigned gets those
 * defaults.
 */
package com.belvinor.util;

import android.graphics.Typeface;

import java.util.Locale;

public class ALCSettings {

	public static String MENU_TEMP_HTML = "menu_temp.html";
	public static String ARTICLE_TEMP_HTML = "article_temp.html";
	public static final String EVENT_TEMP_HTML = "event_temp.html";
	/**
	 * Built once when the class loads, from getShareServerURL; the two %s slots take the
	 * restaurant id and then the event id, so rid 12 and eid 5 give share/event.php?rid=12&eid=5.
	 */
	public static String EVENT_SHARE_URL = getShareServerURL() + "share/event.php?rid=%s&eid=%s";
	public static String MENU_SHARE_URL = getShareServerURL() + "share/menu.php?rid=%s&mid=%s";

	// A "belvinor.server" system property (e.g. "http://127.0.0.1:8080/") goes in front of the API and
	// geocoding addresses, sending those requests to a local stand-in server; unset, they stay.
	public static String getApiURL() {
		// The property is read on every call, so setting it after class load still changes later
		// results; GEOCODING_URL reads it only once, at class load.
		String serverPrefix = System.getProperty("belvinor.server", "");

		return serverPrefix + "http://apis.menuapp.example/";
	}

	/**
	 * The cart and order builders use getMenuOrderServerURL and the share URLs use this method, so
	 * the two bases can be changed separately even though they currently match.
	 */
	public static String getShareServerURL() {
		return "https://cms.menuapp.example/";
	}

	public static String getMenuOrderServerURL() {
		return "https://cms.menuapp.example/";
	}

	/**
	 * Slots fill in order: base, device id, restaurant id, then the default locale's language, so
	 * restaurant 12 on an English device ends in rid=12&lang=en; values go in unencoded, so they
	 * must already be URL-safe.
	 */
	public static String getCartWebpageURL(String restaurantID) {
		return String.format("%smobile/order/show_cart.php?udid=%s&rid=%s&lang=%s", getMenuOrderServerURL(),
				ALCUtils.getDeviceID(), restaurantID, Locale.getDefault().getLanguage());
	}

	/**
	 * Unlike the cart URL, the device id comes after the restaurant and menu ids here, and the
	 * format arguments follow that order.
	 */
	public static String getOrderWebpageURL(String restaurantID, String menuID) {
		return String.format("%smobile/order/index.php?rid=%s&mid=%s&udid=%s&lang=%s", getMenuOrderServerURL(),
				restaurantID, menuID, ALCUtils.getDeviceID(), Locale.getDefault().getLanguage());
	}

	public static final String ALC_PREFS = "BelviNorPref";
	public static final String ALC_WEBSITE_URL = "http://www.menuapp.example";

	public static final String MIME_TYPE = "text/html";
	public static final String ENCODING_TYPE = "UTF-8";

	/**
	 * Being static final compile-time constants, these flags are inlined into the code that reads
	 * them, so changing one means recompiling those readers.
	 */
	public static final boolean IS_LIVE = true;
	public static final boolean DEBUG = false;
	public static final boolean GA_DEBUG = false;
	public static final String KEY_RESTAURANT_ID = "RestaurantID";
	public static final String KEY_USERNAME = "Username";
	public static final String KEY_IS_DEMO_APP = "is_DemoApp";
	public static final String KEY_PUSH_APP_ID = "push_AppId";
	public static final String KEY_PUSH_CLIENTKEY = "push_ClientKey";

	public static final String KEY_NOTIFICATION_BADGE = "notification_badge_required";
	public static final String KEY_VERSION_BADGE = "version_badge_required";
	public static final String KEY_FAVORITE_BADGE = "favorite_badge_required";

	public static final String LATEST_ARTICLE = "_LATEST_ARTICLES_";

	// WebView Template type
	public static final String EVENT_TEMPLATE = "event_detail_template";
	public static final String ARTICLE_TEMPLATE = "article_detail_template";
	public static final String MENU_TEMPLATE = "menu_detail_template";

	// Webview preloader img
	public static final String LOADING_ERROR_IMG_PATH = "file:///android_res/raw/loading_error.png";
	public static final String VIDEO_OVERLAY_BTN_IMG_PATH = "file:///android_res/raw/video_overlay_button_big.png";
	
	public static String ALC_WEB_LINK = "";

	/**
	 * String.format turns %% into a single %, so the image renders at width 100%; the one %s takes
	 * the image source.
	 */
	public static final String IMAGE_TAG = "<div class='imgBack'><img id='img01' src='%s' style='width:100%%; height:auto;'></div>";

	/**
	 * The first slot takes a CSS colour string and the second the title; an int colour such as
	 * TITLE_FONT_COLOR must be converted to a string first or it prints as a decimal number.
	 */
	public static final String TITLE_TAG = "<div style='text-align:center; font-family:titlefont; color:%s; font-size:20px;'>%s</div><br>";

	public static final String PRICE_TAG = "<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>%s</div>";
	/**
	 * Same markup as PRICE_TAG with NOW placed before the price.
	 */
	public static final String SPECIAL_PRICE_TAG = "<div style='text-align:center; font-family:titlefont; color:%s; font-weight:bold; font-size:17px;'>NOW %s</div>";
	public static final String PRICE_STRIKE_TAG = "<div style='text-align:center; font-family:bodyfont; color:%s; font-style:italic; text-decoration: line-through; font-size:14px;'>%s</div>";
	/**
	 * Slots take the old price, which is struck through, and then the new price shown in red.
	 */
	public static final String SHARE_SPECIAL_PRICE_TAG = "<strike>%s</strike> <font color='red'>NOW %s</font><br>";

	/**
	 * Identical markup to ARTICLE_DESCRIPTION_TAG: colour first, then the text.
	 */
	public static final String DESCRIPTION_TAG = "<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>";
	/**
	 * Slots take the link target and then the thumbnail image source.
	 */
	public static final String YOUTUBE_TAG = "<div class='play'><a href='%s'><img src='%s' style='width:100%%; height:auto;'></a></div>";
	public static final String CUSTOMISE_ORDER_TAG = "<br><a href='%s' data-role='button'>Add to Cart</a>";

	/**
	 * Bounds of the article description font size, 14 to 20; ARTICLE_DESCRIPTION_TAG itself fixes
	 * 14px, the minimum.
	 */
	public static final int MAX_ARTICLE_DESC_FONTSIZE = 20;
	public static final int MIN_ARTICLE_DESC_FONTSIZE = 14;

	public static final String ARTICLE_TITLE_TAG = "<div style='font-family:titlefont; color:%s; font-size:20px;'>%s</div>";
	public static final String ARTICLE_DATE_TAG = "<div style='font-family:Helvetica; font-size:10px; color:%s;'>%s</div>";
	public static final String ARTICLE_DESCRIPTION_TAG = "<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>";
	/**
	 * The %d slot needs an integer count; passing a String makes String.format throw
	 * IllegalFormatConversionException. The same holds for the comments tag below.
	 */
	public static final String ARTICLE_GALLERY_TAG = "<a href='%s' data-role='button' data-mini='true'>Gallery (%d)</a>";
	public static final String ARTICLE_COMMENTS_TAG = "<a href='%s' data-role='button' data-mini='true'>Comments (%d)</a>";

	public static final String CALENDAR_TAG = "<a href='%s' data-role='button' data-mini='true'>Add to Calender : %s</a><br>";
	/**
	 * The four slots take the referrer, the text, the url and the via name; each should be
	 * URL-encoded before formatting.
	 */
	public static final String TWITTER_SHARE_URL = "http://twitter.com/share?&count=none&original_referer=%s&text=%s&url=%s&via=%s";

	/**
	 * Three sections are separated by blank lines, and the first one is set at 12px.
	 */
	public static final String SHARE_EMAIL_BODY_TAG = "<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>";

	public static final String NEW_LINE = "\n";
	public static final String HTML_BREAK = "<br>";
	/**
	 * A literal value and not a format string: fed to String.format as the pattern, the lone %
	 * would be read as a conversion.
	 */
	public static final String HTML_PERCENTAGE_VALUE = "100%";

	public static final String MENU_SINGLE_TIER = "S";
	public static final String MENU_MULTI_TIER = "M";

	public static final String REQUEST_TYPE_BUTTON_RELOAD = "BReload";
	public static final String REQUEST_TYPE_RELOAD = "Reload";
	public static final String REQUEST_TYPE_LOAD = "Load";

	public static final String TAB_TYPE_RSS = "RSS";
	public static final String TAB_TYPE_RADIO = "Radio";
	public static final String TAB_TYPE_EVENTS = "Event";
	public static final String TAB_TYPE_ABOUTUS = "About us";
	public static final String TAB_TYPE_STAMPS = "Stamp";
	public static final String TAB_TYPE_MENUS = "Menu";
	public static final String TAB_TYPE_COUPONS = "Coupon";
	public static final String TAB_TYPE_SOCIAL = "Links";
	public static final String TAB_TYPE_LOCATION = "Location";
	public static final String TAB_TYPE_IMG_GALLERY = "Gallery";
	public static final String TAB_TYPE_MORE = "More";
	public static final String TAB_TYPE_FAVORITES = "Favorite";
	public static final String TAB_TYPE_NOTIFICATION = "Notification";
	public static final String TAB_TYPE_VERSION = "Version";
	public static final String TAB_TYPE_MOBILE_WEB = "Mobile Website";
	public static final String TAB_TYPE_QR_SCANNER = "QR Scanner";
	public static final String TAB_TYPE_WPPLUGIN = "Wordpress";

	/**
	 * Holds all 17 TAB_TYPE_* constants plus four numbered Mobile Website literals that have no
	 * constants, 21 entries in all, in an order that differs from the declarations; the array
	 * reference is final but its elements can still be replaced.
	 */
	public static final String[] TAB_TYPE_ARR = { TAB_TYPE_EVENTS,
		TAB_TYPE_MENUS,
		TAB_TYPE_STAMPS,
		TAB_TYPE_COUPONS, 
		TAB_TYPE_ABOUTUS,
		TAB_TYPE_LOCATION,
		TAB_TYPE_IMG_GALLERY,
		TAB_TYPE_SOCIAL,
		TAB_TYPE_MORE,
		TAB_TYPE_RSS,
		TAB_TYPE_FAVORITES,
		TAB_TYPE_NOTIFICATION,
		TAB_TYPE_VERSION,
		TAB_TYPE_MOBILE_WEB,
		"Mobile Website 2",
		"Mobile Website 3",
		"Mobile Website 4",
		"Mobile Website 5",
		TAB_TYPE_QR_SCANNER,
		TAB_TYPE_WPPLUGIN,
		TAB_TYPE_RADIO
	};

	public static final String LAYOUT_TYPE_TABS = "tabs";
	public static final String LAYOUT_TYPE_LEFT_SLIDING = "left_sliding";

	/**
	 * EEE and MMM read day and month names in the formatter's locale, so parsing depends on which
	 * locale is used.
	 */
	public static final String SERVER_DATE_TIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	/**
	 * The three patterns below differ in precision: seconds, minutes, and the day only.
	 */
	public static final String NOTIFICATION_SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String COUPON_EXPIRED_SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd";

	public static final String BADGE_N = "N";
	public static final int NEW_BADGE_TYPE = 2439;

	public static String ALC_ANDROID_PLAY_URL = "";
	/**
	 * LINK_MEDIA, LINK_MAILTO and LINK_TEL are bare scheme names without a colon, while the inapp
	 * entries are full addresses.
	 */
	public static final String LINK_MEDIA = "media";
	public static final String LINK_MAILTO = "mailto";
	public static final String LINK_TEL = "tel";
	public static final String LINK_COMMENTS = "inapp://comments";
	public static final String LINK_GALLERY = "inapp://gallery";
	public static final String LINK_CALENDAR = "inapp://openCalendar";
	public static final String LINK_CUSTOMISE_ORDER = "inapp://customiseOrder";

	public static final String POINTS_STAMPS_STATE = "points.stamps.state";
	public static final String POINTS_PROMOTIONS_STATE = "points.promotions.state";
	public static final String LOCATION_BRANCH_STATE = "location.branch.state";
	public static final String LOCATION_MAP_STATE = "location.map.state";
	
	// Intent EXTRAS
	public static final String ARTICLE_ID_EXTRA = "ARTICLE_ID_EXTRA";
	
	// GeoCoding
	public static final String GEOCODING_URL = System.getProperty("belvinor.server", "") + "http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=true";
	
	/**
	 * The four slots fill the start pair and then the destination pair, each joined by a comma;
	 * unlike GEOCODING_URL it gets no system-property prefix.
	 */
	public static final String GOOGLE_MAPS_URL = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s";

	/**
	 * Empty until assigned at runtime.
	 */
	public static String DEVICE_ID = "";

	// Refresh the theme data.
	public static boolean IS_THEME_UPDATED = false;

	public static boolean IS_DEMO_APP = false;

	public static String PARSE_PUSH_APPLICATION_ID = "";
	public static String PARSE_PUSH_CLIENT_KEY = "";

	public static String HEADER_ICON_URL = "";
	public static String HEADER_ICON_URL_2x = "";

	// Title Font
	public static String TITLE_FONT_FILE_NAME = "";
	public static float TITLE_FONT_SIZE = 18.0f;

	// Description Font
	public static String DESCRIPTION_FONT_FILE_NAME = "";
	public static float DESCRIPTION_FONT_SIZE = 13.0f;

	// Menu Category Font
	public static float MENU_CATEGORY_FONT_SIZE = 13.0f;

	// Common loading images
	public static String LOADING_THUMB_IMAGE = "";
	public static String LOADING_DETAIL_IMAGE = "";

	// Google Analytics
	public static String GOOGLE_ANALYTICS_ID = "";
	/**
	 * The page-view and event page-view templates are identical; the one below takes two values
	 * joined by " > ".
	 */
	public final static String GA_PAGEVIEW_TITLE = "/Android: %s";
	public final static String GA_EVENT_PAGEVIEW_TITLE = "/Android: %s";
	public final static String GA_EVENT_DPAGE_TITLE = "/Android: %s > %s";
	public static String GA_EVENT_BTNACTION = "/Android.btnAction";

	public static String NEW_APP_VERSTION = "";

	public static String FB_APP_ID = "";
	public static String TWITTER_APP_ID = "";

	/**
	 * Int colours default to 0 until assigned.
	 */
	public static int HEADER_BG_COLOR;

	public static int TITLE_FONT_COLOR;

	public static int DESCRIPTION_FONT_COLOR;

	/**
	 * Typeface fields stay null until assigned, so readers must handle null.
	 */
	public static Typeface DESCRIPTION_FONT_TYPEFACE;

	public static Typeface TITLE_FONT_TYPEFACE;

	public static Typeface TITLE_FONT_DEFAULT_TYPEFACE;

	public static Typeface HELVETICA_BOLD_FONT_TYPEFACE;

	public static int BG_COLOR;

	public static int MENU_CATEGORY_FONT_COLOR;

	public static Typeface MENU_CATEGORY_FONT_TYPEFACE;

	public static int MENU_CATEGORY_BG_COLOR;
	
	public static float CARD_TITLE_FONT_SIZE = 20.0f;
	public static float CARD_OFFER_FONT_SIZE = 14.0f;
	
	public static float BRANCH_TITLE_FONT_SIZE = 24.0f;

	/**
	 * GENERAL
	 */
	public static int SCREEN_WIDTH = 0;
	/**
	 * Both are 0 until assigned, so code that scales by the screen size must run after they are
	 * set.
	 */
	public static int SCREEN_HEIGHT = 0;
	
	/**
	 * Small size 30 by 30; default size 47 by 47.
	 */
	public static int SMALL_WIDTH = 30;
	public static int SMALL_HEIGHT = 30;
	
	public static int DEFAULT_WIDTH = 47;
	public static int DEFAULT_HEIGHT = 47;
	// END GENERAL
	
	
}
