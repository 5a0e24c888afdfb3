/*
 * Tests the Location and Links tabs and the branch contact screen against the stub server. Tests
 * sign in through Host, often clear the known location, and open a tab. They steer what is listed
 * with locate and tap steps or with cached contacts and links JSON. Assertions render each adapter
 * row, read the map center and overlays, and check dialog messages and the intents Host records in
 * its outside list. The host field is set by openLocation() or by the test itself before any
 * helper reads it.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.gps.CurrentLocationManager;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Issue 9: the Location and Links tabs and the branch contact screen, from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTabTest {

	/**
	 * Two branches that tests seed as cached contacts; with no fix they list in this order, Quay
	 * Street first.
	 */
	private static final String QUAY = "{\"BranchName\":\"Quay Street\",\"Address\":\"12 Quay Street, Northport\",\"Latitude\":51.5012,\"Longitude\":-0.1201}";
	private static final String MARKET = "{\"BranchName\":\"Market Square\",\"Address\":\"3 Market Square, Northport\",\"Latitude\":51.5034,\"Longitude\":-0.1154}";

	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	private static int id(String name) {
		return ALCUtils.getResourceId("id", name);
	}

	/** Logs in with no location fix known yet and opens the Location tab. */
	private LocationActivity openLocation() throws Exception {
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		// Clearing the fix makes branches start without distances and in reply order.
		new CurrentLocationManager().setBestLocation(null, null);
		host.steps("click:More;click:Location");
		return location();
	}

	private LocationActivity location() {
		// The Location tab fragment hosts a LocationActivity, which holds the list and map views.
		return (LocationActivity) ((LocationFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag("Location")).getHostedActivity();
	}

	/** The rows of a list as "text|text" of the given views. */
	private static List<String> rows(ListView list, String... views) {
		// The header row added to the list is skipped by unwrapping the adapter, so only data rows
		// are rendered.
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			String text = "";
			for (String v : views) {
				// A separator is added only after non-empty text. So "Quay Street" with an empty
				// distance gives "Quay Street|", while an empty title with "0.5 Km" gives just
				// "0.5 Km".
				text += (text.length() > 0 ? "|" : "") + ((TextView) row.findViewById(id(v))).getText();
			}
			rows.add(text);
		}
		return rows;
	}

	private static List<String> branches(Activity location) {
		return rows((ListView) location.findViewById(id("branch_list")), "branch_title", "distance");
	}

	private static String dialogMessage() {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private Intent lastOutside() {
		// Throws if Host has recorded no outside intent yet.
		return host.outside.get(host.outside.size() - 1);
	}

	@Test
	public void branchListIsSortedByDistanceFromTheLocation() throws Exception {
		LocationActivity location = openLocation();
		// Opening the tab without a fix shows this GPS prompt.
		assertEquals("Your GPS providers is disabled, Go to the GPS settings in order to activate it.", dialogMessage());
		host.steps("click:GPS Settings;click:List");
		// The settings button starts the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastOutside().getAction());
		assertEquals("[Quay Street|, Market Square|]", branches(location).toString());

		host.steps("locate:51.5040,-0.1150");
		// Distances show in Km to two decimals and the nearer branch moves first: 0.07 Km beats
		// 0.47 Km.
		assertEquals("[Market Square|0.07 Km, Quay Street|0.47 Km]", branches(location).toString());
		host.steps("locate:51.5074,-0.1278");
		assertEquals("[Quay Street|0.87 Km, Market Square|0.97 Km]", branches(location).toString());
		host.steps("locate:40.7128,-74.0060");
		// Both read 1000+, yet the order differs between far fixes in this and the next test, so
		// sorting uses the computed distance rather than the label.
		assertEquals("[Quay Street|1000+ Km, Market Square|1000+ Km]", branches(location).toString());
	}

	@Test
	public void cachedBranchesShowMilesOrTheNoBranchText() throws Exception {
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		new CurrentLocationManager().setBestLocation(null, null);
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"DistanceUnit\":\"Km\",\"Branches\":[]}",
				FileCache.CONTACTS_JSON(RuntimeEnvironment.getApplication()));
		// Cancel dismisses the GPS prompt, and List shows the branch list.
		host.steps("click:More;click:Location;click:Cancel;click:List");
		TextView none = (TextView) location().findViewById(id("no_branch_text"));
		// An empty Branches array shows the no-branch text.
		assertTrue(none.isShown());
		assertEquals("No locations available", none.getText().toString());

		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"DistanceUnit\":\"Mi\",\"Branches\":[" + QUAY + "," + MARKET + "]}",
				FileCache.CONTACTS_JSON(RuntimeEnvironment.getApplication()));
		// Reopening the tab reads the newly cached two-branch reply.
		host.steps("click:#btn_more;click:Location;click:Cancel");
		assertEquals("[Quay Street|, Market Square|]", branches(location()).toString());
		host.steps("locate:51.5074,-0.1278");
		// A Mi unit gives miles with trailing zeros dropped: 0.54 mi and 0.6 mi.
		assertEquals("[Quay Street|0.54 mi, Market Square|0.6 mi]", branches(location()).toString());
		host.steps("locate:-33.8688,151.2093");
		assertEquals("[Market Square|1000+ mi, Quay Street|1000+ mi]", branches(location()).toString());
	}

	@Test
	public void mapMarkerBalloonOpensItsOwnBranch() throws Exception {
		LocationActivity location = openLocation();
		host.steps("click:Cancel;locate:51.5040,-0.1150;click:Map");
		assertEquals(View.VISIBLE, location.findViewById(id("map_frame")).getVisibility());
		assertEquals(View.GONE, location.findViewById(id("list_frame")).getVisibility());
		MapView map = (MapView) location.findViewById(id("mapview"));
		// GeoPoint uses microdegrees. 51502300,-117750 is the midpoint of the two branches,
		// (51.5012+51.5034)/2 and (-0.1201-0.1154)/2, not the user's fix.
		assertEquals(new GeoPoint(51502300, -117750), map.getMapCenter());
		// The last overlay holds one marker per branch.
		assertEquals(2, ((LocationOverlay) map.getOverlays().get(map.getOverlays().size() - 1)).size());

		// Tapping Quay Street's marker opens its balloon, and clicking the balloon opens that
		// branch's contact screen.
		host.steps("tap:51.5012,-0.1201;click:Quay Street");
		assertEquals("ContactActivity", host.top().getClass().getSimpleName());
		assertEquals("Quay Street", ((TextView) host.top().findViewById(id("branch_name"))).getText().toString());
	}

	@Test
	public void contactScreenMailsCallsAndGivesDirections() throws Exception {
		openLocation();
		host.steps("click:Cancel;click:List;locate:51.5074,-0.1278;click:Quay Street");
		Activity contact = host.top();
		assertEquals("Quay Street", ((TextView) contact.findViewById(id("branch_name"))).getText().toString());
		String hours = shadowOf((WebView) contact.findViewById(id("hours_txt"))).getLastLoadData().data;
		// Opening hours load into a WebView styled with the theme's background and text colours.
		assertTrue(hours, hours.contains("background:#F5EFE6;color:#222222") && hours.contains("Sun 12:00-18:00"));

		host.steps("click:Email");
		Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("quay@branch1.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		host.steps("click:Call");
		// Call asks first, and confirming it starts ACTION_DIAL with the number.
		assertEquals("Call: +44 1632 960010?", dialogMessage());
		host.steps("click:Call");
		assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
		assertEquals("tel:+44 1632 960010", lastOutside().getDataString());
		host.steps("click:Directions");
		// Directions run from the current fix (saddr) to the branch (daddr).
		assertEquals("http://maps.google.com/maps?saddr=51.5074,-0.1278&daddr=51.5012,-0.1201", lastOutside().getDataString());
	}

	@Test
	public void linksOpenByTheirType() throws Exception {
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		host.steps("click:More;click:Links");
		ListView list = ((LinksFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Links")).getListView();
		assertEquals("[Call us|+44 1632 960010, Email us|hello@harbour-kitchen.example, Find us|12 Quay Street, Northport, Website|"
				+ StubServerSetting.start() + "site/1/mobile.html]", rows(list, "link_title", "link_description").toString());
		String links = FileCache.LINKS_JSON(RuntimeEnvironment.getApplication());
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"Links\":[]}", links);
		host.steps("click:#btn_right_small");
		// Reload replaces the cached empty links with the server's four.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(links).contains("Find us"));

		host.steps("click:Email us");
		assertEquals("hello@harbour-kitchen.example",
				((Intent) lastOutside().getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		host.steps("click:Call us");
		assertEquals("Call: +44 1632 960010?", dialogMessage());
		// Cancel closes the call prompt, and Website opens the in-app web view.
		host.steps("click:Cancel;click:Website");
		assertEquals("DetailsWebViewActivity", host.top().getClass().getSimpleName());
		host.steps("back;click:Find us");
		assertEquals("LinksLocationActivity", host.top().getClass().getSimpleName());
		MapView map = (MapView) host.top().findViewById(id("mapview"));
		// Find us centers the map on its address's point, 51.5012,-0.1201, in microdegrees.
		assertEquals(new GeoPoint(51501200, -120100), map.getMapCenter());
		host.steps("tap:51.5012,-0.1201");
		// Tapping the marker shows a balloon with the link's title and address.
		assertTrue(((TextView) host.top().findViewById(id("balloon_item_title"))).isShown());
		assertEquals("Find us", ((TextView) host.top().findViewById(id("balloon_item_title"))).getText().toString());
		assertEquals("12 Quay Street, Northport", ((TextView) host.top().findViewById(id("balloon_item_snippet"))).getText().toString());
	}

	@Test
	public void geocodeReplyWithoutResultsGivesNoLocation() {
		// A geocode reply with a status but no results parses to null.
		assertNull(new JSONResponseParseHandler(RuntimeEnvironment.getApplication()).parseLinksLocation("{\"status\":\"REQUEST_DENIED\"}"));
	}

	@Test
	public void reloadAndPullRefreshBothLists() throws Exception {
		openLocation();
		host.steps("click:Cancel;click:List");
		String contacts = FileCache.CONTACTS_JSON(RuntimeEnvironment.getApplication());
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"0\",\"Branches\":[]}", contacts);
		host.steps("pull");
		// The pull fetched because cached Version 0 differs, and it rewrote the cache with the
		// server's Version 1.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(contacts).contains("\"Version\": \"1\""));
		// A pull with no cached branches (as after a first load that failed) ends too.
		FileLoader.deleteCacheJSONFile(contacts);
		host.steps("pull");
		// Even with no cached branches to fall back on, the pull hides its spinner.
		assertEquals(View.INVISIBLE, location().findViewById(id("branch_list")).findViewById(id("refresh_loading")).getVisibility());

		String links = FileCache.LINKS_JSON(RuntimeEnvironment.getApplication());
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"Links\":[{\"ID\":\"9\",\"Title\":\"Old link\",\"Type\":\"Website\",\"Target\":\"x\"}]}", links);
		host.steps("click:#btn_more;click:Links");
		ListView list = ((LinksFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Links")).getListView();
		// Links first shows the cached reply's single row.
		assertEquals("[Old link]", rows(list, "link_title").toString());
		host.pull(list);
		host.settle();
		// Pulling the links list fetches the server's four rows despite the matching cached
		// Version.
		assertEquals(4, rows(list, "link_title").size());

		// A pull whose reply is not a links record ends the pull, and reload works afterwards.
		StubServer.setReply("v2/0", "Service Unavailable");
		// Restaurant 0 is paired with the "v2/0" plain-text reply set above, so this pull receives
		// no links record.
		GlobalVariables.getInstance().setRestaurantId("0");
		host.pull(list);
		host.settle();
		GlobalVariables.getInstance().setRestaurantId("1");
		StubServer.setReply("v2/0", null);
		// The refresh spinner is hidden again after the failed parse.
		assertEquals(View.INVISIBLE, list.findViewById(id("refresh_loading")).getVisibility());
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"Links\":[]}", links);
		host.steps("click:#btn_right_small");
		// A later reload still fetches and rewrites the cached links.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(links).contains("Find us"));
	}
}
