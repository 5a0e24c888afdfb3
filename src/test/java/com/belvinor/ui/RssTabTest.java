/*
 * Exercises the RSS tab of a logged-in host: categories come from the stub server or the cached
 * RSS JSON, and the feed of one category is listed. The id of the last chosen category is kept in
 * shared preferences and decides which feed opens. The right slide menu switches categories and
 * closes. Rows are read from the adapters of the ListFragments tagged "RSS" and "right_menu"
 * rather than from the screen. Errors are checked through toasts and alert dialogs.
 * StubServer.setReply overrides a path's answer and is always reset to null in finally, so later
 * tests get the normal reply.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.rss.RssItem;
import com.belvinor.util.ALCUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 13: the RSS tab (categories from rss.php, their feeds, right slide menu), from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RssTabTest {

	/**
	 * Base URL of the stub server, ending with a slash, since feed paths are appended to it
	 * directly.
	 */
	private static String server;
	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		server = StubServerSetting.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Overwrites the cached RSS JSON with the given category objects. An empty string gives an
	 * empty RSS array, which unreadableFeedAndEmptyCategoryListGiveTheirMessages relies on.
	 */
	private static void cacheRss(String categories) {
		FileLoader.cacheJSONResponseAsFile("{\"API_Version\":\"3\",\"Version\":\"1\",\"RSS\":[" + categories + "]}", FileCache.RSS_JSON(app()));
	}

	/**
	 * One category in the JSON shape the cache holds, with the icon fields left empty.
	 */
	private static String category(String id, String url, String caption) {
		return "{\"id\":\"" + id + "\",\"URL\":\"" + url + "\",\"Caption\":\"" + caption + "\",\"Icon\":\"\",\"IconDate\":\"\"}";
	}

	private void login() throws Exception {
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
	}

	private void rssTab() throws Exception {
		host.steps("click:More;click:RSS");
	}

	private ListAdapter adapter(String tag) {
		// Finds the fragment by tag in the tab activity. The cast fails if the top activity is not
		// a BelviNorTabActivity.
		return ((ListFragment) ((BelviNorTabActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag)).getListAdapter();
	}

	/** The titles of the feed's rows, e.g. "Spring menu is here,New terrace opens". */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter("RSS").getCount(); i++) {
			// Adds a comma before every title but the first, which gives "A,B".
			sb.append(i > 0 ? "," : "").append(((RssItem) adapter("RSS").getItem(i)).getTitle());
		}
		return sb.toString();
	}

	private static String text(View row, String id) {
		return ((TextView) row.findViewById(ALCUtils.getResourceId("id", id))).getText().toString();
	}

	private static String string(String name) {
		return app().getString(ALCUtils.getResourceId("string", name));
	}

	@Test
	public void firstCategoryFeedListedAndCategoriesCached() throws Exception {
		login();
		rssTab();
		// On a fresh start the first category's feed is listed and its id, 91, is stored as the
		// last choice.
		assertEquals("Spring menu is here,New terrace opens", rows());
		// A null convertView makes the adapter build a new row. The throwaway ListView only serves
		// as the parent.
		View row = adapter("RSS").getView(0, null, new ListView(host.top()));
		assertEquals("Spring menu is here - read on for the details.", text(row, "rss_description"));
		assertEquals("Mar 1, 2024", text(row, "rss_date"));
		assertEquals(View.VISIBLE, row.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer")).getVisibility());
		row = adapter("RSS").getView(1, null, new ListView(host.top()));
		// The second item has no thumbnail, so its thumbnail layer is GONE rather than only
		// hidden.
		assertEquals(View.GONE, row.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer")).getVisibility());
		assertEquals("91", ALCUtils.getSharedPreference().getString("LAST_SELECTED_CAT_ID", ""));
		// The categories fetched from the server, including Offers, were written to the cache.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.RSS_JSON(app())).contains("\"Offers\""));
	}

	@Test
	public void cachedCategoriesAndLastChosenCategoryUsedAtStart() throws Exception {
		login();
		cacheRss(category("91", server + "site/1/news.xml", "Cached News") + "," + category("92", server + "site/1/offers.xml", "Cached Offers"));
		// The stored id 92 selects the second cached category, so its feed opens. The menu,
		// meanwhile, lists the cached captions.
		ALCUtils.setStringPreference("LAST_SELECTED_CAT_ID", "92");
		rssTab();
		assertEquals("Midweek lunch deal,Happy hour", rows());
		assertEquals("Cached News", ((com.belvinor.parse.Rss) adapter("right_menu").getItem(0)).getCaption());
	}

	@Test
	public void rightMenuSwitchesCategoryAndCloses() throws Exception {
		login();
		rssTab();
		host.steps("click:#btn_right");
		assertTrue(((BelviNorTabActivity) host.top()).getSlidingMenu().isMenuShowing());
		// Choosing a category by caption loads its feed, closes the menu and stores its id.
		host.steps("click:Offers");
		assertEquals("Midweek lunch deal,Happy hour", rows());
		assertFalse(((BelviNorTabActivity) host.top()).getSlidingMenu().isMenuShowing());
		assertEquals("92", ALCUtils.getSharedPreference().getString("LAST_SELECTED_CAT_ID", ""));
	}

	@Test
	public void pullFetchesAnewAndErrorsGiveTheirMessages() throws Exception {
		login();
		rssTab();
		// Kept to compare identity after the pull: a different object proves the feed was fetched
		// again and not reused.
		Object first = adapter("RSS").getItem(0);
		host.steps("pull");
		assertEquals("Spring menu is here,New terrace opens", rows());
		assertNotSame(first, adapter("RSS").getItem(0));
		// A pull through unreachable must end in the server_error toast.
		host.unreachable("pull");
		assertEquals(string("server_error"), ShadowToast.getTextOfLatestToast());
		// With no active network, a pull gives the general network toast instead.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.steps("pull");
		assertEquals(string("general_network_error_mssg"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreadablePullReplyEndsTheLoading() throws Exception {
		login();
		rssTab();
		// The API answers a page that is not its JSON.
		StubServer.setReply("v2/1", "Service Unavailable");
		try {
			host.steps("pull");
		} finally {
			// Null restores the stub's normal reply for later tests.
			StubServer.setReply("v2/1", null);
		}
		ListFragment rss = (ListFragment) ((BelviNorTabActivity) host.top()).getSupportFragmentManager().findFragmentByTag("RSS");
		// The failed reply must still hide the loading view.
		assertEquals(View.GONE, rss.getView().findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility());
	}

	@Test
	public void unreadableFeedAndEmptyCategoryListGiveTheirMessages() throws Exception {
		login();
		// The category URL answers with something that is not an RSS feed, which gives
		// rss_format_error.
		cacheRss(category("91", server + "v2/radio.php?rid=1", "News"));
		rssTab();
		assertEquals(string("rss_format_error"), ShadowToast.getTextOfLatestToast());
		// With no categories cached, reopening the tab shows an alert whose message is
		// invaild_rss_feed.
		cacheRss("");
		host.steps("click:#btn_more;click:RSS");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("invaild_rss_feed"), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void tapOpensItemLinkInDetailsWebView() throws Exception {
		login();
		rssTab();
		// Tapping an item opens DetailsWebViewActivity with the item's link and the RSS web view
		// type. Going back shows the same rows.
		host.steps("click:New terrace opens");
		assertTrue(host.top() instanceof DetailsWebViewActivity);
		Intent intent = host.top().getIntent();
		assertEquals(server + "site/1/mobile.html#news2", intent.getStringExtra(DetailsWebViewActivity.LAUNCH_URL));
		assertEquals("webview_type_rss", intent.getStringExtra(DetailsWebViewActivity.WEBVIEW_TYPE));
		host.steps("back");
		assertEquals("Spring menu is here,New terrace opens", rows());
	}
}
