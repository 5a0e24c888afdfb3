/*
 * Robolectric tests of login, the theme-driven tab screen, and its error, expiry, push and back
 * handling, run against a stub server whose URL is saved once per class. Tests point the app
 * elsewhere by setting the belvinor.server system property, which reaches the offline and
 * unparsable cases. restore() runs after each test, puts the property back and marks restaurant 1
 * unpaid. Theme cases rewrite the cached theme JSON (versions, tab lists) before restarting
 * BelviNorTabActivity through the Host, so each restart reads the edited cache. clientBuild()
 * clears the static demo flag and fixes restaurant 1.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.parse.PushService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start and the main screen: login, theme, tabs, More, slide menus, error and expiry views, push, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String OWNER1 = "owner1@harbour-kitchen.example";
	/**
	 * The URL the stub server returned at start. Tests change the property, and restore() writes
	 * this back.
	 */
	private static String server;

	@BeforeClass
	public static void server() throws Exception {
		server = StubServerSetting.start();
	}

	@After
	public void restore() {
		// Runs even after a failed assertion, so a test that pointed at an unreachable server does
		// not spill into the next.
		System.setProperty("belvinor.server", server);
		StubServer.setPaid("1", false);
	}

	private static View view(Activity a, String id) {
		return a.findViewById(ALCUtils.getResourceId("id", id));
	}

	private static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", name));
	}

	private static TabWidget tabs(Activity a) {
		return (TabWidget) a.findViewById(android.R.id.tabs);
	}

	/** The client build: what BelviNorApplication sets from a client's clientapp/RestaurantID.json. */
	private static void clientBuild() {
		ALCSettings.IS_DEMO_APP = false;
		GlobalVariables.getInstance().setRestaurantId("1");
	}

	@Test
	public void demoLoginChecksFieldsAndCredentials() throws Exception {
		// Empty fields toast enter_fields_mssg and stay on the login screen. The same Host then
		// tries again.
		Host h = new Host().launch().login("", "");
		assertEquals(string("enter_fields_mssg"), ShadowToast.getTextOfLatestToast());
		h.login(OWNER1, "wrong");
		assertEquals(string("invalid_credentials"), ShadowToast.getTextOfLatestToast());
		assertTrue(h.top() instanceof LoginActivity);
		h.login(OWNER1, "harbour123");
		assertTrue(h.top() instanceof BelviNorTabActivity);
		assertEquals("1", GlobalVariables.getInstance().getRestaurantId());
	}

	@Test
	public void themeTabsAndMoreGrid() throws Exception {
		Host h = new Host().launch().login(OWNER1, "harbour123");
		TabWidget tabs = tabs(h.top());
		// The theme has 22 tabs. The view at index 4 is hidden, and More sits at index 21.
		assertEquals(22, tabs.getTabCount());
		assertEquals("Events", ((TextView) tabs.getChildTabViewAt(0).findViewById(ALCUtils.getResourceId("id", "title"))).getText());
		assertNotNull(((android.widget.ImageView) tabs.getChildTabViewAt(0).findViewById(ALCUtils.getResourceId("id", "icon"))).getDrawable());
		assertEquals(View.GONE, tabs.getChildTabViewAt(4).getVisibility());
		h.steps("click:More");
		GridView grid = (GridView) view(h.top(), "gridview");
		assertEquals(17, grid.getCount());
		h.steps("click:Links");
		assertEquals("Links", ((BelviNorTabActivity) h.top()).getCurrentTabType());
		assertEquals(View.VISIBLE, view(h.top(), "btn_more").getVisibility());
		h.steps("click:#btn_more");
		assertEquals("More", ((BelviNorTabActivity) h.top()).getCurrentTabType());
	}

	@Test
	public void leftMenuRowSwitchesContentAndCloses() throws Exception {
		// This second account's theme hides the tab bar and uses the left slide menu instead.
		Host h = new Host().launch().login("owner2@juniper-bistro.example", "juniper123");
		BelviNorTabActivity tab = (BelviNorTabActivity) h.top();
		assertEquals(View.GONE, tabs(tab).getVisibility());
		h.steps("click:#btn_left");
		assertTrue(tab.getSlidingMenu().isMenuShowing());
		h.steps("click:Events");
		assertEquals("Event", tab.getCurrentTabType());
		assertFalse(tab.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void cachedThemeWhenServerDownElseErrorViewWithReloadAndLogin() throws Exception {
		Host h = new Host().launch().login(OWNER1, "harbour123");
		// Port 1 on localhost makes theme requests fail, yet the cached theme still gives 22 tabs.
		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		h.start(BelviNorTabActivity.class);
		assertEquals(22, tabs(h.top()).getTabCount());

		// With the cached theme deleted as well, only the error view remains. Reloading after the
		// server is back restores the tabs.
		FileLoader.deleteCacheJSONFile(string("json_theme"));
		h.start(BelviNorTabActivity.class);
		assertEquals(View.VISIBLE, view(h.top(), "error_view").getVisibility());
		assertEquals(string("server_connect_error"), ((TextView) view(h.top(), "error_mssg")).getText().toString());
		System.setProperty("belvinor.server", server);
		h.steps("click:#btn_theme_reload");
		assertEquals(22, tabs(h.top()).getTabCount());

		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		FileLoader.deleteCacheJSONFile(string("json_theme"));
		// Offline with no cache, the login button returns to LoginActivity and empties the
		// restaurant id.
		h.start(BelviNorTabActivity.class).steps("click:#btn_login");
		assertTrue(h.top() instanceof LoginActivity);
		assertEquals("", GlobalVariables.getInstance().getRestaurantId());
	}

	@Test
	public void expiredAccountInClientBuildOffersAdminEmail() throws Exception {
		clientBuild();
		// In the client build the app opens the tab activity without a login step.
		Host h = new Host().launch();
		Activity tab = h.top();
		assertTrue(tab instanceof BelviNorTabActivity);
		assertEquals(View.GONE, tab.findViewById(android.R.id.tabhost).getVisibility());
		assertTrue(((TextView) view(tab, "error_mssg")).getText().toString().contains("subscription has expired"));
		h.steps("click:#btn_admin_email");
		// The last outside intent wraps the mail intent in EXTRA_INTENT, addressed to the account
		// owner.
		Intent mail = h.outside.get(h.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(OWNER1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void pushPromptOnFirstPaidThemeAndBadges() throws Exception {
		clientBuild();
		StubServer.setPaid("1", true);
		// A paid restaurant plus one saved favourite: launching shows the push prompt, and the
		// More tab gets a badge.
		FileLoader.saveToFavorites(new java.util.ArrayList<com.belvinor.parse.MultiTierMenu>(
				java.util.Collections.singletonList(new com.belvinor.parse.SubMenu())));
		Host h = new Host().launch();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		h.steps("click:" + string("yes"));
		assertTrue(PushService.getSubscriptions(h.top()).contains(""));
		assertEquals("Push messages are enabled.", ShadowToast.getTextOfLatestToast());
		// Favourites sit behind More (the tab past the fourth): More shows "N".
		TextView badge = (TextView) tabs(h.top()).getChildTabViewAt(21).findViewById(ALCUtils.getResourceId("id", "tab_badge"));
		assertEquals("N", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void backPopsDetailThenAsksAndLogoutReturnsToLogin() throws Exception {
		Host h = new Host().launch().login(OWNER1, "harbour123").steps("click:Seafood Festival");
		BelviNorTabActivity tab = (BelviNorTabActivity) h.top();
		// Opening an event pushes one detail entry. The first back pops it, and the second asks
		// before leaving.
		assertEquals(1, tab.getSupportFragmentManager().getBackStackEntryCount());
		h.steps("back");
		assertEquals(0, tab.getSupportFragmentManager().getBackStackEntryCount());
		h.steps("back");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Cancel keeps the app open. The Version screen's right button logs out, and the tab
		// activity must be finishing or destroyed.
		h.steps("click:Cancel;click:More;click:Version;click:#btn_right_big");
		assertTrue(h.top() instanceof LoginActivity);
		assertTrue(tab.isFinishing() || tab.isDestroyed());
	}

	/** Theme-state rules: what the server's reply does to the cached theme. */
	@Test
	public void themeStateRules() throws Exception {
		Host h = new Host().launch().login(OWNER1, "harbour123");
		String theme = FileLoader.getCacheJSONResponseFileAsString(string("json_theme"));
		// The file named by json_links serves as a marker: it must survive an applied theme update
		// and be gone after an API version change.
		String events = string("json_links");
		FileLoader.cacheJSONResponseAsFile("{}", events);

		// Same version: nothing new to apply, no update dialog.
		h.start(BelviNorTabActivity.class);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// Different version: the new theme is applied after a "Theme Update" notice.
		FileLoader.cacheJSONResponseAsFile(theme.replaceFirst("\"Version\":\\s*\"1\"", "\"Version\":\"0\""), string("json_theme"));
		h.start(BelviNorTabActivity.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		h.steps("click:" + string("button_ok"));
		assertTrue(FileLoader.isFileAvailable(events));

		// A different API version makes every cached JSON file unusable.
		FileLoader.cacheJSONResponseAsFile(theme.replaceFirst("\"API_Version\":\\s*\"3\"", "\"API_Version\":\"2\""), string("json_theme"));
		h.start(BelviNorTabActivity.class);
		assertFalse(FileLoader.isFileAvailable(events));
		assertEquals(22, tabs(h.top()).getTabCount());

		// An unparsable reply: the cache is shown when there is one (here a cached theme with one
		// tab, which also shows a "tabs" layout of five or fewer), else the error view.
		org.json.JSONObject cached = new org.json.JSONObject(theme);
		org.json.JSONArray favorite = new org.json.JSONArray();
		// Keeps only tab index 10, the Favorite tab, as the cached theme's single tab.
		favorite.put(cached.getJSONArray("Tabs").getJSONObject(10));
		FileLoader.cacheJSONResponseAsFile(cached.put("Tabs", favorite).toString(), string("json_theme"));
		// A path beyond the API root makes the reply unparsable, so the cached one-tab theme is
		// used.
		System.setProperty("belvinor.server", server + "not-the-api/");
		h.start(BelviNorTabActivity.class);
		assertEquals(1, tabs(h.top()).getTabCount());
		assertEquals("Favorite", ((BelviNorTabActivity) h.top()).getCurrentTabType());
		assertTrue(FileLoader.deleteCacheJSONFile(string("json_theme")));
		h.start(BelviNorTabActivity.class);
		assertEquals(View.VISIBLE, view(h.top(), "error_view").getVisibility());
	}

	/** The cached theme with its tabs replaced by those at the given indexes (a negative one: that tab with its type in capitals). */
	private static org.json.JSONObject cachedTheme(int... indexes) throws Exception {
		org.json.JSONObject theme = new org.json.JSONObject(FileLoader.getCacheJSONResponseFileAsString(string("json_theme")));
		org.json.JSONArray tabs = new org.json.JSONArray();
		for (int i : indexes) {
			org.json.JSONObject tab = theme.getJSONArray("Tabs").getJSONObject(Math.abs(i));
			tabs.put(i < 0 ? tab.put("Type", tab.getString("Type").toUpperCase()) : tab);
		}
		return theme.put("Tabs", tabs);
	}

	@Test
	public void badgeOfATypeWithoutATabIsDrawnNowhere() throws Exception {
		Host h = new Host().launch().login(OWNER1, "harbour123");
		// A theme (same version as the server's) with Events and Menu only: no Favourites tab to badge.
		FileLoader.cacheJSONResponseAsFile(cachedTheme(0, 1).toString(), string("json_theme"));
		// Favouriting a dish would badge Favourites, which this two-tab theme lacks, so tab 0's
		// badge stays hidden.
		h.start(BelviNorTabActivity.class).steps("click:Menu;click:Mains;click:Grilled Sea Bass;click:#btn_right_small;click:#btn_favorite");
		assertEquals(2, tabs(h.top()).getTabCount());
		assertEquals(View.GONE, tabs(h.top()).getChildTabViewAt(0).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());
	}

	@Test
	public void tabTypeInOtherCaseOpensItsScreen() throws Exception {
		Host h = new Host().launch().login(OWNER1, "harbour123");
		// Tab 13 in capitals, opened offline from the cache. The fragment must still be the mobile
		// web one, under the tag MOBILE WEBSITE.
		FileLoader.cacheJSONResponseAsFile(cachedTheme(0, -13).toString(), string("json_theme"));
		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		h.start(BelviNorTabActivity.class).steps("click:Web");
		assertTrue(((BelviNorTabActivity) h.top()).getSupportFragmentManager().findFragmentByTag("MOBILE WEBSITE") instanceof MobileWebpageFragment);
	}

	@Test
	public void leftMenuThemeUpdateKeepsTheShownTypeWhereverItMoved() throws Exception {
		Host h = new Host().launch().login("owner2@juniper-bistro.example", "juniper123");
		// An older theme, cached, had About us first; opened offline, it shows About us.
		FileLoader.cacheJSONResponseAsFile(cachedTheme(4, 1, 2, 3, 0, 5, 6, 7).put("Version", "0").toString(), string("json_theme"));
		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		h.start(BelviNorTabActivity.class);
		BelviNorTabActivity tab = (BelviNorTabActivity) h.top();
		assertEquals("About us", tab.getCurrentTabType());
		// Back online, a link opens a page; on return the server's theme (Menu first) is applied.
		System.setProperty("belvinor.server", server);
		// Returning from the link page applies the server's theme after its notice. About us must
		// stay the shown tab and its fragment visible.
		h.steps("link:https://www.example.com/;click:#btn_right_big;click:" + string("button_ok"));
		assertEquals("About us", tab.getCurrentTabType());
		assertTrue(tab.getSupportFragmentManager().findFragmentByTag("About us").isVisible());
	}

	@Test
	public void themeUpdateReachesNoClosedDetail() throws Exception {
		Host h = new Host().launch().login("owner2@juniper-bistro.example", "juniper123");
		h.steps("click:Soup of the Day;back;click:#btn_left;click:Radio");
		// The restaurant changes its theme while the user is away from the app.
		FileLoader.cacheJSONResponseAsFile(cachedTheme(0, 1, 2, 3, 4, 5, 6, 7).put("Version", "0").toString(), string("json_theme"));
		h.steps("home;click:Ok");
		// The closed menu detail got no call: it would have written its page file again.
		assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath(ALCSettings.MENU_TEMP_HTML).exists());
	}
}
