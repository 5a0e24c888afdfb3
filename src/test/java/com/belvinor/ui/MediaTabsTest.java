/*
 * Drives the app through the News, Version and Web tabs with Robolectric, against a stub server
 * that is started once for the class. Each test signs in through Host, or for the client build
 * parses a login reply directly. It then runs semicolon-separated step scripts and checks views,
 * cached JSON files, preferences, toasts, alerts and the intents the app starts. Between steps the
 * tests rewrite cache files, static settings or stub replies to steer which branch a screen takes.
 * They put those values back in finally blocks or in later steps, so each test ends on the
 * defaults.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.parse.PushService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Notifications (News), Version and Mobile Website (Web) tabs of the sample restaurant. */
@RunWith(RobolectricTestRunner.class)
public class MediaTabsTest {

	/**
	 * Owner login for the tests that sign in through Host; the client-build test authenticates by
	 * parsing a login reply instead.
	 */
	private static final String OWNER = "owner1@harbour-kitchen.example", PASSWORD = "harbour123";

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test; mobileWebsites calls start() again only to read the base URL
		// it returns.
		StubServerSetting.start();
	}

	@Test
	public void notificationHistory() throws Exception {
		Host host = new Host().launch().login(OWNER, PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		// Set to true first, so the check after opening News proves the tab itself writes false.
		ALCUtils.setBooleanPreference("notification_badge_required", true);
		// A cached empty history with the server's Version is drawn and kept.
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"History\":[]}", FileCache.NOTIFICATION_JSON(app));
		host.steps("click:More;click:News");
		// The default passed is true, so a missing key fails this check just as an unchanged flag
		// would.
		assertFalse(ALCUtils.getSharedPreference().getBoolean("notification_badge_required", true));
		// The adapter is fetched once and counted again after later reloads and tab switches, so
		// those counts hold only if the News fragment refills this same adapter.
		ListAdapter rows = ((ListFragment) fragment(host, "Notification")).getListAdapter();
		assertEquals(0, rows.getCount());
		assertEquals("No notifications yet.", text(host, "empty_id"));
		// The demo build's push buttons do nothing.
		host.steps("click:On");
		assertEquals(0, PushService.getSubscriptions(app).size());

		// Another Version: the server's copy replaces list and cache.
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"0\",\"History\":[]}", FileCache.NOTIFICATION_JSON(app));
		// Leaving for Version and coming back makes News load again, and its cached Version 0 now
		// differs from the server's 1, so the list is fetched.
		host.steps("click:#btn_more;click:Version;click:#btn_more;click:News");
		assertEquals(2, rows.getCount());
		assertEquals(View.GONE, view(host, "empty_id").getVisibility());
		// The cache now carries the server's Version, which shows the fetched reply was written
		// back.
		assertEquals("1", new JSONResponseParseHandler(app).getVersion(FileLoader.getCacheJSONResponseFileAsString(FileCache.NOTIFICATION_JSON(app))));
		View row = rows.getView(0, null, null);
		assertTrue(((TextView) row.findViewById(id("sent_date"))).getText().toString().contains("2024"));
		assertEquals(View.VISIBLE, row.findViewById(id("notification_icon")).getVisibility());
		Spanned message = (Spanned) ((TextView) row.findViewById(id("notification"))).getText();
		assertEquals("Seafood Festival tickets are on sale now.", message.toString());
		// getLeadingMargin(true) reads the first-line indent of the first LeadingMarginSpan; if
		// the message had no such span, the empty array would throw at index 0.
		assertTrue(message.getSpans(0, message.length(), LeadingMarginSpan.class)[0].getLeadingMargin(true) > 0);
		// Only the first row shows the icon; the second row's icon is hidden.
		assertEquals(View.GONE, rows.getView(1, null, null).findViewById(id("notification_icon")).getVisibility());
		// A history the server has emptied (the sample second restaurant's) takes the rows away.
		GlobalVariables.getInstance().setRestaurantId("2");
		// The small right header button reloads, and restaurant 2's reply is a history with no
		// rows.
		host.steps("click:#btn_right_small");
		assertEquals(0, rows.getCount());

		// A pull whose reply is not a history ends the pull all the same, and reload works afterwards.
		StubServer.setReply("v2/0", "Service Unavailable");
		// Restaurant 0 is paired with the "v2/0" reply set just above, so this pull receives that
		// plain text instead of JSON.
		GlobalVariables.getInstance().setRestaurantId("0");
		host.steps("pull");
		// The refresh header must return to its idle text and hide its spinner even though parsing
		// failed.
		assertEquals("Pull down to refresh", text(host, "refresh_text"));
		assertEquals(View.INVISIBLE, view(host, "refresh_loading").getVisibility());
		GlobalVariables.getInstance().setRestaurantId("1");
		// Passing null clears the override, so restaurant 1 gets its normal reply again.
		StubServer.setReply("v2/0", null);
		// The cache gets the same Version as the server, yet the reload below still fetches and
		// rewrites it, so reload does not depend on the cached Version.
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"History\":[]}", FileCache.NOTIFICATION_JSON(app));
		host.steps("click:#btn_right_small");
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.NOTIFICATION_JSON(app)).contains("Seafood"));
	}

	@Test
	public void pushOnOffInClientBuild() throws Exception {
		// The client build's state as BelviNorApplication leaves it when its RestaurantID asset authenticates.
		ALCSettings.IS_DEMO_APP = false;
		// Supplies the restaurant id and the push credentials that subscribing needs.
		new JSONResponseParseHandler(RuntimeEnvironment.getApplication())
				.parseLoginResponse("{\"RestaurantID\":\"1\",\"push_AppId\":\"push-app-1\",\"push_ClientKey\":\"push-key-1\"}");
		// Marks restaurant 1 as paid on the stub server; the finally block sets it back.
		StubServer.setPaid("1", true);
		try {
			Host host = new Host().launch().steps("click:No;click:More;click:News");
			// With no subscription yet, Off starts disabled.
			assertFalse(view(host, "btn_push_off").isEnabled());
			host.steps("click:On");
			assertEquals("Push messages are enabled.", ShadowToast.getTextOfLatestToast());
			assertEquals(1, PushService.getSubscriptions(RuntimeEnvironment.getApplication()).size());
			// After subscribing, the buttons swap: On is disabled, and it is enabled again after
			// Off.
			assertFalse(view(host, "btn_push_on").isEnabled());
			host.steps("click:Off");
			assertEquals(0, PushService.getSubscriptions(RuntimeEnvironment.getApplication()).size());
			assertTrue(view(host, "btn_push_on").isEnabled());
		} finally {
			StubServer.setPaid("1", false);
		}
	}

	@Test
	public void versionTab() throws Exception {
		Host host = new Host().launch().login(OWNER, PASSWORD).steps("click:More;click:Version");
		assertEquals("Current Version 1.0", text(host, "current_version_text"));
		assertTrue(text(host, "build_version_text").startsWith("Build : "));
		// Upgrade stays hidden while no newer version is set.
		assertEquals(View.GONE, view(host, "btn_upgrade").getVisibility());

		// The theme offers another version with its store link.
		String version = ALCSettings.NEW_APP_VERSTION, store = ALCSettings.ALC_ANDROID_PLAY_URL;
		// Both settings are static, so the finally block restores the values saved above.
		ALCSettings.NEW_APP_VERSTION = "1.1";
		ALCSettings.ALC_ANDROID_PLAY_URL = "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName();
		try {
			// Leaving and re-entering the tab rebuilds the Version screen so it reads the new
			// settings.
			host.steps("click:#btn_more;click:News;click:#btn_more;click:Version");
			assertEquals("Version 1.1 is available", text(host, "new_version_text"));
			// opened() captures the intent each click starts: first the store link, then the
			// vendor link.
			assertEquals(ALCSettings.ALC_ANDROID_PLAY_URL, opened(host, "click:#btn_upgrade").getDataString());
			assertEquals("http://www.appvendor.example", opened(host, "click:#weblink").getDataString());

			// Each share choice is made from a newly opened share menu, so the button is clicked
			// again before every option.
			host.steps("click:#btn_share_app");
			Intent mail = opened(host, "click:Email");
			// Email goes through a chooser, and the subject is on the wrapped intent.
			assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
			assertEquals("BelviNor", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
			host.steps("click:#btn_share_app");
			assertTrue(opened(host, "click:SMS").getStringExtra("sms_body").contains(ALCSettings.ALC_ANDROID_PLAY_URL));
			host.steps("click:#btn_share_app");
			// Twitter sharing carries a share URL in the launch_url extra.
			assertTrue(opened(host, "click:Twitter").getStringExtra("launch_url").startsWith("http://twitter.com/share?"));
		} finally {
			ALCSettings.NEW_APP_VERSTION = version;
			ALCSettings.ALC_ANDROID_PLAY_URL = store;
		}

		// back leaves the Version screen, and btn_right_big then brings up LoginActivity.
		host.steps("back;click:#btn_right_big");
		assertEquals(LoginActivity.class, host.top().getClass());
	}

	@Test
	public void mobileWebsites() throws Exception {
		Host host = new Host().launch().login(OWNER, PASSWORD).steps("click:More;click:Web");
		// start() returns the stub server's base URL; restaurant 1's pages sit under site/1/.
		String site = StubServerSetting.start() + "site/1/";
		WebView web = (WebView) view(host, "detail_webview");
		assertEquals(site + "mobile.html", web.getUrl());
		// After following a link, the web view's back button returns to the first page, and
		// forward restores the linked page.
		host.steps("link:specials.html;click:#btn_wv_back");
		assertEquals(site + "mobile.html", web.getUrl());
		host.steps("click:#btn_wv_forward");
		assertEquals(site + "specials.html", web.getUrl());

		host.steps("click:#btn_more;click:Web 3");
		web = (WebView) view(host, "detail_webview");
		// The third website tab loads the same page at its page3 anchor.
		assertEquals(site + "mobile.html#page3", web.getUrl());
		// The server gives no URL (restaurant 2 has no third website).
		GlobalVariables.getInstance().setRestaurantId("2");
		host.steps("click:#btn_wv_reload");
		// A reload that gets no URL from the server shows this alert and keeps the current page.
		assertEquals("The website address is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(site + "mobile.html#page3", web.getUrl());
		// The cached reply for the third website keeps the old URL.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString("mobile_webpage3.json").contains("mobile.html#page3"));
		host.steps("back");
		GlobalVariables.getInstance().setRestaurantId("1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the reload ends at a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.steps("click:#btn_wv_reload");
		assertEquals("No network connection. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());

		// Other links go to the app for them (the host does not leave this app, so the flags for the return are reset).
		assertEquals("tel:+15550100", opened(host, "link:tel:+15550100").getDataString());
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
		// A link that no installed app opens leaves the page shown.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		host.steps("link:whatsapp://send?text=Hello");
		// The page is unchanged, so the app handled the failed start itself.
		assertEquals(site + "mobile.html#page3", web.getUrl());
	}

	private static android.support.v4.app.Fragment fragment(Host host, String tabType) {
		// Tab fragments are found by tag; an unknown tag yields null.
		return ((BelviNorTabActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tabType);
	}

	private static int id(String name) {
		return ALCUtils.getResourceId("id", name);
	}

	private static View view(Host host, String name) {
		// Searches only the activity Host reports as top.
		return host.top().findViewById(id(name));
	}

	private static String text(Host host, String name) {
		return ((TextView) view(host, name)).getText().toString();
	}

	/** Runs the step and returns the activity it starts (before the host opens it). */
	private static Intent opened(Host host, String step) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The queue must be empty first, or the peek below could return an intent started by an
		// earlier step.
		assertNull(shadowOf(app).peekNextStartedActivity());
		host.step(step);
		// Peeking leaves the intent queued, so settle() can still act on it.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		host.settle();
		return intent;
	}
}
