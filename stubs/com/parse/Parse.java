// Stand-in for the Parse 1.x Android SDK entry point: talks to no server and keeps no keys; not the real SDK.
package com.parse;

import android.content.Context;

public class Parse {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}

	public static void setLogLevel(int logLevel) {
	}
}
