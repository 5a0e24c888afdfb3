package com.belvinor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The Class AlertUtils.
 */
public class AlertUtils {

	/**  The m context. */
	private Context mContext;

	/** The Constant LOGIN_FIELD. */
	public static final int LOGIN_FIELD = 0;

	/** The Constant LOGIN_ERROR. */
	public static final int LOGIN_ERROR = 1;

	/** The Constant NO_NETWORK. */
	public static final int NO_NETWORK = 2;

	/** The Constant SERVER_ERROR. */
	public static final int SERVER_ERROR = 3;

	/** The Constant WEBVIEW_LOAD_ERROR. */
	public static final int WEBVIEW_LOAD_ERROR = 4;

	/** The Constant PASSCODE_EXPIRED. */
	public static final int PASSCODE_EXPIRED = 5;

	/** The Constant PASSCODE_INCORRECT. */
	public static final int PASSCODE_INCORRECT = 6;

	/** The Constant PASSCODE_FAILED. */
	public static final int PASSCODE_FAILED = 7;

	/** The Constant PARSE_ERROR. */
	public static final int PARSE_ERROR = 8;

	/** The Constant CELLULAR_NETWORK_CHARGES. */
	public static final int CELLULAR_NETWORK_CHARGES = 9;

	/** The Constant NO_WIFI. */
	public static final int NO_WIFI = 10;

	/** The Constant RSS_FORMAT_ERROR. */
	public static final int RSS_FORMAT_ERROR = 11;

	/**
	 * Instantiates a new alert utils.
	 *
	 * @param context the context
	 */
	public AlertUtils(Context context) {
		// The context is held for the object's lifetime and used by the instance showToast
		// overloads.
		this.mContext = context;
	}

	/**
	 * Gets the message.
	 *
	 * @param type the type
	 * @return the message
	 */
	private static int getMessage(int type) {
		// Any type outside the constants above falls through to the default and returns -1 rather
		// than a resource id.
		int message = -1;
		// Each constant selects a string resource by name, so these names must match entries in
		// the string resources; the compiler does not check them.
		switch (type) {
			case LOGIN_FIELD:
				message = ALCUtils.getResourceId("string", "enter_fields_mssg");
				break;
			case LOGIN_ERROR:
				message = ALCUtils.getResourceId("string", "invalid_credentials");
				break;
			case NO_NETWORK:
				message = ALCUtils.getResourceId("string", "general_network_error_mssg");
				break;
			case SERVER_ERROR:
				message = ALCUtils.getResourceId("string", "server_error");
				break;
			case WEBVIEW_LOAD_ERROR:
				message = ALCUtils.getResourceId("string", "webview_load_error");
				break;
			case PASSCODE_EXPIRED:
				message = ALCUtils.getResourceId("string", "passcode_expired");
				break;
			case PASSCODE_INCORRECT:
				message = ALCUtils.getResourceId("string", "passcode_incorrect");
				break;
			case PASSCODE_FAILED:
				message = ALCUtils.getResourceId("string", "passcode_failed");
				break;
			case PARSE_ERROR:
				message = ALCUtils.getResourceId("string", "parse_error");
				break;
			case CELLULAR_NETWORK_CHARGES:
				message = ALCUtils.getResourceId("string", "cellular_network_charges");
				break;
			case NO_WIFI:
				message = ALCUtils.getResourceId("string", "no_wifi");
				break;
			case RSS_FORMAT_ERROR:
				message = ALCUtils.getResourceId("string", "rss_format_error");
				break;
			default:
				break;
		}
		return message;
	}

	/**
	 * Show toast.
	 *
	 * @param context the context
	 * @param message the message
	 */
	public static void showToast(Context context, String message) {
		// The static overloads do nothing for a null context, while the instance overloads pass
		// mContext without this check.
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Show toast.
	 *
	 * @param context the context
	 * @param type    the type
	 */
	public static void showToast(Context context, int type) {
		if (context != null) {
			// getMessage yields an int, so this picks the makeText overload that takes a string
			// resource id.
			Toast.makeText(context, getMessage(type), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Show toast.
	 *
	 * @param message the message
	 */
	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show toast.
	 *
	 * @param type the type
	 */
	public void showToast(int type) {
		Toast.makeText(mContext, getMessage(type), Toast.LENGTH_SHORT).show();
	}

}
