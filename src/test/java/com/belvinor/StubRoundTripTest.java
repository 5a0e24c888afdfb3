package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.LoginActivity;
import com.belvinor.ui.PasscodeActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		Host host = new Host().launch().login("owner2@juniper-bistro.example", "harbour123");
		assertEquals(host.top().getString(ALCUtils.getResourceId("string", "invalid_credentials")), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);

		host.login("owner2@juniper-bistro.example", "juniper123");
		assertTrue(host.top() instanceof BelviNorTabActivity);
		assertEquals("2", GlobalVariables.getInstance().getRestaurantId());
		assertEquals("push-app-2", ALCSettings.PARSE_PUSH_APPLICATION_ID);
	}

	@Test
	public void passcodeAddsAStampOnlyWithTheBranchCode() throws Exception {
		Host host = new Host().launch();
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		GlobalVariables.getInstance().setRestaurantId("1");
		GlobalVariables.getInstance().setBranchInfo(parser.parseBranchInfoResponse(call("v2/branches.php?rid=1", null)));
		parser.parseStampInfoResponse(call("v2/stampcard.php?", "udid=" + ALCUtils.getDeviceID() + "&rid=1&bid=2"), true, "2");
		int before = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(1).getStampInfo().getStampCollected();
		GlobalVariables.getInstance().setCurrentPageIndex(1);
		host.top().startActivity(new android.content.Intent(host.top(), PasscodeActivity.class));
		host.settle();

		((EditText) host.top().findViewById(ALCUtils.getResourceId("id", "editText1"))).setText("1234");
		host.settle();
		assertEquals(host.top().getString(ALCUtils.getResourceId("string", "passcode_incorrect")), ShadowToast.getTextOfLatestToast());
		((EditText) host.top().findViewById(ALCUtils.getResourceId("id", "editText1"))).setText("5678");
		host.settle();
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals(before + 1, GlobalVariables.getInstance().getBranchInfo().getBranchList().get(1).getStampInfo().getStampCollected());
	}

	@Test
	public void redeemedCouponIsRecordedByTheServerAndStaysRedeemed() throws Exception {
		StubServer.setPaid("1", true);
		new Host().launch().login("owner1@harbour-kitchen.example", "harbour123").steps("click:Coupons;click:#btn_redeem;click:Yes;later:1000");

		assertEquals(1, StubServer.redemptions().size());
		String pid = StubServer.redemptions().get(0).split("\\|")[1];
		assertEquals("1|" + pid + "|" + ALCUtils.getDeviceID(), StubServer.redemptions().get(0));
		for (PromotionInfo promo : new JSONResponseParseHandler(RuntimeEnvironment.getApplication())
				.parsePromotionsResponse(call("v2/coupons.php?rid=1", null)).getPromotionInfoList())
			assertEquals(promo.getPromotionID(), promo.getPromotionID().equals(pid), promo.getPromoRedeemDate().length() > 0);
	}

	private static String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ALCSettings.getApiURL() + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
