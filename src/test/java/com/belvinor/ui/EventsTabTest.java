/*
 * Runs the event and about-us tabs through the Host driver, which launches the app, logs in to the
 * shared stub server and replays scripted steps such as clicks, link follows, scans and back.
 * Tests write the app's file cache directly to decide whether a cached version matches the server,
 * then read cached files back to see what was fetched or rendered. Intents sent to other apps are
 * read from host.outside, and fragments are found by tag on the top activity.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Issue 8: the Event and About us tabs, from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EventsTabTest {

	/**
	 * Base URL of the stub server, kept so a test that points the app elsewhere can be undone.
	 */
	private static String server;
	/**
	 * Driver of the current test, set by login() or directly.
	 */
	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		server = StubServerSetting.start();
	}

	@After
	public void restore() {
		// Runs after every test, because errorToastsOnlyWithoutACache points the app at a closed
		// port and later tests need the stub again.
		System.setProperty("belvinor.server", server);
	}

	/**
	 * Ids and strings are looked up by name at run time, so a renamed resource fails here rather
	 * than at compile time.
	 */
	private static int id(String name) {
		return ALCUtils.getResourceId("id", name);
	}

	private static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", name));
	}

	/**
	 * Keeps the driver in the field so the helpers below can reach the top activity and the sent
	 * intents.
	 */
	private Host login() throws Exception {
		return host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
	}

	/**
	 * The list and detail fragments share a tab's tag, so the same lookup tells which of them is
	 * showing.
	 */
	private Fragment fragment(String tag) {
		return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The event detail page is rendered into this cached HTML file, which the tests read back.
	 */
	private String page() {
		return FileLoader.getCacheJSONResponseFileAsString(ALCSettings.EVENT_TEMP_HTML);
	}

	/**
	 * Most recent intent sent outside the app; it throws if none was sent.
	 */
	private Intent lastOutside() {
		return host.outside.get(host.outside.size() - 1);
	}

	/** Each event row as "title|synopsis", with "|video" when its play mark shows. */
	private static List<String> rows(ListView list) {
		// Unwraps a HeaderViewListAdapter so that header or footer views don't shift the row
		// indices.
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter, so it shows the bound data even for rows
			// never laid out on screen.
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(id("list_title"))).getText() + "|" + ((TextView) row.findViewById(id("list_desc"))).getText()
					+ (row.findViewById(id("video_overlay_img")).getVisibility() == View.VISIBLE ? "|video" : ""));
		}
		return rows;
	}

	@Test
	public void eventsListShowsTheCacheAndFetchesWhenTheVersionDiffers() throws Exception {
		login();
		// With cached version 1 the empty cached list is shown, and no fetch fills it.
		String cache = FileCache.EVENT_JSON(RuntimeEnvironment.getApplication());
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"Events\":[]}", cache);
		host.start(BelviNorTabActivity.class);
		EventFragment events = (EventFragment) fragment("Event");
		TextView empty = (TextView) events.getView().findViewById(id("empty_id"));
		assertTrue(empty.isShown());
		assertEquals("No events available", empty.getText().toString());

		// Version 0 differs from the server's, so reopening the tab fetches the three events and
		// rewrites the cache with them.
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"0\",\"Events\":[]}", cache);
		host.steps("click:Menu;click:Events");
		assertEquals("[Seafood Festival|Three days of oysters, crab and live music., Wine Tasting|Six wines from the coast, with small plates., "
				+ "Chef's Table Video|Watch our chef prepare the spring menu.|video]", rows(events.getListView()).toString());
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(cache).contains("Chef's Table Video"));
	}

	@Test
	public void errorToastsOnlyWithoutACache() throws Exception {
		login().steps("click:Menu");
		// Port 1 on the loopback is expected to refuse the connection, so every request fails.
		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		int toasts = ShadowToast.shownToastCount();
		// Reopening the tab over a cached list shows no toast. The explicit reload does, and the
		// three cached rows stay.
		host.steps("click:Events");
		assertEquals(toasts, ShadowToast.shownToastCount());
		host.steps("click:#btn_right_small");
		assertEquals(string("server_error"), ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((EventFragment) fragment("Event")).getListAdapter().getCount());
	}

	@Test
	public void eventDetailShowsTheFilledTemplateAndSwapsInTheImage() throws Exception {
		// The extra later:500 step gives delayed work on the detail page time to run before it is
		// checked.
		login().steps("click:Seafood Festival;later:500");
		EventDetailFragment detail = (EventDetailFragment) fragment("Event");
		String page = page();
		// The filled template must carry the title, the description with its line break, the
		// calendar link, the theme background and the loading placeholder image.
		assertTrue(page, page.contains(">Seafood Festival</div>") && page.contains("Three days of oysters, crab and live music.<br>Booking recommended.")
				&& page.contains("inapp://openCalendar") && page.contains("background-color: #F5EFE6;")
				&& page.contains("src='" + ALCSettings.LOADING_DETAIL_IMAGE + "'"));
		String shown = shadowOf(detail.getWebView()).getLastLoadedUrl();
		// Once the image is downloaded, the page swaps it in by JavaScript, pointing at a local
		// file.
		assertTrue(shown, shown.startsWith("javascript:changeImage('file://") && shown.endsWith("event31_preview_20240301.png')"));

		host.steps("click:#btn_right_small");
		assertTrue(detail.getView().findViewById(id("btn_reload")).isShown());
		assertTrue(detail.getView().findViewById(id("btn_share")).isShown());
		// Deleting the rendered page before the reload shows that reload writes it again.
		FileLoader.deleteCacheJSONFile(ALCSettings.EVENT_TEMP_HTML);
		host.steps("click:#btn_reload");
		assertTrue(page().contains(">Seafood Festival</div>"));
	}

	@Test
	public void eventDetailLeftBeforeItsReplyArrives() throws Exception {
		// One step and a single looper idle leave the detail on screen before its reply is
		// handled; going back must still return to the list.
		login().step("click:Seafood Festival");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment("Event") instanceof EventDetailFragment);
		host.steps("back");
		assertTrue(fragment("Event") instanceof EventFragment);
	}

	@Test
	public void eventIsSharedByMailFacebookTwitterAndSms() throws Exception {
		String link = "https://cms.menuapp.example/share/event.php?rid=1&eid=31";
		login().steps("click:Seafood Festival;click:#btn_right_small;click:#btn_share;click:Share via Email");
		// The mail intent arrives wrapped, so the real one is read from EXTRA_INTENT.
		Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Seafood Festival", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
		host.steps("click:#btn_share;click:Share via SMS");
		// SMS goes to a bare sms: URI with the link as sms_body.
		assertEquals("sms:", lastOutside().getDataString());
		assertEquals(link, lastOutside().getStringExtra("sms_body"));
		// Facebook and Twitter both open the in-app web view with the link URL-encoded into its
		// address; only the last one is checked.
		host.steps("click:#btn_share;click:Share on Facebook;click:#btn_share;click:Share on Twitter");
		assertEquals("DetailsWebViewActivity", host.top().getClass().getSimpleName());
		assertTrue(host.top().getIntent().getStringExtra("launch_url").contains("url=" + ALCUtils.toURLEncoder(link)));
	}

	@Test
	public void calendarLinkAddsAnHourLongEventOrSaysThereIsNoCalendar() throws Exception {
		login().steps("click:Seafood Festival;link:inapp://openCalendar");
		Intent insert = lastOutside();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Seafood Festival", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Three days of oysters, crab and live music.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
		// Parsed in the JVM's default time zone; the end must be exactly one hour (3600000 ms)
		// after the start.
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2030-06-14 18:00:00").getTime();
		assertEquals(begin, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(begin + 3600000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

		// With activity checking on, an intent no installed activity can take throws, and the app
		// must answer with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		host.steps("link:inapp://openCalendar");
		assertEquals("Unable to add Event into Calendar", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventVideoOpensYoutubeOrTheWebView() throws Exception {
		login().steps("click:Chef's Table Video");
		// A YouTube watch link must leave the app as a vnd.youtube URI with the video id. A link
		// to the stub site stays in the app's web view.
		assertTrue(page().contains("<div class='play'><a href='https://www.youtube.com/watch?v=chef33'>"));
		host.steps("link:https://www.youtube.com/watch?v=chef33");
		assertEquals("vnd.youtube:chef33", lastOutside().getDataString());
		host.steps("link:" + server + "site/1/mobile.html");
		assertEquals("DetailsWebViewActivity", host.top().getClass().getSimpleName());
	}

	@Test
	public void scannedEventOpensItsDetailOrIsNotFound() throws Exception {
		String code = "http://127.0.0.1/QRcodes/gotoStore.php?rid=1&section=Event&itemId=";
		// The itemId suffix picks the event: 32 exists and opens its detail, 99 does not and
		// leaves the list with a toast.
		login().steps("click:More;click:Scan;click:#btn_qrscan;scan:" + code + "32");
		assertTrue(fragment("Event") instanceof EventDetailFragment);
		assertTrue(page().contains(">Wine Tasting</div>"));

		host.steps("back;click:More;click:#btn_qrscan;scan:" + code + "99");
		assertEquals("Scanned Item Not Found", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment("Event") instanceof EventFragment);
	}

	@Test
	public void aboutUsPageIsCachedAndRefetchedWhenItsVersionDiffers() throws Exception {
		login();
		String json = FileCache.ABOUTUS_JSON(RuntimeEnvironment.getApplication());
		// Cached version 1 and an old page: opening About us loads the cached file and leaves it
		// untouched.
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"URL\":\"x\"}", json);
		FileLoader.cacheJSONResponseAsFile("<p>Old page</p>", FileCache.ABOUTUS_HTML());
		host.steps("click:More;click:About us");
		AboutUsFragment about = (AboutUsFragment) fragment("About us");
		assertEquals(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()), shadowOf(about.getWebView()).getLastLoadedUrl());
		assertEquals("<p>Old page</p>", FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML()));

		// A reload fetches the page and styles it with the theme colours and a font from the raw
		// resources.
		host.steps("click:#btn_right_small");
		String html = FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML());
		assertTrue(html, html.contains("About Harbour Kitchen") && html.contains("background-color: #F5EFE6; color: #222222;")
				&& html.contains("url('file:///android_res/raw/" + ALCSettings.DESCRIPTION_FONT_FILE_NAME + "')"));

		// Version 0 differs from the server's, so just reopening the tab fetches the page again.
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"0\",\"URL\":\"x\"}", json);
		FileLoader.cacheJSONResponseAsFile("<p>Old page</p>", FileCache.ABOUTUS_HTML());
		host.steps("click:#btn_more;click:About us");
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML()).contains("About Harbour Kitchen"));
	}

	@Test
	public void aboutUsWithoutAPageShowsABlankPageInTheThemeColour() throws Exception {
		// This account's restaurant has no about-us page, so a blank page in its theme colour is
		// written and loaded instead.
		host = new Host().launch().login("owner2@juniper-bistro.example", "juniper123");
		host.steps("click:#btn_left;click:About us");
		assertEquals("<html><body bgcolor=\"#EEF4EF\"></body></html>", FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML()));
		assertEquals(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()), shadowOf(((AboutUsFragment) fragment("About us")).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void aboutUsWithAnUnreadableCacheOrReply() throws Exception {
		// A cached page without its cached JSON, then with an unreadable one: the page is fetched again.
		login();
		FileLoader.cacheJSONResponseAsFile("<p>Old page</p>", FileCache.ABOUTUS_HTML());
		host.steps("click:More;click:About us");
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML()).contains("About Harbour Kitchen"));
		FileLoader.cacheJSONResponseAsFile("x", FileCache.ABOUTUS_JSON(RuntimeEnvironment.getApplication()));
		FileLoader.cacheJSONResponseAsFile("<p>Old page</p>", FileCache.ABOUTUS_HTML());
		host.steps("click:#btn_more;click:About us");
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_HTML()).contains("About Harbour Kitchen"));

		// A reload whose reply is not an about-us record ends its spinner.
		StubServer.setReply("v2/0", "Service Unavailable");
		GlobalVariables.getInstance().setRestaurantId("0");
		host.steps("click:#btn_right_small");
		GlobalVariables.getInstance().setRestaurantId("1");
		StubServer.setReply("v2/0", null);
		// Whatever the bad reply, the spinner must be gone.
		assertEquals(View.GONE, fragment("About us").getView().findViewById(id("loading_view")).getVisibility());
	}
}
