/*
 * Exercises the app's login, stamp and coupon flows against the stub server, using real activities
 * and checking both the app's globals and what the server records. The await helper is the only
 * thing that moves the app forward: it idles the main looper and runs any IntentService the app
 * has started, so replies reach the activities on the test thread. Direct HTTP calls load fixtures
 * and re-read server state without going through the app's request code.
 */
package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;

import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.LoginActivity;
import com.belvinor.ui.PasscodeActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's own request and parse code against the stub API server: login, stamps, coupons. */
@RunWith(RobolectricTestRunner.class)
public class StubRoundTripTest {

	/** A device of its own, so that redemptions other tests leave on the server are not counted here. */
	private static final String DEVICE = "3f2b7c91a0d4e856";

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	/** The host's part: a phone has a device id, which stamps and coupons are counted by. */
	@Before
	public void device() {
		// Written before every test because Robolectric gives each test a fresh application, whose
		// secure settings do not carry this value over.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
	}

	@Test
	public void loginTakesTheRestaurantOfTheAccountOnlyWithItsPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "email_txt", "owner2@juniper-bistro.example");
		type(login, "pass_txt", "harbour123");
		login.onLoginClick(null);
		// The wrong password comes first. The invalid-credentials toast and an activity that keeps
		// running show the login was refused.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(ALCUtils.getResourceId("string", "invalid_credentials")), ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());

		type(login, "pass_txt", "juniper123");
		login.onLoginClick(null);
		// Finishing is the sign of success. Only then are the restaurant id and push application
		// id checked against the account.
		await(login::isFinishing);
		assertEquals("2", GlobalVariables.getInstance().getRestaurantId());
		assertEquals("push-app-2", ALCSettings.PARSE_PUSH_APPLICATION_ID);
	}

	@Test
	public void passcodeAddsAStampOnlyWithTheBranchCode() throws Exception {
		// Gives every media source a 500 ms duration; without media info a shadowed MediaPlayer
		// cannot take a data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		GlobalVariables.getInstance().setRestaurantId("1");
		// Branches and the stamp card for branch 2 come straight from the server, so the baseline
		// is the count the server holds for this device.
		GlobalVariables.getInstance().setBranchInfo(parser.parseBranchInfoResponse(call("v2/branches.php?rid=1", null)));
		parser.parseStampInfoResponse(call("v2/stampcard.php?", "udid=" + DEVICE + "&rid=1&bid=2"), true, "2");
		int before = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(1).getStampInfo().getStampCollected();
		// The page index picks which branch the passcode screen stamps; index 1 is the branch
		// whose count is compared before and after.
		GlobalVariables.getInstance().setCurrentPageIndex(1);
		PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();

		// No button is pressed: typing the code alone has to trigger the check, first with a wrong
		// code, then with the branch's.
		type(passcode, "editText1", "1234");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(passcode.getString(ALCUtils.getResourceId("string", "passcode_incorrect")), ShadowToast.getTextOfLatestToast());
		type(passcode, "editText1", "5678");
		await(passcode::isFinishing);
		assertEquals(before + 1, GlobalVariables.getInstance().getBranchInfo().getBranchList().get(1).getStampInfo().getStampCollected());
	}

	@Test
	public void redeemedCouponIsRecordedByTheServerAndStaysRedeemed() throws Exception {
		StubServer.setPaid("1", true);
		GlobalVariables.getInstance().setRestaurantId("1");
		BelviNorTabActivity tabs = Robolectric.buildActivity(BelviNorTabActivity.class).setup().get();
		// Tabs fill in asynchronously, so wait for at least one before switching to the Coupon tab
		// and again for its redeem button.
		await(() -> ((TabWidget) tabs.findViewById(android.R.id.tabs)).getTabCount() > 0);
		tabs.setCurrentTab("Coupon");
		await(() -> tabs.findViewById(ALCUtils.getResourceId("id", "btn_redeem")) != null);
		View redeem = tabs.findViewById(ALCUtils.getResourceId("id", "btn_redeem"));
		redeem.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog starts the server call, which only completes as await runs the
		// started services.
		await(() -> !mine().isEmpty());

		// The redeem button's tag indexes the two coupon ids: tag 0 gives "71", tag 1 gives "72".
		String pid = new String[] { "71", "72" }[(Integer) redeem.getTag()];
		// Exactly one record for this device, in the form restaurant|promotion|device.
		assertEquals(Arrays.asList("1|" + pid + "|" + DEVICE), mine());
		// Fetching the coupons again shows that the server now returns a redeem date for the
		// redeemed one.
		for (PromotionInfo promo : new JSONResponseParseHandler(tabs).parsePromotionsResponse(call("v2/coupons.php?rid=1", null)).getPromotionInfoList())
			if (promo.getPromotionID().equals(pid))
				assertTrue(promo.getPromoRedeemDate().length() > 0);
	}

	/**
	 * Keeps only records ending in this test's device, so redemptions other tests leave on the
	 * server don't count.
	 */
	private static List<String> mine() {
		List<String> mine = StubServer.redemptions();
		mine.removeIf(r -> !r.endsWith("|" + DEVICE));
		return mine;
	}

	/**
	 * The id is looked up by resource name at run time; an unknown name or a view that isn't an
	 * EditText fails with an exception.
	 */
	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ALCUtils.getResourceId("id", id))).setText(text);
	}

	/** The host's part until the app has done what is awaited: runs the main looper and the services the app starts. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 60 s of wall time. Each round moves the main looper's clock
		// 20 ms ahead and runs what is due.
		for (long until = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(20)) {
			assertTrue("no reply in time", System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Robolectric records startService calls instead of running them. Each recorded
			// IntentService is therefore built from its class name and its intent handled to
			// completion here. The inner loop also drains services started while others were
			// handled.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
				Robolectric.buildIntentService(Class.forName(i.getComponent().getClassName()).asSubclass(IntentService.class), i).create().handleIntent().destroy();
		}
	}

	/**
	 * A non-null form turns the request into a POST with that body, since setDoOutput switches
	 * HttpURLConnection from GET; otherwise it is a GET.
	 */
	private static String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ALCSettings.getApiURL() + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole body as one token; an empty body makes it
		// throw NoSuchElementException.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
