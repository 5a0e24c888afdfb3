package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.LoginActivity;
import com.belvinor.ui.PasscodeActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ALCUtils.getResourceId("id", id))).setText(text);
	}

	/** Runs the main looper until the app's reply handling has done what is awaited. */
	private static void await(Callable<Boolean> done) throws Exception {
		for (long until = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("no reply in time", System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idle();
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
