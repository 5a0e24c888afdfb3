package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer every screen rests on: start mode, theme and login parsing, HTTP replies. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private static String server;

	@BeforeClass
	public static void server() throws Exception {
		server = StubServerSetting.start();
	}

	@Test
	public void startsAsDemoWithoutClientAsset() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BelviNorApplication);
		assertTrue(ALCSettings.IS_DEMO_APP);
	}

	@Test
	public void themeKeepsKnownTabsAndNeedsTabs() {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		ThemeInfo theme = parser.parseThemeInfoResponse("{\"Version\":\"4\",\"layout\":\"tabs\",\"Tabs\":["
				+ "{\"Title\":\"Food\",\"Type\":\"menu\",\"ImageUrl\":\"\",\"ImageUrl@2x\":\"\",\"ImageDate\":\"1\"},"
				+ "{\"Title\":\"Odd\",\"Type\":\"Teleport\",\"ImageUrl\":\"\",\"ImageUrl@2x\":\"\",\"ImageDate\":\"1\"},"
				+ "{\"Title\":\"Web\",\"Type\":\"Mobile Website 3\",\"ImageUrl\":\"\",\"ImageUrl@2x\":\"\",\"ImageDate\":\"1\"}]}");
		assertEquals(2, theme.getTabsList().size());
		assertEquals("Food", theme.getTabsList().get(0).getTitle());
		assertEquals("Mobile Website 3", theme.getTabsList().get(1).getType());
		assertNull(parser.parseThemeInfoResponse("{\"Version\":\"4\",\"layout\":\"tabs\"}"));
	}

	@Test
	public void loginReplyNeedsARestaurantId() {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		assertFalse(parser.userAuthenticationOnRestaurantID("{\"RestaurantID\":\"\"}"));
		assertFalse(parser.userAuthenticationOnRestaurantID("{\"RestaurantID\":null}"));
		assertFalse(parser.userAuthenticationOnRestaurantID("not json"));
		assertTrue(parser.userAuthenticationOnRestaurantID("{\"RestaurantID\":\"7\"}"));
		parser.parseLoginResponse("{\"RestaurantID\":\" 7 \",\"push_AppId\":\"a\",\"push_ClientKey\":\"k\"}");
		assertEquals("7", GlobalVariables.getInstance().getRestaurantId());
	}

	@Test
	public void httpConnectionReportsBodyErrorAndNoNetwork() throws Exception {
		assertEquals("[0, 2, {\"RestaurantID\":\"\",\"ErrMSG\":\"Invalid email or password\"}]",
				replies(server + "v2/get_rid.php", false).toString());
		List<Object> error = replies("http://127.0.0.1:1/", false);
		assertEquals(Integer.valueOf(1), error.get(error.size() - 1));
		assertEquals("[3]", replies(server + "v2/get_rid.php", true).toString());
	}

	private List<Object> replies(String url, boolean offline) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (offline) {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		final List<Object> got = new ArrayList<Object>();
		new HttpConnection(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add(m.what);
				if (m.what == 2) {
					got.add(m.obj);
				}
			}
		}, app).get(url);
		for (int i = 0; i < 400 && !(got.contains(1) || got.contains(2) || got.contains(3)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got;
	}
}
