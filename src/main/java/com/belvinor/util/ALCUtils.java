/*
 * Static helpers with no state of their own. Most get their Context from the application's static
 * getAppContext, so they work only once the application object exists; the others take a Context.
 * They cover resource lookup by name, network state, colour parsing and gradients, preferences in
 * the ALC_PREFS file, package and device info, screen size, raw-text templates, HTTP streams and
 * URL text handling.
 */
package com.belvinor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.belvinor.BelviNorApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app. Resources are looked up by name in the app package.
 */
public class ALCUtils {

	public static int getResourceId(String type, String name) {
		Context context = BelviNorApplication.getAppContext();
		// getIdentifier returns 0 when no resource of that type and name exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void debugLog(String tag, String msg) {
		// Logs only when ALCSettings.DEBUG is set.
		if (ALCSettings.DEBUG)
			Log.d(tag, msg);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network.
		return cm.getActiveNetworkInfo();
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null for a type the device lacks.
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	// Connected now on any network.
	public static boolean checkConnection(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	// Connected or about to be, on any network. Gates every HttpConnection request.
	public static boolean isNetworkConnectivityAvailabe(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean wifi(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean cellular(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB" to an int. A null, empty or bad string gives 0 (transparent), the
	 * same as an unset colour in ALCSettings.
	 */
	public static int getColorInt(String color) {
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return Color.TRANSPARENT;
		}
	}

	// CSS colour for the HTML templates; the alpha is dropped.
	public static String getColorString(int color) {
		// 0x80FF8800 gives "#FF8800"; the mask keeps the six colour digits.
		return String.format("#%06X", color & 0xFFFFFF);
	}

	public static SharedPreferences getSharedPreference() {
		return BelviNorApplication.getAppContext().getSharedPreferences(ALCSettings.ALC_PREFS, Context.MODE_PRIVATE);
	}

	public static void setBooleanPreference(String key, boolean value) {
		// commit writes at once and blocks the caller until done; its result is not checked.
		getSharedPreference().edit().putBoolean(key, value).commit();
	}

	public static void setStringPreference(String key, String value) {
		getSharedPreference().edit().putString(key, value).commit();
	}

	public static void setIntPreference(String key, int value) {
		getSharedPreference().edit().putInt(key, value).commit();
	}

	public static void clearAllSharedPreferences(Context context) {
		// The same preferences file as getSharedPreference, reached through the given context.
		context.getSharedPreferences(ALCSettings.ALC_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// An empty PackageInfo on failure, so versionName is null and versionCode is 0 instead
			// of an exception.
			return new PackageInfo();
		}
	}

	public static String getCurrentApplicationVersion(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getApplicationBuildVersion(Context context) {
		return String.valueOf(getPackageInfo(context).versionCode);
	}

	public static String getUserAgent(Context context) {
		// Built from the app label, version name, Android release and device model.
		return String.format("%s/%s (Linux; Android %s; %s)", getApplicationName(context),
				getCurrentApplicationVersion(context), Build.VERSION.RELEASE, Build.MODEL);
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(BelviNorApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// Top-to-bottom gradient from a lighter shade down to the colour itself.
	private static Drawable getGradient(int color) {
		// Each channel moves halfway to 255 and alpha is kept. 0x336699 gives 0x99B2CC: 51 becomes
		// 153, 102 becomes 178, 153 becomes 204.
		int light = Color.argb(Color.alpha(color), (Color.red(color) + 255) / 2,
				(Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { light, color });
	}

	public static Drawable getHeaderGradient() {
		return getGradient(ALCSettings.HEADER_BG_COLOR);
	}

	public static Drawable getWPSearchAndNotificationBarGradient() {
		return getGradient(ALCSettings.BG_COLOR);
	}

	private static int getScreenSize() {
		// Masked to the size bits. The sizes rise from small through xlarge, so the >= test also
		// counts xlarge as large.
		return BelviNorApplication.getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isLargeScreen() {
		return getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isSmallScreen() {
		return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isDefaultScreen() {
		return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isOSVersionIsICS() {
		// True on ICE_CREAM_SANDWICH or newer.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	// Whole text of raw resource "name", e.g. "event_detail_template".
	public static String getTemplateFromResources(String name) {
		try {
			InputStream is = BelviNorApplication.getAppContext().getResources().openRawResource(getResourceId("raw", name));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Copies in 4 KB chunks until read returns -1. Only an IOException is caught, and it
			// gives "".
			while ((count = is.read(buffer)) != -1)
				os.write(buffer, 0, count);
			is.close();
			// The bytes are decoded as UTF-8.
			return os.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static InputStream downloadUrl(String urlString) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		// Times in milliseconds: 15 s to connect and 10 s for each read. HttpURLConnection throws
		// an IOException from getInputStream on an HTTP error status. The caller gets the only
		// reference, through the returned stream.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(10000);
		return conn.getInputStream();
	}

	// Id from "watch?v=ID", "/embed/ID" or "/v/ID" links; "" when none.
	public static String parseYoutubeVideoId(String url) {
		// "watch?v=abc_12-X&t=5" gives "abc_12-X"; the id runs over word characters and '-'.
		Matcher m = Pattern.compile("(?:[?&]v=|/embed/|/v/)([\\w-]+)").matcher(url);
		return m.find() ? m.group(1) : "";
	}

	public static String toURLEncoder(String text) {
		try {
			// Form encoding, so spaces become '+'. UTF-8 is always supported, so the catch exists
			// only for the checked exception.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	// Escapes spaces and non-ASCII characters in an image URL; characters with a meaning in URLs,
	// and '%' of escapes already there, are kept.
	public static String encodeImageURLtoASCIIString(String url) {
		// "a b/ü.jpg" becomes "a%20b/%C3%BC.jpg".
		return Uri.encode(url, ":/?#[]@!$&'()*+,;=%~");
	}

	public static float dpToPxF(int dp) {
		// At density 1.5, 10 dp gives 15.0 px.
		return dp * BelviNorApplication.getAppContext().getResources().getDisplayMetrics().density;
	}

	public static int pxToDp(float px) {
		// At density 1.5, 15 px gives 10 dp, rounded to the nearest whole dp.
		return Math.round(px / BelviNorApplication.getAppContext().getResources().getDisplayMetrics().density);
	}
}
