// Stand-in for the Parse 1.x PushService: no push connection, so no message ever arrives; only the channel
// subscriptions are kept (in SharedPreferences) so getSubscriptions answers what was subscribed. Not the real SDK.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushService {

	private static final String PREFS = "com.parse.PushService", CHANNELS = "channels";

	/**
	 * The activity class is ignored in this stub, unlike Parse, which opens it when a push arrives
	 * on this channel.
	 */
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		Set<String> channels = getSubscriptions(context);
		channels.add(channel);
		prefs(context).edit().putStringSet(CHANNELS, channels).commit();
	}

	public static void unsubscribe(Context context, String channel) {
		Set<String> channels = getSubscriptions(context);
		channels.remove(channel);
		prefs(context).edit().putStringSet(CHANNELS, channels).commit();
	}

	/** No push arrives, so there is no activity to open. */
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}

	public static Set<String> getSubscriptions(Context context) {
		return new HashSet<String>(prefs(context).getStringSet(CHANNELS, new HashSet<String>()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
