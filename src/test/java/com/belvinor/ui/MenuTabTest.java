/*
 * Exercises the Menu and Favourites tabs, item detail, cart and sharing against the stub server.
 * Each test signs in, may seed the cached menu JSON, and drives the screens with step scripts. It
 * then reads back adapters, visible view text, the generated detail page file, WebView loads,
 * cookies and started intents. login() sets the host field that every view and list helper reads,
 * so it must run first in each test. The seeded cache picks the path taken: a cached menu with the
 * server's Version is shown as is, another Version triggers a fetch, and reload or pull always
 * fetches.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.util.ALCUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the Menu and Favourites tabs, item detail, cart and sharing, from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MenuTabTest {

	/**
	 * A cached menu at the server's Version with CategoryType S, which the Menu tab shows as a
	 * section list of "Starters,Cached Soup"; its only item id is 111.
	 */
	private static final String SOUP = "{\"Version\":\"1\",\"CategoryType\":\"S\",\"usingCart\":false,\"Categories\":[{\"title\":\"Starters\","
			+ "\"subMenu\":[{\"MenuID\":\"111\",\"title\":\"Cached Soup\",\"Price\":\"4.00\"}]}]}";
	/**
	 * Ends at itemId= so each test appends the item id to scan.
	 */
	private static final String SCAN = "click:More;click:Scan;click:#btn_qrscan;scan:https://cms.menuapp.example/QRcodes/gotoStore.php?rid=1&section=Menu&itemId=";
	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	/**
	 * Stores the host for the helpers as well as returning it.
	 */
	private Host login() throws Exception {
		return host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void cacheMenu(String json) {
		FileLoader.cacheJSONResponseAsFile(json, FileCache.MENU_JSON(app()));
	}

	private View view(String id) {
		return host.top().findViewById(ALCUtils.getResourceId("id", id));
	}

	/** The titles an adapter holds, e.g. "Starters,Cached Soup" (section rows give their name). */
	private static String items(Adapter a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o != null) {
				// The comma is added only once something is written, so skipped null items leave
				// no empty entries.
				sb.append(sb.length() > 0 ? "," : "").append(o instanceof SubMenu ? ((SubMenu) o).getTitle()
						: o instanceof MenuCategory ? ((MenuCategory) o).getTitle() : o);
			}
		}
		return sb.toString();
	}

	/** The texts shown in v, each followed by "|". */
	private static String shown(View v) {
		// GONE and INVISIBLE views drop their whole subtree, so hidden children never show up.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty TextViews add nothing. A row holding "Favourites" and "1" after other text yields
		// "...|Favourites|1|", which is the form the favourites test matches.
		String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += shown(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private String grid() {
		// The pull-to-refresh wrapper holds the GridView that carries the adapter.
		return items(((PullToRefreshGridView) view("category_grid")).getRefreshableView().getAdapter());
	}

	private String sectionList() {
		return items(((ListView) view("section_list_view")).getAdapter());
	}

	/** The list of the SubMenuFragment or FavoriteFragment on top of the tab. */
	private String topList(String tag) {
		// If no fragment has the tag, the null fragment makes getListAdapter() throw
		// NullPointerException.
		return items(((ListFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag)).getListAdapter());
	}

	private String page() {
		// The item detail screen writes its filled template to this cache file, so tests inspect
		// the HTML there.
		return FileLoader.getCacheJSONResponseFileAsString("menu_temp.html");
	}

	private Intent started() {
		// Peeks without removing, so repeated calls return the same intent until something takes
		// it off the queue.
		return shadowOf(app()).peekNextStartedActivity();
	}

	@Test
	public void cachedSectionListShownWhileVersionSameThenReloadFetches() throws Exception {
		login();
		cacheMenu(SOUP);
		host.steps("click:Menu");
		assertEquals("Starters,Cached Soup", sectionList());
		assertEquals(View.GONE, ((PullToRefreshGridView) view("category_grid")).getRefreshableView().getVisibility());
		// Reload fetches even though the cached Version matched, and replaces both the view and
		// the cached file.
		host.steps("click:#btn_right_small");
		assertEquals("Mains,Desserts", grid());
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.MENU_JSON(app())).contains("\"Mains\""));
	}

	@Test
	public void differentCachedVersionFetchesMenu() throws Exception {
		login();
		// Version 0 differs from the server's 1, so opening the tab fetches instead of showing the
		// soup.
		cacheMenu(SOUP.replace("\"Version\":\"1\"", "\"Version\":\"0\""));
		host.steps("click:Menu");
		assertEquals("Mains,Desserts", grid());
	}

	@Test
	public void emptyMenuShowsItsText() throws Exception {
		login();
		// Type M with no categories shows the no-menu text in place of the menu frame.
		cacheMenu("{\"Version\":\"1\",\"CategoryType\":\"M\",\"Categories\":[]}");
		host.steps("click:Menu");
		assertEquals(View.VISIBLE, view("no_menu_text").getVisibility());
		assertEquals(View.GONE, view("menu_frame").getVisibility());
	}

	@Test
	public void pullOnListAndGridFetchesAnew() throws Exception {
		login();
		cacheMenu(SOUP);
		// Pulling the section list fetches the grid menu.
		host.steps("click:Menu;pull:#section_list_view");
		assertEquals("Mains,Desserts", grid());
		host.steps("pull:#category_grid");
		// Pulling the grid then records its last-updated preference.
		assertTrue(ALCUtils.getSharedPreference().getString("grid_menu_last_updated_time", "").length() > 0);
	}

	@Test
	public void errorToastOnlyWithoutCache() throws Exception {
		login();
		String server = System.getProperty("belvinor.server");
		// Points the app at an address the test expects to refuse connections; the finally block
		// restores the saved value.
		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		try {
			String error = app().getString(ALCUtils.getResourceId("string", "server_error"));
			host.steps("click:Menu");
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			// Reset between steps, so each check sees only the toast raised by the step that
			// follows it.
			ShadowToast.reset();
			host.steps("click:#btn_right_small");
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			cacheMenu(SOUP);
			host.steps("click:Events;click:Menu");
			assertEquals("Starters,Cached Soup", sectionList());
			// With a cache present, the same failing fetch shows the cached list and raises no
			// toast.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("belvinor.server", server);
		}
	}

	@Test
	public void subCategoriesNestAsTheDataNests() throws Exception {
		login();
		host.steps("click:Menu;click:Desserts");
		// Desserts holds a nested category first and then its items, and opening that category
		// lists its own items.
		assertEquals("Ice Creams,Lemon Tart,Cheese Board", topList("Menu"));
		host.steps("click:Ice Creams");
		assertEquals("Vanilla Ice Cream", topList("Menu"));
	}

	@Test
	public void itemDetailFillsTemplateAndSwapsImage() throws Exception {
		login();
		host.steps("click:Menu;click:Mains;click:Grilled Sea Bass");
		// The template must be filled with name, price and description without HTML-escaped text,
		// and must carry the customise link and the image-swap script.
		assertTrue(page(), page().contains("Grilled Sea Bass") && page().contains("18.50")
				&& page().contains("With lemon butter and greens. Made fresh every day") && !page().contains("&lt;")
				&& page().contains("inapp://customiseOrder") && page().contains("function changeImage"));
		// The image swap is delayed, so the step waits before reading the WebView's last load.
		host.steps("later:500");
		WebView web = (WebView) view("detail_webview");
		// The swap calls changeImage with a local file URL of item 111's preview image.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("javascript:changeImage\\('file:///.*/menu111_preview_20240301.png'\\)"));
		host.steps("back;click:Mussels");
		// Mussels shows a sale price and no customise link.
		assertTrue(page().contains("NOW 12.00") && !page().contains("inapp://customiseOrder"));
	}

	@Test
	public void videoLinksOpenYoutubeOrWebViewThenMediaPlayer() throws Exception {
		login();
		host.steps("click:Menu;click:Desserts;click:Lemon Tart");
		host.step("link:https://www.youtube.com/watch?v=LemonTart01");
		// YouTube watch links become a vnd.youtube intent carrying the video id.
		assertEquals("vnd.youtube:LemonTart01", started().getDataString());
		String video = StubServerSetting.start() + "media/ice_cream.mp4";
		host.steps("back;click:Ice Creams;click:Vanilla Ice Cream");
		host.step("link:" + video);
		// A plain video link from the menu detail first opens DetailsWebViewActivity with that
		// URL.
		assertEquals(video, started().getStringExtra(DetailsWebViewActivity.LAUNCH_URL));
		host.settle();
		host.step("link:" + video);
		assertEquals("video/*", started().getType());
	}

	@Test
	public void cartPagesAndBadgeFollowCookie() throws Exception {
		login();
		host.steps("click:Menu;click:Mains;click:#btn_right_small");
		assertTrue(host.top() instanceof DetailsWebViewActivity);
		WebView web = (WebView) view("detail_webview");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://cms.menuapp.example/mobile/order/show_cart.php?udid="));
		// The cart count is read from this cookie when a page finishes, so the test sets it and
		// calls onPageFinished itself.
		CookieManager.getInstance().setCookie(url, "ALC_cart_count=3");
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		host.steps("back");
		// Back on the tab, the header badge shows the cookie's count.
		assertEquals("3", ((BelviNorTabActivity) host.top()).getHeaderCartBadge().getText().toString());
		host.steps("click:Grilled Sea Bass;link:inapp://customiseOrder");
		// The customise link opens the order page for restaurant 1 and item 111.
		assertTrue(shadowOf((WebView) view("detail_webview")).getLastLoadedUrl().contains("mobile/order/index.php?rid=1&mid=111&"));
	}

	@Test
	public void shareByEmailFacebookTwitterAndSms() throws Exception {
		login();
		host.steps("click:Menu;click:Mains;click:Grilled Sea Bass;click:#btn_right_small;click:#btn_share");
		host.step("click:Share via Email");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Grilled Sea Bass", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The email body carries the item's share link.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("menu.php?rid=1&mid=111"));
		host.steps("wait;click:#btn_share;click:Share on Facebook");
		// Facebook sharing starts no activity.
		assertNull(started());
		host.steps("click:#btn_share");
		host.step("click:Share on Twitter");
		// Twitter opens DetailsWebViewActivity with a share URL.
		assertTrue(started().getStringExtra(DetailsWebViewActivity.LAUNCH_URL).startsWith("http://twitter.com/share?"));
		host.steps("wait;back;click:#btn_share");
		host.step("click:Share via SMS");
		assertEquals("https://cms.menuapp.example/share/menu.php?rid=1&mid=111", started().getStringExtra("sms_body"));
	}

	@Test
	public void favouritesAddRemoveListAndOpen() throws Exception {
		login();
		host.steps("click:Menu;click:Mains;click:Grilled Sea Bass;click:#btn_right_small;click:#btn_favorite;back");
		// Pressing favourite twice on Mussels adds and then removes it, so only item 111 remains.
		host.steps("click:Mussels;click:#btn_right_small;click:#btn_favorite;click:#btn_favorite;back");
		assertEquals(1, FileLoader.getFavoritesCount());
		assertEquals("111", ((SubMenu) FileLoader.getFavorites().get(0)).getMenuID());
		host.steps("back;click:More");
		// The More screen shows the favourites count next to its label.
		assertTrue(shown(host.top().getWindow().getDecorView()).contains("|Favourites|1|"));
		host.steps("click:Favourites");
		assertEquals("Grilled Sea Bass", topList("Favorite"));
		host.steps("click:Grilled Sea Bass;link:inapp://customiseOrder");
		assertTrue(shadowOf((WebView) view("detail_webview")).getLastLoadedUrl().contains("mobile/order/index.php?rid=1&mid=111&"));
		host.steps("back;click:#btn_right_small;click:#btn_favorite");
		// Removing the last favourite empties the store and shows the no-favourites text.
		assertEquals(0, FileLoader.getFavoritesCount());
		assertEquals(View.VISIBLE, view("no_favorites").getVisibility());
	}

	@Test
	public void scannedItemOpensItsDetail() throws Exception {
		login();
		host.steps(SCAN + "111;wait");
		// Scanning id 111 opens that item's detail page.
		assertTrue(page(), page().contains("Grilled Sea Bass"));
	}

	@Test
	public void scannedItemNotInSectionListIsNotFound() throws Exception {
		login();
		cacheMenu(SOUP);
		host.steps(SCAN + "999;wait");
		// With the soup section list cached, an id that is not in it gives this toast.
		assertEquals("Scanned Item Not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsShownAgainAfterAnotherCategoryDroppedTheCachedMenus() throws Exception {
		login();
		host.steps("click:Menu;click:Events;click:Menu;click:Desserts;click:Ice Creams;back");
		// The server's Ice Creams differ from the cached one: opening it again drops every cached menu file.
		FileLoader.cacheJSONResponseAsFile(FileLoader.getCacheJSONResponseFileAsString("menucat13.json").replace("\"Version\": \"1\"", "\"Version\": \"0\""), "menucat13.json");
		// Reopening Ice Creams fetches again; the lists must still fill afterwards.
		host.steps("click:Ice Creams;back");
		assertEquals("Ice Creams,Lemon Tart,Cheese Board", topList("Menu"));
		host.steps("back;click:Events;click:Menu");
		// With the cached menus dropped, returning to Menu fetches the grid anew.
		assertEquals("Mains,Desserts", grid());
	}

	@Test
	public void scannedItemWhenTheFirstMenuRequestFails() throws Exception {
		login();
		host.unreachable(SCAN + "111;wait");
		assertEquals("Scanned Item Not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptiedCartCookieHidesTheBadge() throws Exception {
		login();
		host.steps("click:Menu;click:Mains;click:#btn_right_small");
		WebView web = (WebView) view("detail_webview");
		String url = shadowOf(web).getLastLoadedUrl();
		CookieManager.getInstance().setCookie(url, "ALC_cart_count=3");
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// An empty count after a non-empty one must hide the badge rather than leave "3".
		CookieManager.getInstance().setCookie(url, "ALC_cart_count=");
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		host.steps("back");
		assertEquals(View.GONE, ((BelviNorTabActivity) host.top()).getHeaderCartBadge().getVisibility());
	}

	@Test
	public void phoneLinkWithoutSlashesOffersTheNumber() throws Exception {
		login();
		host.steps("click:Menu;click:Mains;click:Grilled Sea Bass;link:tel:0123456");
		// A tel: link without slashes shows a confirm dialog naming the number.
		assertTrue(shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Call: 0123456?"));
	}

	@Test
	public void backBeforeTheDetailArrives() throws Exception {
		login();
		host.steps("click:Menu;click:Mains");
		host.step("click:Grilled Sea Bass");
		((FragmentActivity) host.top()).getSupportFragmentManager().executePendingTransactions();
		host.step("back");
		host.settle();
		// After settling, the Mains list is shown again.
		assertEquals("Grilled Sea Bass,Mussels", topList("Menu"));
	}
}
