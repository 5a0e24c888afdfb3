/*
 * Reads JSON text from server responses and from a bundled asset, and turns it into model objects
 * such as themes, menus, events, branches, stamps, promotions and galleries, or into values
 * written straight into the static fields of ALCSettings and the GlobalVariables singleton. Fields
 * are read with the opt readers, so a missing key becomes an empty string, zero or false instead
 * of an error, and each JSON null read as a string becomes the text "null". When the text does not
 * parse, most methods return null or a fixed fallback. Some calls depend on each other's order:
 * updateThemeInfo reads the ThemeInfo already held by GlobalVariables, and parseStampInfoResponse
 * and parseAndUpdateBranchStamps both work on the BranchInfo already stored there.
 */
package com.belvinor.parse;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.gps.CurrentLocationManager;
import com.belvinor.ui.LiveStreamActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.FontList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no state of their own apart from the static context, so any instance gives the
 * same parse results. Only the shared settings and singleton they write to carry state between
 * calls.
 */
public class JSONResponseParseHandler {

    /**
     * Static, so each construction replaces the context for every instance. The background thread
     * in setLoadingImage reads it when it runs, so it gets the context from the most recent
     * construction.
     */
    private static Context mContext;
    private final boolean DEBUG = false;
    private static String LOGID = "JSONResponseParseHandler";

    public JSONResponseParseHandler(Context context) {

        JSONResponseParseHandler.mContext = context;

    }

    /**
     * Versions are compared as exact strings. Two responses that both lack Version compare equal,
     * since each gives an empty string. A server text that is not a JSON object (an error page)
     * tells of no newer version, so it counts as the same and callers keep their cache; a cache text
     * that is not a JSON object matches no server version, so callers replace it.
     */
    public boolean isServerAndCacheVersionSame(String mServerResponse, String mCacheResponse) {

        boolean isVersionSame = false;

        String cacheVersion = getVersion(mCacheResponse);

        String serverVersion = getVersion(mServerResponse);

        // For example, a server text {"Version":"4"} against a cache text {"Version":"3"} gives
        // false. Both texts without Version give "" and "", which gives true.
        if (serverVersion == null || serverVersion.equals(cacheVersion)) {

            isVersionSame = true;

        }

        return isVersionSame;
    }

    /**
     * Returns null only when the text is not a JSON object. A missing key gives "", and a JSON
     * null gives the four-letter text "null", so callers comparing versions treat those as
     * ordinary version strings.
     */
    public String getVersion(String mResponse) {

        String version = null;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            version = jsonObj.optString("Version");

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return version;
    }

    /**
     * Decides between demo mode and a configured restaurant from the bundled asset
     * clientapp/RestaurantID.json. The demo flag is set first and is cleared only when the asset
     * holds a usable RestaurantID. Every failure path therefore leaves the app in demo mode.
     */
    public void validateRestaurantIDJsonExitsInLocal() {

        ALCSettings.IS_DEMO_APP = true;
        AssetManager assets = BelviNorApplication.getAppContext().getAssets();

        try {

            // AssetManager.open throws an IOException when the asset is absent, so a build without
            // the file reaches the catch below and stays in demo mode.
            InputStream mInputStream = assets.open("clientapp" + "/"
                    + "RestaurantID.json");

            if (mInputStream != null) {

                String jsonStr = FileLoader.convertInputStreamToString(mInputStream);

                if (userAuthenticationOnRestaurantID(jsonStr)) {

                    ALCSettings.IS_DEMO_APP = false;

                    // parseLoginResponse parses the same text a second time. It runs only after
                    // the id check, so push keys are never taken from an asset without a
                    // restaurant id.
                    parseLoginResponse(jsonStr);

                }

            } else {
                ALCSettings.IS_DEMO_APP = true;
            }

        } catch (IOException e) {
            ALCSettings.IS_DEMO_APP = true;
        }
    }

