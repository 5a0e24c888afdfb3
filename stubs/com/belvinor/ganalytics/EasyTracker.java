// Stand-in for the Google Analytics v1 EasyTracker: sends nothing anywhere; page views and events only go to
// the debug log. Not the real library.
package com.belvinor.ganalytics;

import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker sTracker;

	public static EasyTracker getTracker() {
		if (sTracker == null)
			sTracker = new EasyTracker();
		return sTracker;
	}

	/**
	 * Context ignored; the real tracker reads its settings from resources here.
	 */
	public void setContext(Context context) {
	}

	public void startNewSession() {
	}

	public void stopSession() {
	}

	public void trackPageView(String page) {
		Log.d(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
