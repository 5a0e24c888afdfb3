/*
 * Robolectric tests of the stamp card, coupon and QR scanner tabs, run against a stub server
 * started once per class. Server state is arranged by posting straight to the API with this
 * device's udid (post, stampsAtQuay). Cached JSON is seeded through FileLoader before a tab opens.
 * Network loss is made by clearing the shadow ConnectivityManager's active network. Results are
 * read from pager pages, drawable resource names, toasts and the latest dialog. The static network
 * field links online(false) to a later online(true), so those calls must come in that order.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.Md5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 10: the Stamp, Coupon and QR Scanner tabs, from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTabTest {

	/**
	 * Stamp request form for restaurant 1, branch 1, carrying passcode 1234 as an upper-case MD5
	 * hex string.
	 */
	private static final String QUAY = "rid=1&bid=1&pcode=" + Md5.md5("1234").toUpperCase() + "&cid=901";
	/**
	 * One branch that uses a stamp card. Tests cache it as is, or replace its final "1"} with "0"}
	 * to turn the card off.
	 */
	private static final String BRANCHES = "{\"Version\":\"1\",\"Branches\":[{\"BranchID\":\"1\",\"BranchName\":\"Quay Street\",\"isUsingStampCard\":\"1\"}]}";
	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	private Host login() throws Exception {
		return host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String string(String name) {
		return app().getString(ALCUtils.getResourceId("string", name));
	}

	/**
	 * Holds the network info saved by online(false) so online(true) can put it back. It is null
	 * until online(false) has run.
	 */
	private static NetworkInfo network;

	private static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved only when going offline. Going online reuses the saved
		// value, so online(true) with no earlier online(false) sets null and leaves the device
		// offline.
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ALCSettings.getApiURL() + path).openConnection();
		c.setDoOutput(true);
		// Every form is prefixed with this device's udid, so the reply concerns this device.
		c.getOutputStream().write(("udid=" + ALCUtils.getDeviceID() + "&" + form).getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole reply at once. An empty reply makes
		// Scanner throw rather than return an empty string.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** The server's count of this device's stamps at Quay Street (card of 8) is made n, as if stamped at the shop. */
	private static void stampsAtQuay(int n) throws Exception {
		// Posts one stamp at a time until the card reply ends with the wanted count. From 0,
		// stampsAtQuay(2) posts twice. A count the server never reports keeps the loop running.
		while (!post("v2/stampcard.php", "rid=1&bid=1").contains("\"StampCollected\":" + n + "}")) {
			post("v2/get_stamp.php", QUAY);
		}
	}

	private PointsPagedFragment fragment(String tag) {
		// Looks the tab's fragment up by its tag, Stamp or Coupon, in the top activity. It fails
		// if that tab has not been opened.
		return (PointsPagedFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private PagedView pager(String tag) {
		return (PagedView) fragment(tag).getView().findViewById(ALCUtils.getResourceId("id", "paged_view"));
	}

	/** The page of the pager that shows the given title (branch name or coupon offer). */
	private View page(String tag, String title) {
		PagedView pager = pager(tag);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Stamp pages carry their title in branch_name and coupon pages in promotion_title, so
			// both ids are tried on every page.
			for (String id : new String[] { "branch_name", "promotion_title" }) {
				TextView t = (TextView) pager.getChildAt(i).findViewById(ALCUtils.getResourceId("id", id));
				if (t != null && t.getText().toString().equals(title)) {
					return pager.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no page " + title);
	}

	private static View in(View page, String id) {
		return page.findViewById(ALCUtils.getResourceId("id", id));
	}

	private static String text(View page, String id) {
		return ((TextView) in(page, id)).getText().toString();
	}

	private static String image(View page, String id) {
		// Gives the name of the resource the drawable was created from, through its shadow. For a
		// card of 8 holding 2 stamps the test expects stamp8_2.
		return app().getResources().getResourceEntryName(shadowOf(((ImageView) in(page, id)).getDrawable()).getCreatedFromResId());
	}

	private static String message() {
		// The latest dialog is cast to AlertDialog, so a dialog of another kind fails here.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void stampTabShowsACardPerBranch() throws Exception {
		login();
		// Two stamps are set before the tab opens, so the first load shows them.
		stampsAtQuay(2);
		host.steps("click:Stamps");
		assertEquals(2, pager("Stamp").getPageCount());
		View quay = page("Stamp", "Quay Street");
		assertEquals("stamp8_2", image(quay, "stampcard_img"));
		assertEquals("Free dessert with any main", text(quay, "offer_desc_text"));
		assertTrue(text(quay, "offer_exp_text").matches("Expires: .*2030"));
		assertEquals(View.GONE, in(quay, "expired_text").getVisibility());
		assertEquals(View.VISIBLE, in(quay, "btn_getstamps_frame").getVisibility());
		// Market Square's card has no expiry date, which the app shows as expired.
		View market = page("Stamp", "Market Square");
		assertEquals("stamp5_0", image(market, "stampcard_img"));
		assertEquals(View.VISIBLE, in(market, "expired_text").getVisibility());
		// INVISIBLE rather than GONE: the expired card keeps the button's space.
		assertEquals(View.INVISIBLE, in(market, "btn_getstamps_frame").getVisibility());
	}

	@Test
	public void stampExpiresOnTheDayAfterItsDateByServerTime() throws Exception {
		PointsPagedFragment f = new PointsPagedFragment();
		SimpleDateFormat server = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		// 23:59 on the stamp's date, in the server's date format, is not expired. Noon on the next
		// day is.
		assertFalse(f.isStampExpired("2030-12-31", f.covertServerToLocalTimeZone(server.format(server.parse("Tue, 31 Dec 2030 23:59:00 +0000")))));
		assertTrue(f.isStampExpired("2030-12-31", f.covertServerToLocalTimeZone(server.format(server.parse("Wed, 01 Jan 2031 12:00:00 +0000")))));
	}

	@Test
	public void failedBranchPageOffersReload() throws Exception {
		login();
		// With the branch list cached, the pages can be built offline. The stamp card request then
		// fails inside the page, with no toast.
		FileLoader.cacheJSONResponseAsFile(BRANCHES, FileCache.BRANCHES_JSON(app()));
		online(false);
		host.steps("click:Stamps");
		View quay = page("Stamp", "Quay Street");
		assertEquals(View.VISIBLE, in(quay, "load_failed_text").getVisibility());
		assertEquals(View.VISIBLE, in(quay, "btn_reload_frame").getVisibility());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		online(true);
		// Once back online, reload fetches the card and shows the get-stamps button in place of
		// the failure text.
		host.steps("click:#btn_reload");
		quay = page("Stamp", "Quay Street");
		assertEquals(View.GONE, in(quay, "load_failed_text").getVisibility());
		assertEquals(View.VISIBLE, in(quay, "btn_getstamps_frame").getVisibility());
	}

	@Test
	public void noStampCardsShowsItsText() throws Exception {
		login();
		// With the only branch's stamp flag set to 0 there are no card pages, and the no-offer
		// layout shows its text.
		FileLoader.cacheJSONResponseAsFile(BRANCHES.replace("\"1\"}", "\"0\"}"), FileCache.BRANCHES_JSON(app()));
		host.steps("click:Stamps");
		assertEquals(0, pager("Stamp").getPageCount());
		View noOffer = fragment("Stamp").getView().findViewById(ALCUtils.getResourceId("id", "no_offer_layout"));
		assertEquals(View.VISIBLE, noOffer.getVisibility());
		assertEquals(string("no_offers_available"), text(noOffer, "no_offer_text"));
	}

	@Test
	public void passcodeAfterScanAddsAStamp() throws Exception {
		login();
		// Three stamps, plus one through scan and passcode, leads to stamp8_4.
		stampsAtQuay(3);
		host.steps("click:Stamps;click:#btn_getstamp");
		assertTrue(host.top() instanceof CaptureActivity);
		host.steps("scan:SHOP-QUAY");
		assertTrue(host.top() instanceof PasscodeActivity);
		host.steps("type:#editText1=0000");
		// A wrong passcode toasts and clears the field so another can be typed.
		assertEquals(string("passcode_incorrect"), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) host.top().findViewById(ALCUtils.getResourceId("id", "editText1"))).getText().toString());
		host.steps("type:#editText1=1234");
		assertTrue(host.top() instanceof BelviNorTabActivity);
		assertEquals("stamp8_4", image(page("Stamp", "Quay Street"), "stampcard_img"));
	}

	@Test
	public void failedAndExpiredPasscodesGiveTheirMessages() throws Exception {
		login().steps("click:Stamps;click:#btn_getstamp;scan:SHOP-QUAY");
		online(false);
		host.steps("type:#editText1=1234");
		assertEquals(string("passcode_failed"), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) host.top().findViewById(ALCUtils.getResourceId("id", "editText1"))).getText().toString());
		online(true);
		// A server that does not answer fails the same way, and a passcode can be typed again.
		ShadowToast.reset();
		host.unreachable("type:#editText1=1234");
		assertEquals(string("passcode_failed"), ShadowToast.getTextOfLatestToast());
		host.steps("type:#editText1=0000");
		assertEquals(string("passcode_incorrect"), ShadowToast.getTextOfLatestToast());
		host.steps("back");
		// Juniper Lane's card (restaurant 2) expired in 2020: the server refuses its passcode.
		JSONResponseParseHandler parser = new JSONResponseParseHandler(app());
		// Sets what PasscodeActivity reads from GlobalVariables: restaurant 2, its one branch,
		// stamp info fetched for branch 21 and page 0. The activity is then started directly with
		// a new-task flag.
		GlobalVariables.getInstance().setRestaurantId("2");
		GlobalVariables.getInstance().setBranchInfo(parser.parseBranchInfoResponse(
				"{\"Version\":\"1\",\"Branches\":[{\"BranchID\":\"21\",\"BranchName\":\"Juniper Lane\",\"isUsingStampCard\":\"1\"}]}"));
		parser.parseStampInfoResponse(post("v2/stampcard.php", "rid=2&bid=21"), true, "21");
		GlobalVariables.getInstance().setCurrentPageIndex(0);
		app().startActivity(new Intent(app(), PasscodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.settle();
		host.steps("type:#editText1=2468");
		assertEquals(string("passcode_expired"), ShadowToast.getTextOfLatestToast());
		// Opened without branch info (the app's data gone meanwhile), the passcode fails.
		host.steps("back");
		// With branch info cleared, the passcode fails instead of reaching the server's expiry
		// answer.
		GlobalVariables.getInstance().setBranchInfo(null);
		app().startActivity(new Intent(app(), PasscodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.settle();
		host.steps("type:#editText1=2468");
		assertEquals(string("passcode_failed"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stampReplyThatIsNotJsonLeavesTheBranches() throws Exception {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(app());
		GlobalVariables.getInstance().setBranchInfo(parser.parseBranchInfoResponse(BRANCHES));
		// An unparsable stamp reply keeps the one branch already held in GlobalVariables.
		assertEquals(1, parser.parseStampInfoResponse("Service Unavailable", true, "1").getBranchList().size());
	}

	@Test
	public void fullCardUnlocksTheOfferAndResetStartsANewCard() throws Exception {
		login();
		// Seven on a card of 8. The eighth, added through the passcode, fills it, so the offer
		// frame replaces the card.
		stampsAtQuay(7);
		host.steps("click:Stamps");
		assertEquals("stamp8_7", image(page("Stamp", "Quay Street"), "stampcard_img"));
		host.steps("click:#btn_getstamp;scan:SHOP-QUAY;type:#editText1=1234");
		View quay = page("Stamp", "Quay Street");
		assertEquals(View.VISIBLE, in(quay, "offer_frame").getVisibility());
		assertEquals(View.GONE, in(quay, "stampcard_frame").getVisibility());
		assertEquals("Free dessert with any main", text(quay, "of_offer_desc_text"));
		// Reset, found by its localised label, starts an empty card.
		host.steps("click:" + string("stamp_reset"));
		quay = page("Stamp", "Quay Street");
		assertEquals(View.GONE, in(quay, "offer_frame").getVisibility());
		assertEquals("stamp8_0", image(quay, "stampcard_img"));
	}

	@Test
	public void couponPagesShowOffersAndRedeemedOnes() throws Exception {
		login();
		// Marks promotion 72 as redeemed just now, as id|millis followed by a comma, before the
		// coupons load.
		FileLoader.cacheJSONResponseAsFile("72|" + System.currentTimeMillis() + ",", string("redeemed_promotions"));
		host.steps("click:Coupons");
		assertEquals(2, pager("Coupon").getPageCount());
		View ten = page("Coupon", "10% OFF");
		assertEquals("10% off your bill", text(ten, "promotion_desc"));
		assertTrue(text(ten, "promotion_expire_text").matches("Expires: .*2030"));
		assertTrue(((ImageView) in(ten, "promotion_img")).getDrawable() != null);
		assertEquals(View.GONE, in(ten, "loading_view").getVisibility());
		assertEquals(View.VISIBLE, in(ten, "btn_redeem_frame").getVisibility());
		assertEquals(View.GONE, in(ten, "redeemed_img").getVisibility());
		View wine = page("Coupon", "FREE WINE");
		assertEquals(View.GONE, in(wine, "btn_redeem_frame").getVisibility());
		assertEquals(View.VISIBLE, in(wine, "redeem_text").getVisibility());
		assertEquals(View.VISIBLE, in(wine, "redeemed_img").getVisibility());
		// The redeemed coupon is dimmed: its frame's foreground alpha is 150.
		assertEquals(150, ((FrameLayout) in(wine, "promo_frame")).getForeground().getAlpha());
	}

	@Test
	public void redeemIsConfirmedRecordedPostedAndShown() throws Exception {
		login().steps("click:Coupons");
		// The host taps the first redeem button it finds: FREE WINE's.
		host.steps("click:#btn_redeem");
		// Redeem first asks for confirmation with coupon_redeem_mssg.
		assertEquals(string("coupon_redeem_mssg"), message());
		// Yes confirms. The later step gives delayed work time to run before the pages are read.
		host.steps("click:Yes;later:1000");
		View wine = page("Coupon", "FREE WINE");
		assertEquals(View.GONE, in(wine, "btn_redeem_frame").getVisibility());
		assertEquals(View.VISIBLE, in(wine, "redeem_text").getVisibility());
		assertEquals(View.VISIBLE, in(wine, "redeemed_img").getVisibility());
		assertEquals(View.VISIBLE, in(page("Coupon", "10% OFF"), "btn_redeem_frame").getVisibility());
		// The redemption is kept locally with promotion 72 first, and the stub server records 1|72
		// with the device id.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(string("redeemed_promotions")).startsWith("72|"));
		assertTrue(StubServer.redemptions().contains("1|72|" + ALCUtils.getDeviceID()));
	}

	@Test
	public void headerReloadTakesTheServersListOnBothTabs() throws Exception {
		login();
		// Caches one branch and no promotions. The header's small right button must replace each
		// list with the server's two.
		FileLoader.cacheJSONResponseAsFile(BRANCHES, FileCache.BRANCHES_JSON(app()));
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"1\",\"Promotions\":[]}", FileCache.PROMOTION_JSON(app()));
		host.steps("click:Stamps");
		assertEquals(1, pager("Stamp").getPageCount());
		host.steps("click:#btn_right_small");
		assertEquals(2, pager("Stamp").getPageCount());
		host.steps("click:Coupons");
		assertEquals(0, pager("Coupon").getPageCount());
		host.steps("click:#btn_right_small");
		assertEquals(2, pager("Coupon").getPageCount());
	}

	@Test
	public void failedHeaderReloadKeepsCardsAndCouponsShown() throws Exception {
		login().steps("click:Coupons;click:Stamps");
		// A header reload run through unreachable must leave each pager visible with its two
		// pages.
		host.unreachable("click:#btn_right_small");
		assertEquals(View.VISIBLE, pager("Stamp").getVisibility());
		assertEquals(2, pager("Stamp").getPageCount());
		host.unreachable("click:Coupons;click:#btn_right_small");
		assertEquals(View.VISIBLE, pager("Coupon").getVisibility());
		assertEquals(2, pager("Coupon").getPageCount());
	}

	@Test
	public void redeemConfirmedJustBeforeLeavingIsStillRecorded() throws Exception {
		// Confirms a redeem, then goes back and dismisses with Ok before the delay passes. The
		// record must still be written.
		login().steps("click:Coupons;click:#btn_redeem;click:Yes;back;click:Ok;later:1000");
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(string("redeemed_promotions")).startsWith("72|"));
	}

	@Test
	public void scannedCodeOpensItsTabAndItem() throws Exception {
		// A gotoStore code for restaurant 1. The placeholders take the section and the item id.
		String code = "http://127.0.0.1/QRcodes/gotoStore.php?rid=1&section=%s&itemId=%s";
		login().steps("click:More;click:Scan;click:#btn_qrscan;scan:" + String.format(code, "Coupon", "72"));
		assertEquals("Coupon", ((BelviNorTabActivity) host.top()).getCurrentTabType());
		// Coupon 72 is on the second page, index 1.
		assertEquals(1, pager("Coupon").getCurrentPage());
		host.steps("click:More;click:#btn_qrscan;scan:" + String.format(code, "Coupon", "99"));
		assertEquals("Scanned Item Not Found", ShadowToast.getTextOfLatestToast());
		host.steps("click:More;click:#btn_qrscan;scan:" + String.format(code, "Menu", "111"));
		assertEquals("Menu", ((BelviNorTabActivity) host.top()).getCurrentTabType());
		host.steps("click:More;click:#btn_qrscan;scan:hello");
		assertEquals("Invalid format", message());
	}

	@Test
	public void scannedTextRules() throws Exception {
		login().steps("click:More;click:Scan");
		QRScannerFragment scanner = (QRScannerFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("QR Scanner");
		// Each of these is rejected: another restaurant, no itemId, an extra parameter, another
		// script name.
		String[] invalid = { "http://127.0.0.1/QRcodes/gotoStore.php?rid=2&section=Coupon&itemId=72",
				"http://127.0.0.1/QRcodes/gotoStore.php?rid=1&section=Coupon",
				"http://127.0.0.1/QRcodes/gotoStore.php?rid=1&section=Coupon&itemId=72&x=1",
				"http://127.0.0.1/QRcodes/gotoIt.php?rid=1&section=Coupon&itemId=72" };
		for (String text : invalid) {
			ShadowDialog.reset();
			// Feeds the scanner's result straight in, with request code 1 and result code 1.
			scanner.onActivityResult(1, 1, new Intent().putExtra("QR_RESULT", text));
			assertEquals(text, "Invalid format", message());
		}
		ShadowDialog.reset();
		// Result code 0 is ignored, and an unknown section shows no dialog. The tab stays on QR
		// Scanner.
		scanner.onActivityResult(1, 0, new Intent().putExtra("QR_RESULT", "hello"));
		scanner.onActivityResult(1, 1, new Intent().putExtra("QR_RESULT", "http://127.0.0.1/QRcodes/gotoStore.php?rid=1&section=Radio&itemId=1"));
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("QR Scanner", ((BelviNorTabActivity) host.top()).getCurrentTabType());
	}
}
