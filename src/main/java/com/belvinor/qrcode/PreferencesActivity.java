/*
 * Holds preference values as compile-time constants that cannot change at run time; of the three
 * decode flags only the one-dimensional flag is enabled.
 */
package com.belvinor.qrcode;

/**
 * Fixed preference values.
 */
public final class PreferencesActivity {

	public static final boolean KEY_DECODE_1D = true;
	public static final boolean KEY_DECODE_QR = false;
	public static final boolean KEY_DECODE_DATA_MATRIX = false;

	public static final boolean KEY_VIBRATE = true;

	public static final boolean KEY_PLAY_BEEP = false;

	public static final String KEY_CUSTOM_PRODUCT_SEARCH = "";

	public static final boolean KEY_NOT_OUR_RESULTS_SHOWN = false;
}
