/*
 * Robolectric tests of the app's data layer against a stub server started once for the whole
 * class. They cover parsing of theme and login replies, the message codes HttpConnection posts to
 * its Handler, bitmap scaling, and how the image cache handles failed or cut downloads. Requests
 * run on other threads, so replies and the image tests poll the main looper in 25 ms steps, up to
 * 400 times (10 s), until the awaited message arrives. Each test builds its own parser, loader or
 * connection; only the server URL and the GlobalVariables singleton are shared.
 */
package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.cache.ThemeImageDownloader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ResizeImage;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer every screen rests on: start mode, theme and login parsing, HTTP replies, image downloads and sizes. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * Base URL of the stub server; request paths are appended to it directly, as in server +
	 * "v2/get_rid.php".
	 */
	private static String server;

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test, so every test talks to the same server.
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
		// Of the three tabs, only the one with the unknown type "Teleport" is dropped, so two
		// remain and "Mobile Website 3" moves to index 1.
		assertEquals(2, theme.getTabsList().size());
		assertEquals("Food", theme.getTabsList().get(0).getTitle());
		assertEquals("Mobile Website 3", theme.getTabsList().get(1).getType());
		// A reply with no Tabs array yields null rather than an empty theme.
		assertNull(parser.parseThemeInfoResponse("{\"Version\":\"4\",\"layout\":\"tabs\"}"));
	}

	@Test
	public void loginReplyNeedsARestaurantId() {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		// Empty, null and non-JSON replies all count as a failed login; only a non-empty id
		// passes.
		assertFalse(parser.userAuthenticationOnRestaurantID("{\"RestaurantID\":\"\"}"));
		assertFalse(parser.userAuthenticationOnRestaurantID("{\"RestaurantID\":null}"));
		assertFalse(parser.userAuthenticationOnRestaurantID("not json"));
		assertTrue(parser.userAuthenticationOnRestaurantID("{\"RestaurantID\":\"7\"}"));
		// The id " 7 " is stored trimmed, as "7", in the GlobalVariables singleton, which outlives
		// this test.
		parser.parseLoginResponse("{\"RestaurantID\":\" 7 \",\"push_AppId\":\"a\",\"push_ClientKey\":\"k\"}");
		assertEquals("7", GlobalVariables.getInstance().getRestaurantId());
	}

	@Test
	public void httpConnectionReportsBodyErrorAndNoNetwork() throws Exception {
		// A reachable server posts 0 first and then 2 with the body as obj; replies records both,
		// giving [0, 2, body].
		assertEquals("[0, 2, {\"RestaurantID\":\"\",\"ErrMSG\":\"Invalid email or password\"}]",
				replies(server + "v2/get_rid.php", false).toString());
		// Nothing listens on port 1 of the loopback address, so the connection fails and the last
		// code is 1; any earlier codes are not checked.
		List<Object> error = replies("http://127.0.0.1:1/", false);
		assertEquals(Integer.valueOf(1), error.get(error.size() - 1));
		// With no active network only 3 is posted, not even 0; this call comes last because
		// replies leaves the network off for the rest of the test.
		assertEquals("[3]", replies(server + "v2/get_rid.php", true).toString());
	}

	@Test
	public void httpErrorStatusIsReportedAsErrorAndFreesItsConnection() throws Exception {
		// The pool holds two connections per host, so the third reply comes only if each error frees its own.
		for (int i = 0; i < 3; i++) {
			// An error status gives 0 then 1, with no 2 and no body.
			assertEquals("[0, 1]", replies(server + "v2/theme.php?rid=99", false).toString());
		}
	}

	@Test
	public void versionCheckKeepsTheCacheOverAnErrorPageAndReplacesABrokenCache() {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		// A server reply that is not JSON keeps the valid cache by reporting the same version; a
		// broken cache with a valid reply reports a difference, so the cache is replaced.
		assertTrue(parser.isServerAndCacheVersionSame("Service Unavailable", "{\"Version\":\"1\"}"));
		assertFalse(parser.isServerAndCacheVersionSame("{\"Version\":\"1\"}", "Service Unavailable"));
	}

	@Test
	public void resizedImageFitsTheBox() {
		// Both results fit a 160x120 box by the smaller ratio: 1000x900 scales by 120/900 to
		// 133.3x120, cut to 133x120; 150x110 scales up by 160/150 to 160x117.3, cut to 160x117.
		Bitmap big = ResizeImage.BitmapResize(Bitmap.createBitmap(1000, 900, Bitmap.Config.ARGB_8888));
		assertEquals("133x120", big.getWidth() + "x" + big.getHeight());
		Bitmap small = ResizeImage.BitmapResize(Bitmap.createBitmap(150, 110, Bitmap.Config.ARGB_8888));
		assertEquals("160x117", small.getWidth() + "x" + small.getHeight());
	}

	@Test
	public void partDownloadedImagesAreNotKept() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Four requests are served, one per download below: the service, two getBitmapLoacation
		// calls and one getBitmap.
		String cut = dropping(4);
		// The service is created, handles the intent on this thread and is destroyed before the
		// file check.
		Robolectric.buildIntentService(ThemeImageDownloader.class, new Intent(app, ThemeImageDownloader.class)
				.putExtra("URL", cut).putExtra("FILE_NAME", "Event_tab_9.png")).create().handleIntent().destroy();
		// The cut download leaves no file in the theme folder.
		assertFalse(new File(app.getCacheDir(), "theme/Event_tab_9.png").exists());
		ImageLoader loader = new ImageLoader(app);
		assertEquals("", loader.getBitmapLoacation(cut, "menu9_preview_1.png"));
		// The second call must fail too; a partial file kept by the first would make it return a
		// path instead of "".
		assertEquals("", loader.getBitmapLoacation(cut, "menu9_preview_1.png"));
		assertNull(loader.getBitmap("article_9.png", cut));
		// getBitmap gives null and keeps no partial file in the articles folder.
		assertFalse(new File(app.getCacheDir(), "articles/article_9.png").exists());
	}

	@Test
	public void imageThatFailedIsLoadedWhenShownAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		view.setTag("event_9.png");
		final List<Bitmap> got = new ArrayList<Bitmap>();
		// Records null for a failure and the bitmap for a success, in arrival order, so got.get(0)
		// is the first call's outcome.
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(Bitmap b) {
				got.add(b);
			}

			@Override
			public void onLoadingFailed() {
				got.add(null);
			}
		};
		ImageLoader loader = new ImageLoader(activity);
		// Port 1 refuses the connection, so this first load fails.
		loader.DisplayImage("http://127.0.0.1:1/event_9.png", activity, view, "event_9.png", listener);
		// Polls up to 400 times 25 ms, idling the main looper so callbacks posted to it run.
		for (int i = 0; i < 400 && got.size() < 1; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server is back: the same file is shown again.
		loader.DisplayImage(server + "img/event_9.png", activity, view, "event_9.png", listener);
		for (int i = 0; i < 400 && got.size() < 2; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The same view and file name that failed once must load on the second try rather than
		// stay failed.
		assertNull(got.get(0));
		assertNotNull(got.get(1));
	}

	@Test
	public void loadingThumbKeepsTheLoadingDetailImage() throws Exception {
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		// Downloads the detail image and returns its local path; loading the thumb next must not
		// remove that file.
		String detail = loader.getBitmapLoacation(server + "img/loading_detail_1.png", "loading_detail_1.gif");
		assertNotNull(loader.getBitmap("loading_thumb_1.png", server + "img/loading_thumb_1.png"));
		assertTrue(new File(detail).exists());
	}

	/** A host that answers the next n requests with the headers and first bytes of a PNG, then drops the connection. */
	private static String dropping(final int n) throws Exception {
		// Port 0 takes any free port; the socket listens on loopback only, with a backlog of 50.
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// accept waits at most 10 s, so if fewer than n requests come, the thread ends through the
		// exception.
		socket.setSoTimeout(10000);
		Thread t = new Thread(() -> {
			try (ServerSocket s = socket) {
				for (int i = 0; i < n; i++) {
					Socket c = s.accept();
					// The request is read before answering; a single read of up to 8192 bytes is
					// taken as the whole request.
					c.getInputStream().read(new byte[8192]);
					c.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 9999\r\n\r\n\u0089PNG\r\n".getBytes("ISO-8859-1"));
					Thread.sleep(300);
					// A zero linger time makes close reset the connection, so the client sees an
					// error instead of a clean end of stream.
					c.setSoLinger(true, 0);
					c.close();
				}
			} catch (Exception e) {
				// no more requests came
			}
		});
		// A daemon thread does not keep the JVM alive if the requests never come.
		t.setDaemon(true);
		t.start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/cut.png";
	}

	/**
	 * Runs one GET through HttpConnection and returns the codes its Handler received, each code 2
	 * followed by its obj.
	 */
	private List<Object> replies(String url, boolean offline) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (offline) {
			// The shadow then reports no active network; nothing here turns it back on.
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
		// A 0 alone does not end the wait; the loop stops on 1, 2 or 3, or after 400 rounds of 25
		// ms, and returns whatever has arrived.
		for (int i = 0; i < 400 && !(got.contains(1) || got.contains(2) || got.contains(3)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got;
	}
}
