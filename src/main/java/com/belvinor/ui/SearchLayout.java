package com.belvinor.ui;

import android.app.Activity;

/**
 * Keeps the activity whose search/passcode field currently has the keyboard.
 */
public class SearchLayout {

	private static Activity mSearchActivity;

	public static void setSearchActivity(Activity activity) {
		mSearchActivity = activity;
	}
}
