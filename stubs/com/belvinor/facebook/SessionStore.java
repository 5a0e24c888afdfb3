// Stand-in for the Facebook SDK sample's SessionStore: the stand-in Facebook never has a session, so there is
// nothing to save, restore or clear. Not the real SDK.
package com.belvinor.facebook;

import android.content.Context;

public class SessionStore {

	/**
	 * Returns void; the sample's save and restore return a boolean.
	 */
	public static void save(Facebook session, Context context) {
	}

	public static void restore(Facebook session, Context context) {
	}

	public static void clear(Context context) {
	}
}