    /**
     * Rejects both a missing RestaurantID, which optString turns into "", and a JSON null, which
     * it turns into the text "null". Any other value, such as "42", is accepted, and text that is
     * not JSON returns false.
     */
    public boolean userAuthenticationOnRestaurantID(String mServerResponse) {

        try {
            JSONObject jsonObj = new JSONObject(mServerResponse);

            if ((jsonObj.optString("RestaurantID").compareTo("null") == 0)
                    || (jsonObj.optString("RestaurantID").length() == 0)) {

                return false;

            } else {
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the push application id, the push client key and the restaurant id into shared state.
     * Missing keys store "". When the text does not parse, nothing is written and the earlier
     * values stay in place.
     */
    public void parseLoginResponse(String mResponse) {

        try {
            JSONObject jsonObj = new JSONObject(mResponse);
            ALCSettings.PARSE_PUSH_APPLICATION_ID = jsonObj.optString("push_AppId").trim();
            ALCSettings.PARSE_PUSH_CLIENT_KEY = jsonObj.optString("push_ClientKey").trim();
            GlobalVariables.getInstance().setRestaurantId(jsonObj.optString("RestaurantID").trim());

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    /**
     * Returns "" both when the key is missing and when the text does not parse, so callers cannot
     * tell the two apart.
     */
    public String getLastNotificationReceivedDate(String mResponse) {

        String date = "";

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            date = jsonObj.optString("LastNotificationReceivedDate").trim();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return date;
    }

    /**
     * false covers a missing key, an unparsable text and an explicit false alike. The opt reader
     * also accepts the strings "true" and "false".
     */
    public boolean parseAndCheckIsAppInstalled(String mResponse) {

        boolean isSuccess = false;

        try {
            JSONObject jsonObj = new JSONObject(mResponse);


            isSuccess = jsonObj.optBoolean("success");


        } catch (JSONException e) {

            e.printStackTrace();

        }

        return isSuccess;
    }

    /**
     * Builds a ThemeInfo from the top-level theme fields, an optional SlidingMenuColors object and
     * a required Tabs array. Returns null on any JSONException, including when Tabs is absent.
     */
    public ThemeInfo parseThemeInfoResponse(String mResponse) {

        ThemeInfo mThemeInfo;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            ArrayList<Tab> mTabsList = new ArrayList<Tab>();

            mThemeInfo = new ThemeInfo();
            mThemeInfo.setAPIVersion(jsonObj.optString("API_Version").trim());
            mThemeInfo.setVersion(jsonObj.optString("Version").trim());
            mThemeInfo.setHeaderBGColor(jsonObj.optString("Header_BGColor").trim());
            mThemeInfo.setHeaderLogoIcon(jsonObj.optString("Header_LogoIcon").trim());
            mThemeInfo.setHeaderLogoIcon2x(jsonObj.optString("Header_LogoIcon@2x").trim());
            mThemeInfo.setHeaderLogoIcon2x(jsonObj.optString("Header_LogoIcon@2x").trim());
            mThemeInfo.setHeaderLogoIconDate(jsonObj.optString("Header_LogoIconDate").trim());
            mThemeInfo.setBgColor(jsonObj.optString("BGColor").trim());
            mThemeInfo.setTitleFont(jsonObj.optString("Title_Font").trim());
            mThemeInfo.setTitleFontColor(jsonObj.optString("Title_FontColor").trim());
            mThemeInfo.setBodyFontColor(jsonObj.optString("Body_FontColor").trim());
            mThemeInfo.setBodyFont(jsonObj.optString("Body_Font").trim());
            mThemeInfo.setMenuCategoryBGColor(jsonObj.optString("MenuCategory_BGColor").trim());
            mThemeInfo.setMenuCategoryFontColor(jsonObj.optString("MenuCategory_FontColor").trim());
            mThemeInfo.setMenuCategoryFont(jsonObj.optString("MenuCategory_Font").trim());
            mThemeInfo.setLoadingThumbImage(jsonObj.optString("loading_thumb_img").trim());
            mThemeInfo.setLoadingThumbImageDate(jsonObj.optString("loading_thumb_img_date").trim());
            mThemeInfo.setLoadingDetailImage(jsonObj.optString("loading_detail_img").trim());
            mThemeInfo.setLoadingDetailImageDate(jsonObj.optString("loading_detail_date").trim());
            // Unlike the fields around it, these two values are stored without trimming, so any
            // surrounding spaces from the server are kept.
            mThemeInfo.setAndroidAppVersion(jsonObj.optString("Android_version"));
            mThemeInfo.setLastNotificationMssgReceivedDate(jsonObj.optString("LastNotificationReceivedDate"));
            mThemeInfo.setGoogleAnalyticsID(jsonObj.optString("GoogleAnalyticsID").trim());
            mThemeInfo.setGooglePlayUrl(jsonObj.optString("Android_Store_Link").trim());
            mThemeInfo.setFbAppId(jsonObj.optString("FB_App_ID").trim());
            mThemeInfo.setTwitterAppId(jsonObj.optString("Twitter_App_ID").trim());
            mThemeInfo.setAlcWebLink(jsonObj.optString("ALC_Web_Link").trim());
            // optInt gives 0 when AccountState is missing or is not a number.
            mThemeInfo.setAccoutState(jsonObj.optInt("AccountState"));
            mThemeInfo.setAccountEmail(jsonObj.optString("AccountEmail").trim());
            mThemeInfo.setErrorMssg(jsonObj.optString("ErrMSG").trim());

            mThemeInfo.setLayout(jsonObj.optString("layout").trim());

            // Sliding menu colors
            JSONObject slideObj = jsonObj.optJSONObject("SlidingMenuColors");
            // Without SlidingMenuColors, the slide colour setters are never called, and those
            // fields keep whatever ThemeInfo starts with.
            if (slideObj != null) {
                mThemeInfo.setSlideCellBG(slideObj.optString("CellBG").trim());
                mThemeInfo.setSlideCellFont(slideObj.optString("CellFont").trim());
                mThemeInfo.setSlideCellLine(slideObj.optString("CellLine").trim());
                mThemeInfo.setSlideCellLineShadow(slideObj.optString("CellLineShadow").trim());
                mThemeInfo.setSlideCellSelected(slideObj.optString("CellSelected").trim());
                mThemeInfo.setSlideHeaderBG(slideObj.optString("HeaderBG").trim());
                mThemeInfo.setSlideHeaderFont(slideObj.optString("HeaderFont").trim());
                mThemeInfo.setSlideHeaderLine(slideObj.optString("HeaderLine").trim());
            }

            // getJSONArray throws when Tabs is missing or is not an array. That exception lands in
            // the catch below and makes the whole theme null. Each element is cast to JSONObject,
            // so every element must be an object.
            JSONArray jsonTabsArr = jsonObj.getJSONArray("Tabs");

            for (int i = 0; i < jsonTabsArr.length(); i++) {

                JSONObject jsonTabObj = (JSONObject) jsonTabsArr.get(i);

                // Tabs whose Type is not in the allowed list are dropped, and the rest keep their
                // server order. For example, types [a, x, b] with only a and b allowed give two
                // Tab objects.
                if (validateTabType(jsonTabObj.optString("Type").trim())) {

                    Tab mTabs = new Tab();

                    mTabs.setTitle(jsonTabObj.optString("Title").trim());

                    mTabs.setImgUrl(jsonTabObj.optString("ImageUrl").trim());
                    mTabs.setImgUrl2x(jsonTabObj.optString("ImageUrl@2x").trim());

                    mTabs.setType(jsonTabObj.optString("Type").trim());
                    mTabs.setImageDate(jsonTabObj.optString("ImageDate").trim());

                    mTabsList.add(mTabs);
                }
            }

            mThemeInfo.setTabsList(mTabsList);

            return mThemeInfo;

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;
    }

    // Making sure only valid Tab Types are parsed.
    private boolean validateTabType(String tabType) {

        // Linear, case-insensitive scan of ALCSettings.TAB_TYPE_ARR that stops at the first match.
        // For example, "News" matches an entry "news".
        boolean isValid = false;

        for (String type : ALCSettings.TAB_TYPE_ARR) {

            if (type.equalsIgnoreCase(tabType)) {

                isValid = true;
                break;

            }
        }

        return isValid;
    }

    // Copies the raw font resource to a temporary file and loads the typeface from it
    private Typeface getFontFromRes(int resource) {

        // Returns null when the resource id does not exist or when copying fails. The caller then
        // gets no typeface instead of an exception.
        InputStream is;

        try {
            is = BelviNorApplication.getAppContext().getResources().openRawResource(resource);

        } catch (Resources.NotFoundException e) {
            return null;
        }

        // Every call writes to this same file name, so calls must run one after another, as
        // updateThemeInfo makes them do. Each call deletes the file once the typeface has been
        // created.
        String outPath = BelviNorApplication.getAppContext().getCacheDir() + "/tmp.raw";

        try {
            byte[] buffer = new byte[is.available()];

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath));

            int l = 0;

            // Copies in chunks of the buffer's size until read returns zero or less. The stream is
            // read to its end whatever the first available() estimate was.
            while ((l = is.read(buffer)) > 0) {

                bos.write(buffer, 0, l);
            }

            bos.close();

            Typeface tf = Typeface.createFromFile(outPath);

            // clean up
            new File(outPath).delete();

            return tf;

        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Copies the ThemeInfo held by GlobalVariables into ALCSettings: colours, fonts, header image,
     * loading images and app links. The ThemeInfo must be present and its string fields must not
     * be null, because they are read with length(). Loading images are fetched on background
     * threads, so they may arrive after this method returns.
     */
    public void updateThemeInfo() {

        ThemeInfo themeInfoObj = GlobalVariables.getInstance().getThemeInfo();

        FontList appFontList = new FontList();

        // The two background colours change only when the theme supplies a value. An empty value
        // keeps whatever ALCSettings already held, for example the colours from setDefaultTheme.
        if (isValidStr(themeInfoObj.getBgColor()))
            ALCSettings.BG_COLOR = ALCUtils.getColorInt(themeInfoObj.getBgColor());

        if (isValidStr(themeInfoObj.getHeaderBGColor()))
            ALCSettings.HEADER_BG_COLOR = ALCUtils.getColorInt(themeInfoObj.getHeaderBGColor());

        // Both header URLs must be stored before getHeaderImageURL runs, because that method reads
        // these ALCSettings fields and not the ThemeInfo.
        ALCSettings.HEADER_ICON_URL = themeInfoObj.getHeaderLogoIcon();
        ALCSettings.HEADER_ICON_URL_2x = themeInfoObj.getHeaderLogoIcon2x();
        // The date is placed inside the file name. For example, a date value "v3" gives
        // "header_v3.png".
        GlobalVariables.getInstance().setHeaderImageName(String.format("header_%s.png", themeInfoObj.getHeaderLogoIconDate()));
        GlobalVariables.getInstance().setHeaderImageURL(getHeaderImageURL());


        // An empty title colour falls back to opaque black, written as ARGB "#FF000000".
        if (themeInfoObj.getTitleFontColor().length() != 0) {
            ALCSettings.TITLE_FONT_COLOR = ALCUtils.getColorInt(themeInfoObj.getTitleFontColor());
        } else {
            ALCSettings.TITLE_FONT_COLOR = ALCUtils.getColorInt("#FF000000");
        }
        // The same resource id serves twice: its entry name plus ".ttf" becomes the stored file
        // name, and the id is also loaded as a typeface. For example, an entry name "helvetica"
        // gives "helvetica.ttf".
        int fontResourceId = appFontList.getTTFFontFile(themeInfoObj.getTitleFont());
        ALCSettings.TITLE_FONT_FILE_NAME = BelviNorApplication.getAppContext().getResources()
                .getResourceEntryName(fontResourceId) + ".ttf";
        ALCSettings.TITLE_FONT_TYPEFACE = getFontFromRes(fontResourceId);
        // Loads two more typefaces, one for an empty font name and one for "Helvetica-Bold",
        // whatever the theme says.
        ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE = getFontFromRes(appFontList.getTTFFontFile(""));
        ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE = getFontFromRes(appFontList.getTTFFontFile("Helvetica-Bold"));

        // Same rule as the title colour: an empty body colour falls back to opaque black.
        if (themeInfoObj.getBodyFontColor().length() != 0) {
            ALCSettings.DESCRIPTION_FONT_COLOR = ALCUtils.getColorInt(themeInfoObj.getBodyFontColor());
        } else {
            ALCSettings.DESCRIPTION_FONT_COLOR = ALCUtils.getColorInt("#FF000000");
        }
        int bodyFontResourceId = appFontList.getTTFFontFile(themeInfoObj.getBodyFont());
        ALCSettings.DESCRIPTION_FONT_FILE_NAME = BelviNorApplication.getAppContext().getResources()
                .getResourceEntryName(bodyFontResourceId) + ".ttf";
        ALCSettings.DESCRIPTION_FONT_TYPEFACE = getFontFromRes(bodyFontResourceId);

        // The menu category colours are converted without an empty-value check, unlike the colours
        // above.
        ALCSettings.MENU_CATEGORY_BG_COLOR = ALCUtils.getColorInt(themeInfoObj.getMenuCategoryBGColor());
        ALCSettings.MENU_CATEGORY_FONT_COLOR = ALCUtils.getColorInt(themeInfoObj.getMenuCategoryFontColor());
        ALCSettings.MENU_CATEGORY_FONT_TYPEFACE = getFontFromRes(appFontList.getTTFFontFile(
                themeInfoObj.getMenuCategoryFont()));

        // The thumbnail name contains "thumb" and the detail name contains "detail".
        // setLoadingImage chooses its branch from these words, so renaming these patterns changes
        // where each image is stored. For example, a thumbnail date "7" gives
        // "loading_thumb_7.png".
        String loadingThumbImgName = String.format("loading_thumb_%s.png", themeInfoObj.getLoadingThumbImageDate());
        String loadingDetailImgName = String.format("loading_detail_%s.gif", themeInfoObj.getLoadingDetailImageDate());

        setLoadingImage(themeInfoObj.getLoadingThumbImage(), loadingThumbImgName);
        setLoadingImage(themeInfoObj.getLoadingDetailImage(), loadingDetailImgName);

        // These values are copied as they are, including empty strings when the theme lacked the
        // keys.
        ALCSettings.NEW_APP_VERSTION = themeInfoObj.getAndroidAppVersion();

        ALCSettings.GOOGLE_ANALYTICS_ID = themeInfoObj.getGoogleAnalyticsID();
        ALCSettings.ALC_ANDROID_PLAY_URL = themeInfoObj.getGooglePlayUrl();

        ALCSettings.FB_APP_ID = themeInfoObj.getFbAppId();
        ALCSettings.TWITTER_APP_ID = themeInfoObj.getTwitterAppId();
        ALCSettings.ALC_WEB_LINK = themeInfoObj.getAlcWebLink();
    }

    /**
     * On a large screen the 2x URL wins, then the plain URL. On other screens only the plain URL
     * is used. For example, a small screen with only a 2x URL gets "", and a large screen with an
     * empty 2x URL and a plain URL "a.png" gets "a.png".
     */
    private String getHeaderImageURL() {
        String headerImageURL = "";

        if (ALCUtils.isLargeScreen()) {

            if (ALCSettings.HEADER_ICON_URL_2x.length() != 0) {
                headerImageURL = ALCSettings.HEADER_ICON_URL_2x;
            } else if (ALCSettings.HEADER_ICON_URL.length() != 0) {
                headerImageURL = ALCSettings.HEADER_ICON_URL;
            }
        } else {
            if (ALCSettings.HEADER_ICON_URL.length() != 0) {
                headerImageURL = ALCSettings.HEADER_ICON_URL;
            }
        }
        return headerImageURL;
    }

    /**
     * Throws NullPointerException for a null argument, so callers pass strings from optString,
     * which are never null.
     */
    private boolean isValidStr(String str) {

        if (str.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Treats a theme as usable only when both background colours are non-empty and every tab has a
     * Title. A JSON null colour reads as "null" and passes. The check covers all tabs, including
     * those parseThemeInfoResponse would later drop for their Type.
     */
    public boolean isThemeAvailable(String mResponse) {

        boolean isThemeAvailable = true;

        try {
            JSONObject jsonObj = new JSONObject(mResponse);

            if (jsonObj.optString("Header_BGColor").length() == 0) {

                return false;
            } else if (jsonObj.optString("BGColor").length() == 0) {

                return false;
            }

            // A missing Tabs array throws here and the method returns false. An empty array passes
            // and the result is true.
            JSONArray jsonTabsArr = jsonObj.getJSONArray("Tabs");

            // The loop does not stop at the first untitled tab, but the result is the same: one
            // empty Title is enough to make the theme unavailable.
            for (int i = 0; i < jsonTabsArr.length(); i++) {

                if (((JSONObject) jsonTabsArr.get(i)).optString("Title").length() == 0) {

                    isThemeAvailable = false;
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
            return false;
        }

        return isThemeAvailable;
    }

    /**
     * Events must be an array of objects, and every entry is kept in server order. A missing
     * Events key or unparsable text returns null. Version is stored untrimmed.
     */
    public EventInfo parseEventResponse(String mResponse) {

        EventInfo mEventInfo;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            ArrayList<Event> mEventList = new ArrayList<Event>();

            mEventInfo = new EventInfo();

            mEventInfo.setVersion(jsonObj.optString("Version"));

            JSONArray jsonEventsArr = jsonObj.getJSONArray("Events");

            for (int i = 0; i < jsonEventsArr.length(); i++) {

                JSONObject jsonEventObj = (JSONObject) jsonEventsArr.get(i);

                Event mEvents = new Event();

                mEvents.setTitle(jsonEventObj.optString("Title").trim());
                mEvents.setNewsID(jsonEventObj.optString("NewsID").trim());
                mEvents.setDescription(jsonEventObj.optString("Description").trim());
                mEvents.setSynopsis(jsonEventObj.optString("Synopsis").trim());
                mEvents.setOriginalImageURL(jsonEventObj.optString("OriginalImageURL").trim());
                mEvents.setThumbnailImageURL(jsonEventObj.optString("thumbnailImageURL").trim());
                mEvents.setUpdatedDate(jsonEventObj.optString("UpdatedDate").trim());
                mEvents.setShareURL(jsonEventObj.optString("ShareURL").trim());
                mEvents.setMediaURL(jsonEventObj.optString("MediaURL").trim());
                mEvents.setImageDate(jsonEventObj.optString("ImageDate").trim());
                mEvents.setStartDate(jsonEventObj.optString("startDate").trim());
                mEvents.setEventDateTime(jsonEventObj.optString("eventDateTime").trim());

                mEventList.add(mEvents);

            }

            mEventInfo.setEventsList(mEventList);

            return mEventInfo;

        } catch (JSONException e) {

            e.printStackTrace();
            return null;

        }
    }

    /**
     * Fills the given Event in place and returns that same object. Title and NewsID are not
     * touched. When parsing fails, only the validParse flag changes and the earlier fields stay,
     * so callers must check that flag.
     */
    public Event parseEventDetail(String mResponse, Event event) {

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            event.setDescription(jsonObj.optString("Description").trim());
            event.setOriginalImageURL(jsonObj.optString("OriginalImageURL").trim());
            event.setThumbnailImageURL(jsonObj.optString("thumbnailImageURL").trim());

            event.setEventDateTime(jsonObj.optString("eventDateTime").trim());
            event.setMediaURL(jsonObj.optString("MediaURL").trim());

            event.setValidParse(true);

        } catch (JSONException e) {

            e.printStackTrace();
            event.setValidParse(false);

        }

        return event;
    }

    /**
     * CategoryType chooses the layout, without regard to case: "S" gives single tier and "M" gives
     * multi tier. Any other value still returns a MenuInfo, but with a null menu list. A
     * JSONException thrown inside either sub-parser also reaches this catch and returns null.
     */
    public MenuInfo parseMenuResponse(String mResponse) {

        MenuInfo mMenuInfo;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            List<MultiTierMenu> mMultiTierMenuList = null;

            mMenuInfo = new MenuInfo();
            mMenuInfo.setApiVersion(jsonObj.optString("API_Version").trim());
            mMenuInfo.setVersion(jsonObj.optString("Version").trim());
            mMenuInfo.setCategoryType(jsonObj.optString("CategoryType").trim());
            mMenuInfo.setUsingCart(jsonObj.optBoolean("usingCart"));

            if (mMenuInfo.getCategoryType().equalsIgnoreCase("S")) {

                mMultiTierMenuList = parseSingleTierMenu(jsonObj);

            } else if (mMenuInfo.getCategoryType().equalsIgnoreCase("M")) {

                mMultiTierMenuList = parseMultiTierMenu(jsonObj);

            }

            mMenuInfo.setMultiTierMenuList(mMultiTierMenuList);

        } catch (JSONException e) {

            e.printStackTrace();

            return null;
        }

        return mMenuInfo;
    }

    /**
     * Builds one flat list: all categories first, then all top-level submenus, with no link
     * between them. For example, 2 categories and 3 submenus give 5 entries, with the categories
     * at positions 0 to 1 and the submenus at 2 to 4.
     */
    private List<MultiTierMenu> parseMultiTierMenu(JSONObject jsonObj) throws JSONException {

        List<MultiTierMenu> mMultiTierList = new ArrayList<MultiTierMenu>();

        // Step 1 : Parse Menu Categories
        JSONArray jsonMenuCategoryArr = jsonObj.optJSONArray("Categories");
        if (jsonMenuCategoryArr != null) {

            int categorySize = jsonMenuCategoryArr.length();
            if (categorySize > 0) {

                for (int i = 0; i < categorySize; i++) {

                    JSONObject jsonMenuCategoryObj = (JSONObject) jsonMenuCategoryArr.get(i);

                    mMultiTierList.add(parseMenuCategoryItem(jsonMenuCategoryObj));
                }
            }
        }

        // Step 2 : Parse Sub Menu (may be absent)
        JSONArray jsonSubMenuArr = jsonObj.optJSONArray("submenus");

        // An absent submenus array counts as size 0, so a menu with categories only still parses.
        int subMenuSize = jsonSubMenuArr != null ? jsonSubMenuArr.length() : 0;
        if (subMenuSize > 0) {

            for (int j = 0; j < subMenuSize; j++) {

                JSONObject jsonSubMenuObj = (JSONObject) jsonSubMenuArr.get(j);

                // The empty title means parseSubMenuItem never sets a category title on these
                // items.
                mMultiTierList.add(parseSubMenuItem(jsonSubMenuObj, ""));
            }

        }

        return mMultiTierList;
    }

    /**
     * Emits no category entries. Each submenu is instead tagged with the title of the category it
     * came from. An empty category contributes one hidden placeholder, so every category index
     * appears in the list at least once.
     */
    private List<MultiTierMenu> parseSingleTierMenu(JSONObject jsonObj) throws JSONException {

        // Step 1 : Parse Menu Categories
        JSONArray jsonMenuCategoryArr = jsonObj.optJSONArray("Categories");

        List<MultiTierMenu> mMultiTierList = new ArrayList<MultiTierMenu>();

        if (jsonMenuCategoryArr != null) {

            int categorySize = jsonMenuCategoryArr.length();
            if (categorySize > 0) {

                for (int i = 0; i < categorySize; i++) {

                    JSONObject jsonMenuCategoryObj = (JSONObject) jsonMenuCategoryArr.get(i);

                    // Add Sub Menu under Menu Category
                    JSONArray jsonSubMenuArr = jsonMenuCategoryObj.optJSONArray("subMenu");

                    int subMenuSize = jsonSubMenuArr != null ? jsonSubMenuArr.length() : 0;
                    // The category's index is appended so that repeated titles stay distinct. For
                    // example, "Drinks" at index 0 gives "Drinks_0" and at index 2 gives
                    // "Drinks_2". An untitled category at index 1 gives "_1".
                    String categoryTitle = jsonMenuCategoryObj.optString("title").trim() + "_" + i;

                    if (subMenuSize > 0) {

                        for (int j = 0; j < subMenuSize; j++) {

                            JSONObject jsonSubMenuObj = (JSONObject) jsonSubMenuArr.get(j);

                            mMultiTierList.add(parseSubMenuItem(jsonSubMenuObj, categoryTitle));
                        }

                    } else {

                        // Empty category: add a hidden placeholder carrying the category title
                        SubMenu subMenu = parseSubMenuItem(new JSONObject(), categoryTitle);
                        subMenu.setIsVisibleMenu(false);

                        mMultiTierList.add(subMenu);

                    }

                }
            }
        }

        return mMultiTierList;
    }

    /**
     * Uses opt readers only, so it never throws. Missing fields become "".
     */
    private MenuCategory parseMenuCategoryItem(JSONObject jsonCatObj) {

        MenuCategory menuCategory = new MenuCategory();

        menuCategory.setCategoryId(jsonCatObj.optString("CategoryId").trim());
        menuCategory.setTitle(jsonCatObj.optString("title").trim());
        menuCategory.setImageDate(jsonCatObj.optString("ImageDate").trim());
        menuCategory.setOriginalImageURL(jsonCatObj.optString("OriginalImageURL").trim());
        menuCategory.setThumbnailImageURL(jsonCatObj.optString("thumbnailImageURL").trim());

        return menuCategory;
    }

    /**
     * Fills the given SubMenu in place, overwriting its title and other fields. inStock becomes
     * false when missing. When parsing fails, only validParse is set to false, and callers read
     * that flag to tell success from failure.
     */
    public void parseMenuDetail(String mResponse, SubMenu subMenu) {

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            subMenu.setTitle(jsonObj.optString("title").trim());
            subMenu.setPrice(jsonObj.optString("Price").trim());
            subMenu.setSpecialPrice(jsonObj.optString("SpecialPrice").trim());
            subMenu.setDescription(jsonObj.optString("description").trim());
            subMenu.setOriginalImageURL(jsonObj.optString("OriginalImageURL").trim());
            subMenu.setImageDate(jsonObj.optString("ImageDate").trim());
            subMenu.setUpdatedDate(jsonObj.optString("UpdatedDate").trim());
            subMenu.setMediaURL(jsonObj.optString("MediaURL").trim());
            subMenu.setShareURL(jsonObj.optString("ShareURL").trim());
            subMenu.setInStock(jsonObj.optBoolean("inStock"));

            subMenu.setValidParse(true);

        } catch (JSONException e) {

            e.printStackTrace();
            subMenu.setValidParse(false);

        }
    }

    /**
     * Builds a SubMenu from list-level fields only. An empty object gives an item whose fields are
     * all "", which is how the single-tier placeholder is made.
     */
    private SubMenu parseSubMenuItem(JSONObject jsonSubMenuObj, String cTitle) {

        SubMenu subMenu = new SubMenu();

        subMenu.setMenuID(jsonSubMenuObj.optString("MenuID").trim());
        subMenu.setTitle(jsonSubMenuObj.optString("title").trim());
        subMenu.setPrice(jsonSubMenuObj.optString("Price").trim());
        subMenu.setSpecialPrice(jsonSubMenuObj.optString("SpecialPrice").trim());
        subMenu.setSynopsis(jsonSubMenuObj.optString("Synopsis").trim());
        subMenu.setThumbnailImageURL(jsonSubMenuObj.optString("thumbnailImageURL").trim());
        subMenu.setImageDate(jsonSubMenuObj.optString("ImageDate").trim());
        subMenu.setUpdatedDate(jsonSubMenuObj.optString("UpdatedDate").trim());
        subMenu.setMediaURL(jsonSubMenuObj.optString("MediaURL").trim());
        subMenu.setShareURL(jsonSubMenuObj.optString("ShareURL").trim());

        // An empty title leaves the category title unset, so multi-tier items and tagged
        // single-tier items can be told apart by this field.
        if (cTitle.length() > 0)
            subMenu.setCategoryTitle(cTitle);

        return subMenu;
    }

    /**
     * Values are stored untrimmed. Returns null when the text does not parse.
     */
    public AboutUs parseAboutResponse(String mResponse) {

        AboutUs mAboutUs;

        try {

            // URL Parsing
            JSONObject jsonObj = new JSONObject(mResponse);

            mAboutUs = new AboutUs();
            mAboutUs.setAPI_Version(jsonObj.optString("API_Version"));
            mAboutUs.setVersion(jsonObj.optString("Version"));
            mAboutUs.setAboutURL(jsonObj.optString("URL"));

        } catch (JSONException e) {

            e.printStackTrace();
            return null;

        }

        return mAboutUs;
    }

    /**
     * Branches is required, and each entry becomes a Restaurant whose distance from the device is
     * worked out while parsing. Returns null when Branches is missing or any entry is not an
     * object.
     */
    public RestaurantDetail parseRestaurantContactResponse(String mResponse) {

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            RestaurantDetail mRestaurantDetail = new RestaurantDetail();
            mRestaurantDetail.setVersion(jsonObj.optString("Version"));
            mRestaurantDetail.setDistanceUnit(jsonObj.optString("DistanceUnit"));

            // Parse Restaurant Details
            JSONArray jsonRestaurantArr = jsonObj.getJSONArray("Branches");

            ArrayList<Restaurant> mRestaurantList = new ArrayList<Restaurant>();

            int arrayLength = jsonRestaurantArr.length();

            for (int i = 0; i < arrayLength; i++) {

                JSONObject jsonRestaurantObj = jsonRestaurantArr.getJSONObject(i);

                Restaurant mRestaurant = new Restaurant();
                mRestaurant.setBranchName(jsonRestaurantObj.optString("BranchName").trim());
                mRestaurant.setAddress(jsonRestaurantObj.optString("Address").trim());
                mRestaurant.setEmail(jsonRestaurantObj.optString("Email").trim());
                mRestaurant.setHours(jsonRestaurantObj.optString("Hours").trim());
                // optDouble gives NaN when a coordinate is missing, and that NaN is then passed on
                // to the distance calculation.
                mRestaurant.setLatitude(jsonRestaurantObj.optDouble("Latitude"));
                mRestaurant.setLongitude(jsonRestaurantObj.optDouble("Longitude"));
                mRestaurant.setMobile(jsonRestaurantObj.optString("Mobile").trim());
                mRestaurant.setPhone(jsonRestaurantObj.optString("Phone").trim());

                // The distance reflects the best location known at parse time. It is not
                // recalculated when the device moves.
                mRestaurant.setDistance(getDistanceInMeters(mRestaurant.getLatitude(),
                        mRestaurant.getLongitude()));

                mRestaurantList.add(mRestaurant);

            }

            mRestaurantDetail.setRestaurantList(mRestaurantList);

            return mRestaurantDetail;

        } catch (JSONException e) {

            e.printStackTrace();
            return null;

        }
    }

    /**
     * Returns metres as given by Location.distanceTo, widened to double. When no location is known
     * the result is 0, the same value as a branch at the device's own position.
     */
    private double getDistanceInMeters(double lat, double lon) {

        Location restLoc = new Location("");
        restLoc.setLatitude(lat);
        restLoc.setLongitude(lon);

        double distanceInMeters = 0;

        if (CurrentLocationManager.getBestLocation() != null)
            distanceInMeters = CurrentLocationManager.getBestLocation().distanceTo(restLoc);

        return distanceInMeters;
    }

    /**
     * Keeps only branches that report stamp card use, and stores how many there were. For example,
     * 3 branches of which 2 use stamp cards give a list of 2 and a count of 2. Returns null when
     * Branches is missing.
     */
    public BranchInfo parseBranchInfoResponse(String mResponse) {

        BranchInfo mBranchInfo;
        int branchUsingStampCardCount = 0;
        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            mBranchInfo = new BranchInfo();
            mBranchInfo.setVersion(jsonObj.optString("Version"));
            JSONArray jsonBranchArr = jsonObj.getJSONArray("Branches");
            ArrayList<Branch> mBranchList = new ArrayList<Branch>();
            for (int i = 0; i < jsonBranchArr.length(); i++) {
                JSONObject jsonBranchObj = jsonBranchArr.getJSONObject(i);
                Branch mBranch = new Branch();
                mBranch.setBranchID(jsonBranchObj.optString("BranchID").trim());
                mBranch.setBranchName(jsonBranchObj.optString("BranchName").trim());
                mBranch.setIsUsingStampCard(jsonBranchObj.optString("isUsingStampCard").trim());
                if (mBranch.getIsUsingStampCard()) {
                    branchUsingStampCardCount++;
                    mBranchList.add(mBranch);
                }
            }

            mBranchInfo.setBranchList(mBranchList);

            mBranchInfo.setBranchUsingStampCardCount(branchUsingStampCardCount);

            return mBranchInfo;

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates the branch list held by GlobalVariables and returns that same shared BranchInfo, not
     * a copy. With isSuccess true, the response is parsed and matched by its bid field. With
     * isSuccess false, the response is ignored and a StampInfo with success false is attached to
     * the branch named by branchId.
     */
    public BranchInfo parseStampInfoResponse(String mResponse, boolean isSuccess, String branchId) {

        BranchInfo mBranchInfo = null;

        try {

            if (mResponse.indexOf("{") != -1 && mResponse.indexOf("{") < mResponse.lastIndexOf("}")) {

                // Keeps only the text from the first opening brace to the last closing brace, so
                // anything around the JSON object is discarded. "ok{...}\n" becomes "{...}". A text
                // without such braces is left whole and fails to parse below.
                mResponse = mResponse.substring(mResponse.indexOf("{"), mResponse.lastIndexOf("}") + 1);
            }

            // The shared BranchInfo must already be stored in GlobalVariables, normally from
            // parseBranchInfoResponse, because it is used without a null check.
            mBranchInfo = GlobalVariables.getInstance().getBranchInfo();

            ArrayList<Branch> mBranchList = mBranchInfo.getBranchList();

            StampInfo mStampInfo = new StampInfo();
            if (isSuccess) {
                // This is the only statement that can throw JSONException. Malformed text
                // therefore leaves the branch list unchanged and the method returns the shared
                // BranchInfo.
                JSONObject jsonObj = new JSONObject(mResponse);

                mStampInfo.setVersion(jsonObj.optString("Version").trim());
                mStampInfo.setServerTime(jsonObj.optString("server_time").trim());
                mStampInfo.setBranchId(jsonObj.optString("bid").trim());
                mStampInfo.setRestaurantId(jsonObj.optString("rid").trim());
                mStampInfo.setUserDeviceId(jsonObj.optString("udid").trim());
                mStampInfo.setStampExpiryDate(jsonObj.optString("StampExpiryDate").trim());
                mStampInfo.setError(jsonObj.optString("Error").trim());
                // A JSON null read as text becomes "null" and is stored as "" instead.
                if (jsonObj.optString("StampCardID").trim().equalsIgnoreCase("null"))
                    mStampInfo.setStampCardID("");
                else
                    mStampInfo.setStampCardID(jsonObj.optString("StampCardID").trim());

                // A missing or null StampCardType defaults to 8. Any other value is parsed as an
                // int from the untrimmed string, so it must be plain digits.
                String stampcardType = jsonObj.optString("StampCardType").trim();
                if (stampcardType.equalsIgnoreCase("null") || stampcardType.length() == 0)
                    mStampInfo.setStampCardType(Integer.parseInt("8"));
                else
                    mStampInfo.setStampCardType(Integer.parseInt(jsonObj
                            .optString("StampCardType")));

                if (jsonObj.optString("StampCardOffer").trim().equalsIgnoreCase("null"))
                    mStampInfo.setStampCardOffer("");
                else
                    mStampInfo.setStampCardOffer(jsonObj.optString("StampCardOffer").trim());

                // A StampCollected of false counts as zero stamps. Otherwise optInt is used,
                // giving for example 3 for "3", and 0 when the value is missing or not a number.
                if (jsonObj.optString("StampCollected").equalsIgnoreCase("false"))
                    mStampInfo.setStampCollected(0);
                else
                    mStampInfo.setStampCollected(jsonObj.optInt("StampCollected"));

                mStampInfo.setSuccess(isSuccess);

                // The branch is matched by the bid in the response, not by the branchId argument.
                // Error "0" attaches the stamp info, and any other error removes that branch from
                // the shared list. The removal shifts later indices, so positions handed to
                // parseAndUpdateBranchStamps must be taken after this call.
                for (int i = 0; i < mBranchList.size(); i++) {
                    if (mBranchList.get(i).getBranchID().compareTo(mStampInfo.getBranchId()) == 0) {
                        if (mStampInfo.getError().equalsIgnoreCase("0"))
                            GlobalVariables.getInstance().getBranchInfo().getBranchList().get(i).setStampInfo(mStampInfo);
                        else
                            GlobalVariables.getInstance().getBranchInfo().getBranchList().remove(i);
                        break;
                    }
                }

            } else {
                // No fields are parsed in this branch, so the attached StampInfo carries only the
                // failed flag.
                mStampInfo.setSuccess(isSuccess);

                for (int i = 0; i < mBranchList.size(); i++) {
                    if (mBranchList.get(i).getBranchID().compareTo(branchId) == 0) {
                        GlobalVariables.getInstance().getBranchInfo().getBranchList().get(i).setStampInfo(mStampInfo);
                        break;
                    }
                }

            }
            for (int i = 0; i < mBranchList.size(); i++) {
                if (mBranchList.get(i).getBranchID().compareTo(branchId) == 0) {
                    break;
                }
            }

            return mBranchInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBranchInfo;
    }

    /**
     * Returns the promotions, dropping those found as redeemed without a date in the cached
     * redeemed list. The cache holds comma-separated entries, each either "id" or "id|date".
     * Returns null when the Promotions value cannot be read as an array.
     */
    public Promotions parsePromotionsResponse(String mResponse) {

        String redeemPromos = FileLoader.getCacheJSONResponseFileAsString(BelviNorApplication
                .getAppContext().getResources()
                .getString(ALCUtils.getResourceId("string", "redeemed_promotions")));
        String[] redeemedCouponIDS = null;
        if (redeemPromos != null) {

            // For example, "P1|X,P2" splits into the entries "P1|X" and "P2".
            redeemedCouponIDS = redeemPromos.split(",");
        }
        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            Promotions mPromotions = new Promotions();
            mPromotions.setVersion(jsonObj.optString("Version").trim());

            // Reads Promotions as text and parses it again. This accepts either a real JSON array
            // or a string holding array text. A missing key gives "", which fails to parse and
            // returns null.
            JSONArray jsonPromotionInfoArr = new JSONArray(jsonObj.optString("Promotions").trim());

            ArrayList<PromotionInfo> mPromotionInfoList = new ArrayList<PromotionInfo>();

            for (int i = 0; i < jsonPromotionInfoArr.length(); i++) {
                boolean isCouponRedeemDateAvailable = false;
                JSONObject jsonPromotionInfoObj = jsonPromotionInfoArr.getJSONObject(i);

                PromotionInfo mPromotionInfo = new PromotionInfo();
                mPromotionInfo.setPromotionID(jsonPromotionInfoObj.optString("PromotionID").trim());
                mPromotionInfo.setPromotionDescription(jsonPromotionInfoObj.optString("PromoDescription")
                        .trim());
                mPromotionInfo.setPromotionExpiryDate(jsonPromotionInfoObj.optString("PromoExpiryDate")
                        .trim());
                mPromotionInfo.setPromotionImage(jsonPromotionInfoObj.optString("PromoImage").trim());

                mPromotionInfo.setPromotionImage2x(jsonPromotionInfoObj.optString("PromoImage@2x").trim());

                mPromotionInfo.setPromotionOffer(jsonPromotionInfoObj.optString("PromoOffer").trim());

                if (jsonPromotionInfoObj.has("PromoImageDate"))
                    mPromotionInfo.setPromoImageDate(jsonPromotionInfoObj.optString("PromoImageDate").trim());

                if (jsonPromotionInfoObj.has("PromoRedeemStatus"))
                    mPromotionInfo.setPromoRedeemStatus(jsonPromotionInfoObj.optString("PromoRedeemStatus").trim());


                // The flag is reset for each cached entry, so only the last entry looked at
                // decides. A match with a date keeps the promotion and records the date. A match
                // without a date drops it. No match keeps it. For example, with "P1|X,P2", P1 is
                // kept with date X, P2 is dropped and P3 is kept.
                if (redeemedCouponIDS != null && redeemedCouponIDS.length > 0) {

                    for (int j = 0; j < redeemedCouponIDS.length; j++) {
                        isCouponRedeemDateAvailable = false;

                        if (getCouponRedeemedId(redeemedCouponIDS[j]).equalsIgnoreCase(mPromotionInfo.getPromotionID())) {

                            String couponRedeemDate = getCouponRedeemedDate(redeemedCouponIDS[j]);

                            if (couponRedeemDate.length() > 0) {

                                isCouponRedeemDateAvailable = true;
                                mPromotionInfo.setPromoRedeemDate(couponRedeemDate);
                            }
                            break;

                        } else {
                            isCouponRedeemDateAvailable = true;
                        }
                    }
                } else {
                    isCouponRedeemDateAvailable = true;
                }

                // With no cache file, every promotion is kept.
                if (isCouponRedeemDateAvailable) {

                    mPromotionInfoList.add(mPromotionInfo);
                }
            }

            mPromotions.setPromotionInfoList(mPromotionInfoList);

            return mPromotions;

        } catch (JSONException e) {

            e.printStackTrace();

            return null;
        }
    }

    /**
     * Parses link entries into Tab objects, using the ID and Target fields as well. As with
     * promotions, Links is read as text and parsed again. Returns null when it cannot be read as
     * an array.
     */
    public LinksInfo parseLinksInfoResponse(String mResponse) {

        LinksInfo mLinksInfo;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            mLinksInfo = new LinksInfo();

            ArrayList<Tab> mLinksList = new ArrayList<Tab>();

            mLinksInfo.setVersion(jsonObj.optString("Version").trim());

            JSONArray jsonLinksArr = new JSONArray(jsonObj.optString("Links").trim());

            for (int i = 0; i < jsonLinksArr.length(); i++) {

                JSONObject jsonLinksObj = jsonLinksArr.getJSONObject(i);

                Tab mLink = new Tab();
                mLink.setId(jsonLinksObj.optString("ID").trim());
                mLink.setTitle(jsonLinksObj.optString("Title").trim());
                mLink.setImgUrl(jsonLinksObj.optString("ImageUrl").trim());
                mLink.setImageDate(jsonLinksObj.optString("ImageDate").trim());
                // Type is stored untrimmed, unlike the other link fields.
                mLink.setType(jsonLinksObj.optString("Type"));
                mLink.setTarget(jsonLinksObj.optString("Target").trim());

                mLinksList.add(mLink);
            }

            mLinksInfo.setLinksList(mLinksList);

            return mLinksInfo;

        } catch (JSONException e) {

            e.printStackTrace();
            return null;

        }
    }

    /**
     * Page counts default to 0 when missing. The photo value is read as text and parsed again, so
     * a missing key makes the whole call return null.
     */
    public GalleryInfo parseGalleryImagesResponse(String mResponse) {
        GalleryInfo mGalleryInfo = new GalleryInfo();

        List<Gallery> mImageList = new ArrayList<Gallery>();
        try {
            JSONObject jsonObj = new JSONObject(mResponse);
            mGalleryInfo.setVersion(jsonObj.optString("Version"));
            mGalleryInfo.setAlbumName(jsonObj.optString("album_name"));
            mGalleryInfo.setAlbumID(jsonObj.optString("album_id"));
            mGalleryInfo.setCurrentPage(jsonObj.optInt("current_page"));
            mGalleryInfo.setTotalPageCount(jsonObj.optInt("total_page_count"));
            mGalleryInfo.setPhotoPerPage(jsonObj.optInt("total_page_count"));
            mGalleryInfo.setTotalImageCount(jsonObj.optInt("total_image_count"));
            JSONArray jsonArray = new JSONArray(jsonObj.optString("photo"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonImageObj = jsonArray.getJSONObject(i);
                Gallery mImage = new Gallery();
                mImage.setThumbnailImageUrl(jsonImageObj.optString("ThumbnailImageUrl"));
                mImage.setDetailImageUrl(jsonImageObj.optString("DetailImageUrl"));

                // ImageDate is set only when the key exists, so images without it keep the Gallery
                // default.
                if (jsonImageObj.has("ImageDate"))
                    mImage.setImageDate(jsonImageObj.optString("ImageDate"));

                mImage.setDescription(jsonImageObj.optString("Description"));

                mImageList.add(mImage);
            }

            mGalleryInfo.setImageList(mImageList);

            return mGalleryInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Each album becomes a map keyed by the same names as the JSON fields. When parsing fails, the
     * same AlbumInfo object is still returned, possibly with Version set and without a list, so a
     * null check cannot detect failure.
     */
    public AlbumInfo parseAlbumInfoResponse(String mResponse) {
        AlbumInfo mAlbumInfo = new AlbumInfo();
        ArrayList<HashMap<String, String>> mAlbumList = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObj = new JSONObject(mResponse);
            mAlbumInfo.setVersion(jsonObj.optString("Version"));
            JSONArray jsonArray = new JSONArray(jsonObj.optString("albums"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonImageObj = jsonArray.getJSONObject(i);
                HashMap<String, String> mAlbum = new HashMap<String, String>();
                mAlbum.put("album_id", jsonImageObj.optString("album_id"));
                mAlbum.put("albumname", jsonImageObj.optString("albumname"));
                mAlbum.put("thumbnail_imgurl", jsonImageObj.optString("thumbnail_imgurl"));
                mAlbum.put("thumbnail_imgdate", jsonImageObj.optString("thumbnail_imgdate"));
                mAlbum.put("photocount", jsonImageObj.optString("photocount"));
                mAlbumList.add(mAlbum);
            }

            mAlbumInfo.setAlbumList(mAlbumList);

            return mAlbumInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return mAlbumInfo;
        }

    }

    /**
     * Returns a map with the keys "lat" and "lng" taken from results[].geometry.location. Each
     * result with geometry overwrites the previous values, so the last such result wins. Returns
     * an empty map when no result has geometry, and null when results is missing.
     */
    public HashMap<String, Double> parseLinksLocation(String mResponse) {

        try {

            HashMap<String, Double> mLinkLocation = new HashMap<String, Double>();

            JSONObject jsonObj = new JSONObject(mResponse);

            JSONArray jsonArr = jsonObj.getJSONArray("results");

            for (int i = 0; i < jsonArr.length(); i++) {

                JSONObject jsonObjj = jsonArr.getJSONObject(i);

                if (jsonObjj.has("geometry")) {

                    jsonObjj = jsonObjj.optJSONObject("geometry").optJSONObject("location");

                    mLinkLocation.put("lat", jsonObjj.optDouble("lat"));

                    mLinkLocation.put("lng", jsonObjj.optDouble("lng"));
                }
            }

            return mLinkLocation;

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * A missing History array gives an empty list, not null. Each message is a map of its three
     * fields as strings, with IsNew kept as text.
     */
    public Notification parseNotificationHistory(String mResponse) {

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            Notification mNotification = new Notification();

            ArrayList<HashMap<String, String>> mNotificationList = new ArrayList<HashMap<String, String>>();

            mNotification.setVersion(jsonObj.optString("Version"));

            JSONArray jsonArr = jsonObj.optJSONArray("History");
            if (jsonArr != null) {

                for (int i = 0; i < jsonArr.length(); i++) {

                    HashMap<String, String> mNotificationMssg = new HashMap<String, String>();

                    JSONObject mssgObj = jsonArr.getJSONObject(i);

                    mNotificationMssg.put("Notification", mssgObj.optString("Notification"));
                    mNotificationMssg.put("SentDate", mssgObj.optString("SentDate"));
                    mNotificationMssg.put("IsNew", mssgObj.optString("IsNew"));

                    mNotificationList.add(mNotificationMssg);
                }
            }

            mNotification.setNotificationList(mNotificationList);

            return mNotification;

        } catch (JSONException e) {

            e.printStackTrace();

            return null;
        }

    }

    /**
     * When RSS is absent the list stays null, not empty. Each entry uses getString, so any missing
     * field throws. The catch then returns the RSSInfo with Version set but no list stored.
     */
    public RSSInfo parseRSSResponse(String mResponse) {

        RSSInfo rssInfo = null;

        List<Rss> rssList = null;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            rssInfo = new RSSInfo();

            rssInfo.setVersion(jsonObj.optString("Version"));

            JSONArray jsonArr = jsonObj.optJSONArray("RSS");

            if (jsonArr != null) {

                rssList = new ArrayList<Rss>();

                for (int i = 0; i < jsonArr.length(); i++) {

                    JSONObject rssJSONObj = jsonArr.getJSONObject(i);
                    Rss rssObj = new Rss();
                    rssObj.setId(rssJSONObj.getString("id"));
                    rssObj.setUrl(rssJSONObj.getString("URL"));
                    rssObj.setCaption(rssJSONObj.getString("Caption"));
                    rssObj.setIcon(rssJSONObj.getString("Icon"));
                    rssObj.setIconDate(rssJSONObj.getString("IconDate"));

                    rssList.add(rssObj);
                }

            }
            rssInfo.setRssList(rssList);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return rssInfo;
    }

    /**
     * Only the first element of radiostream is read. An empty array makes getJSONObject(0) throw,
     * and the result is then null. A missing array returns a RadioStream with only the versions
     * set.
     */
    public RadioStream parseLiveStreamResponse(String mResponse) {

        RadioStream radioStream;

        try {
            JSONObject jsonObj = new JSONObject(mResponse);

            radioStream = new RadioStream();

            radioStream.setVersion(jsonObj.optString("Version"));

            radioStream.setApiVersion(jsonObj.optString("API_Version"));

            JSONArray jsonArr = jsonObj.optJSONArray("radiostream");

            if (jsonArr != null) {

                JSONObject streamObj = jsonArr.getJSONObject(0);

                radioStream.setImageUrl(streamObj.optString("Image"));
                radioStream.setImageDate(streamObj.optString("ImageDate"));
                radioStream.setSongName(streamObj.optString("Title"));
                radioStream.setArtistName(streamObj.optString("SubTitle"));

                String streamUrl = streamObj.optString("URL");
                // Exactly one of the stream URL and the playlist URL is set, depending on how
                // LiveStreamActivity classifies the URL.
                if (LiveStreamActivity.getStreamType(streamUrl) == LiveStreamActivity.STREAM_TYPE_NORMAL) {

                    radioStream.setStreamUrl(streamUrl);

                } else {

                    radioStream.setPlaylistUrl(streamUrl);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            radioStream = null;
        }

        return radioStream;
    }

    /**
     * Returns "" both when URL is missing and when the text does not parse.
     */
    public String parseMobileWebpageORAboutusResponse(String mResponse) {

        String mMWURL = "";

        try {
            JSONObject jsonObj = new JSONObject(mResponse);
            mMWURL = jsonObj.optString("URL");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mMWURL;

    }

    /**
     * A missing Banners array gives an empty list. Returns null only when the text does not parse.
     */
    public BannerInfo parseBannerResponse(String mResponse) {

        BannerInfo mBannerInfo;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            mBannerInfo = new BannerInfo();

            ArrayList<Banner> mBannerList = new ArrayList<Banner>();

            mBannerInfo.setVersion(jsonObj.optString("Version"));

            JSONArray jsonArr = jsonObj.optJSONArray("Banners");

            if (jsonArr != null) {

                for (int i = 0; i < jsonArr.length(); i++) {

                    JSONObject bannerObj = jsonArr.getJSONObject(i);

                    Banner banner = new Banner();

                    banner.setImageUrl(bannerObj.optString("ImageUrl"));
                    banner.setTargetUrl(bannerObj.optString("TargetUrl"));

                    mBannerList.add(banner);
                }

            }

            mBannerInfo.setBannerList(mBannerList);

            return mBannerInfo;

        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

    }

    /**
     * split takes a regular expression in which a bare | means alternation, so it is escaped. For
     * example, "P1|X" gives "X", and "P2" with no separator gives "".
     */
    private String getCouponRedeemedDate(String redeemedCoupon) {

        if (redeemedCoupon.contains("|")) {
            String[] strSplittedArray = redeemedCoupon.split("\\|");

            return strSplittedArray[1];

        } else
            return "";
    }

    /**
     * Returns the part before the separator, or the whole entry when there is none. For example,
     * "P1|X" gives "P1" and "P2" gives "P2".
     */
    private String getCouponRedeemedId(String redeemedCoupon) {

        if (redeemedCoupon.contains("|")) {
            String[] strSplittedArray = redeemedCoupon.split("\\|");

            return strSplittedArray[0];

        } else
            return redeemedCoupon;
    }

    // Stamp card API response parsing
    public int parseAndGetPasscodeErrorCode(String mResponse) {

        // -1 means the text did not parse. A parsed object without Error gives 0 from optInt, the
        // same value as an explicit 0.
        int mError = -1;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            mError = jsonObj.optInt("Error");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mError;
    }

    /**
     * position indexes the shared branch list held by GlobalVariables. It must be in range and
     * must refer to a branch that already has a StampInfo, as attached by parseStampInfoResponse.
     * Because that method can remove branches, the position must be taken after it has run.
     */
    public void parseAndUpdateBranchStamps(String mResponse, int position) {
        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            BranchInfo mBranchInfo = GlobalVariables.getInstance().getBranchInfo();

            ArrayList<Branch> mBranchList = mBranchInfo.getBranchList();

            StampInfo mStampInfo = mBranchList.get(position).getStampInfo();

            // The StampInfo is changed in place. A missing StampCollected sets the count to 0.
            mStampInfo.setStampCollected(jsonObj.optInt("StampCollected"));

            GlobalVariables.getInstance().getBranchInfo().getBranchList().get(position).setStampInfo(mStampInfo);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * -1 means the text did not parse. A missing key gives 0.
     */
    public int parseAndGetNoOfStampsCollected(String mResponse) {

        int noOfStampsCollected = -1;

        try {

            JSONObject jsonObj = new JSONObject(mResponse);

            noOfStampsCollected = jsonObj.optInt("StampCollected");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return noOfStampsCollected;
    }

    /**
     * Sets only the background colour, header colour, title colour and title typeface. Every other
     * ALCSettings value keeps its earlier state. The title colour is copied from the header
     * colour, so both end up opaque white.
     */
    public void setDefaultTheme(Context context) {

        ALCSettings.BG_COLOR = ALCUtils.getColorInt("#FF000000");

        ALCSettings.HEADER_BG_COLOR = ALCUtils.getColorInt("#FFFFFFFF");

        ALCSettings.TITLE_FONT_COLOR = ALCSettings.HEADER_BG_COLOR;

        FontList appFontList = new FontList();
        int fontResourceId = appFontList.getTTFFontFile("Helvetica");

        ALCSettings.TITLE_FONT_TYPEFACE = getFontFromRes(fontResourceId);
    }

    /**
     * Fetches the image on a new thread, so this method returns at once. Where the result goes
     * depends on the words in imageName: a name with "thumb" stores a bitmap in GlobalVariables,
     * and a name with "detail" stores a location in ALCSettings.
     */
    private void setLoadingImage(final String imageUrl, final String imageName) {


        Thread t = new Thread() {

            @Override
            public void run() {

                ImageLoader imageLoader = new ImageLoader(mContext);

                // "thumb" is checked first, so a name containing both words is treated as a
                // thumbnail. A name with neither word fetches nothing.
                if (imageName.contains("thumb")) {
                    GlobalVariables.getInstance().setLoadingThumbImage(imageLoader.getBitmap(imageName, imageUrl));
                } else if (imageName.contains("detail")) {

                    ALCSettings.LOADING_DETAIL_IMAGE = imageLoader.getBitmapLoacation(imageUrl, imageName);
                }
            }
        };

        t.start();
    }

    /**
     * Returns null when the text does not parse. Missing keys become "".
     */
    public WPAPI parseWPAPIsResponse(String mResponse) {

        WPAPI wpAPI = null;
        try {
            JSONObject jsonObj = new JSONObject(mResponse);

            wpAPI = new WPAPI();
            wpAPI.setApiVersion(jsonObj.optString("API_Version").trim());
            wpAPI.setServer(jsonObj.optString("Server").trim());
            // Every '@' in these four endpoint values, and in Comments, is replaced by 's'. For
            // example, "@/latest" becomes "s/latest". Categories and PostComment are stored
            // without this replacement.
            wpAPI.setLatest(jsonObj.optString("Latest").trim().replace('@', 's'));
            wpAPI.setSearch(jsonObj.optString("Search").trim().replace('@', 's'));
            wpAPI.setCategories(jsonObj.optString("Categories").trim());
            wpAPI.setArticles(jsonObj.optString("Articles").trim().replace('@', 's'));
            wpAPI.setArticleDetail(jsonObj.optString("ArticleDetail").trim().replace('@', 's'));
            wpAPI.setComments(jsonObj.optString("Comments").trim().replace('@', 's'));
            wpAPI.setPostComment(jsonObj.optString("PostComment").trim());

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return wpAPI;

    }
}
