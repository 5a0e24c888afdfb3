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
import java.util.Scanner;
import java.util.concurrent.Callable;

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

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	@Test
	public void loginTakesTheRestaurantOfTheAccountOnlyWithItsPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "email_txt", "owner2@juniper-bistro.example");
		type(login, "pass_txt", "harbour123");
		login.onLoginClick(null);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(ALCUtils.getResourceId("string", "invalid_credentials")), ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());

		type(login, "pass_txt", "juniper123");
		login.onLoginClick(null);
		await(login::isFinishing);
		assertEquals("2", GlobalVariables.getInstance().getRestaurantId());
		assertEquals("push-app-2", ALCSettings.PARSE_PUSH_APPLICATION_ID);
	}

	@Test
	public void passcodeAddsAStampOnlyWithTheBranchCode() throws Exception {
		// The host's part: a phone has a device id (stamps are counted per device) and plays the stamp sound.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		GlobalVariables.getInstance().setRestaurantId("1");
		GlobalVariables.getInstance().setBranchInfo(parser.parseBranchInfoResponse(call("v2/branches.php?rid=1", null)));
		parser.parseStampInfoResponse(call("v2/stampcard.php?", "udid=" + ALCUtils.getDeviceID() + "&rid=1&bid=2"), true, "2");
		int before = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(1).getStampInfo().getStampCollected();
		GlobalVariables.getInstance().setCurrentPageIndex(1);
		PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();

		type(passcode, "editText1", "1234");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(passcode.getString(ALCUtils.getResourceId("string", "passcode_incorrect")), ShadowToast.getTextOfLatestToast());
		type(passcode, "editText1", "5678");
		await(passcode::isFinishing);
		assertEquals(before + 1, GlobalVariables.getInstance().getBranchInfo().getBranchList().get(1).getStampInfo().getStampCollected());
	}

	@Test
	public void redeemedCouponIsRecordedByTheServerAndStaysRedeemed() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		StubServer.setPaid("1", true); java.lang.reflect.Field lf = stubserver.StubServer.class.getDeclaredField("log"); lf.setAccessible(true); lf.setBoolean(null, true);
		GlobalVariables.getInstance().setRestaurantId("1");
		BelviNorTabActivity tabs = Robolectric.buildActivity(BelviNorTabActivity.class).setup().get();
		for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
		System.out.println("DBG tabs=" + ((TabWidget) tabs.findViewById(android.R.id.tabs)).getTabCount() + " err=" + ((android.widget.TextView) tabs.findViewById(ALCUtils.getResourceId("id", "error_mssg"))).getText() + " theme=" + GlobalVariables.getInstance().getThemeInfo() + " api=" + ALCSettings.getApiURL());
		await(() -> ((TabWidget) tabs.findViewById(android.R.id.tabs)).getTabCount() > 0);
		tabs.setCurrentTab("Coupon");
		await(() -> tabs.findViewById(ALCUtils.getResourceId("id", "btn_redeem")) != null);
		tabs.findViewById(ALCUtils.getResourceId("id", "btn_redeem")).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> !StubServer.redemptions().isEmpty());
		assertEquals("1|71|9774d56d682e549c", StubServer.redemptions().get(0));
		PromotionInfo promo = new JSONResponseParseHandler(tabs).parsePromotionsResponse(call("v2/coupons.php?rid=1", null)).getPromotionInfoList().get(0);
		assertEquals("71", promo.getPromotionID());
		assertTrue(promo.getPromoRedeemDate().length() > 0);
	}

	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ALCUtils.getResourceId("id", id))).setText(text);
	}

	/** The host's part until the app has done what is awaited: runs the main looper and the services the app starts. */
	private static void await(Callable<Boolean> done) throws Exception {
		for (long until = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
			assertTrue("no reply in time", System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
				Robolectric.buildIntentService(Class.forName(i.getComponent().getClassName()).asSubclass(IntentService.class), i).create().handleIntent();
		}
	}

	private static String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ALCSettings.getApiURL() + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
