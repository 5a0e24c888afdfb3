/*
 * Robolectric tests of the photo gallery screens, run against a stub server started once per
 * class, with a new Host process made before each test. Each test reaches the grid through
 * photos(), which also stores the Host in the field that the view, text and grid helpers read from
 * its top activity. Assertions read Gallery captions from the grid adapter, header texts, footer
 * visibility and the gallery reply cached through FileLoader. Some tests edit that cache before
 * reopening the tab. Native graphics mode gives the image views real drawables to check.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Gallery;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCUtils;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 11: the Gallery tab, AlbumsActivity and ImagePagedActivity, from the start against the stub server (images decoded for real). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTabTest {

	/**
	 * Set by photos() or directly by a test. view(), text() and grid() read it, so they fail on
	 * null until one of those has run.
	 */
	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		// Started once, before any Host exists, and shared by every test in the class.
		StubServerSetting.start();
	}

	@Before
	public void newProcess() throws Exception {
		// Runs before each test, ahead of any launch or login.
		Host.newProcess();
	}

	private Host photos() throws Exception {
		// The returned Host is also kept in the field, so callers can chain more steps on it and
		// the helpers can find its top activity.
		return host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123").steps("click:More;click:Photos");
	}

	private View view(String id) {
		// Looks the name up in whichever activity is on top. After a step opens another activity,
		// the same id resolves in that layout, as the albums test does for gridview.
		return host.top().findViewById(ALCUtils.getResourceId("id", id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The captions of the photos in the grid, e.g. "Photo 1,Photo 2". */
	private String grid() {
		GridView grid = (GridView) view("gridview");
		StringBuilder sb = new StringBuilder();
		// Reads the adapter rather than the child views, so photos off screen still count. An
		// empty adapter gives an empty string, which the cold start test expects.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? "," : "").append(((Gallery) grid.getAdapter().getItem(i)).getDescription());
		}
		return sb.toString();
	}

	/** Taps the photo, which shows the header again for four seconds, and picks from its menu at once. */
	private void menu(String option) throws Exception {
		// Tapping the image brings the header back so the small right button can be clicked.
		// settle lets pending work run before the menu option is chosen.
		host.step("click:#touch_detail_image");
		host.step("click:#btn_right_small");
		host.settle();
		host.steps("click:" + option);
	}

	private static String cache() {
		// The gallery reply as cached on disk. Tests check it for image names and rewrite its
		// version.
		return FileLoader.getCacheJSONResponseFileAsString(FileCache.GALLERY_JSON());
	}

	@Test
	public void gridShowsTheFirstPageAndCachesIt() throws Exception {
		photos();
		// Three of the five photos form the first page, so the Show more footer must stay visible.
		assertEquals("Photo 1,Photo 2,Photo 3", grid());
		assertEquals("All photos", text("header_text"));
		assertEquals("5 photos", text("header_sub_title"));
		// The title ends before the Albums button, which would draw over it.
		int[] title = new int[2], albums = new int[2];
		view("header_text").getLocationOnScreen(title);
		view("btn_right_big").getLocationOnScreen(albums);
		// The title's right edge, its left x plus width, must not pass the button's left x.
		assertTrue(title[0] + view("header_text").getWidth() <= albums[0]);
		assertEquals(View.VISIBLE, view("footer_layout").getVisibility());
		assertTrue(((GridView) view("gridview")).getChildCount() > 0);
		// The first page's reply, naming gallery_p3.png, must have been written to the cache.
		assertTrue(cache().contains("gallery_p3.png"));
	}

	@Test
	public void showMoreAppendsTheNextPageWhilePagesRemain() throws Exception {
		// The button is found by its localised label rather than a fixed caption.
		photos().steps("click:" + RuntimeEnvironment.getApplication().getString(ALCUtils.getResourceId("string", "show_more_text")));
		assertEquals("Photo 1,Photo 2,Photo 3,Photo 4,Photo 5", grid());
		// All five are shown, so no page remains and the footer goes.
		assertEquals(View.GONE, view("footer_layout").getVisibility());
		// The appended page is not written into the cache, which keeps only the first page's
		// reply.
		assertFalse(cache().contains("gallery_p4.png"));
		// Back on the tab with the same version: the pages shown stay, none twice.
		host.steps("click:Events;click:More");
		assertEquals("Photo 1,Photo 2,Photo 3,Photo 4,Photo 5", grid());
	}

	@Test
	public void versionChangeStartsTheListAgain() throws Exception {
		photos().steps("click:Show more");
		// Changing the cached version from 1 to 0 makes it differ from the server's. On return,
		// the appended page must be dropped and only the first three shown, with the footer back.
		FileLoader.cacheJSONResponseAsFile(cache().replace("\"Version\": \"1\"", "\"Version\": \"0\""), FileCache.GALLERY_JSON());
		host.steps("click:Events;click:More");
		assertEquals("Photo 1,Photo 2,Photo 3", grid());
		assertEquals(View.VISIBLE, view("footer_layout").getVisibility());
	}

	@Test
	public void albumPickedReloadsTheGridForIt() throws Exception {
		photos().steps("click:#btn_right_big");
		assertTrue(host.top() instanceof AlbumsActivity);
		GridView albums = (GridView) view("gridview");
		// The first of the three albums is the all-photos entry: it shows the total of 5 and the
		// check mark.
		assertEquals(3, albums.getAdapter().getCount());
		View all = albums.getChildAt(0);
		assertEquals("5 photos", ((TextView) all.findViewById(ALCUtils.getResourceId("id", "photo_count"))).getText().toString());
		assertEquals(View.VISIBLE, all.findViewById(ALCUtils.getResourceId("id", "album_check")).getVisibility());
		assertEquals(View.GONE, albums.getChildAt(1).findViewById(ALCUtils.getResourceId("id", "album_check")).getVisibility());
		host.steps("click:Dining room");
		assertEquals("Photo 1,Photo 2", grid());
		assertEquals("Dining room", text("header_text"));
		assertEquals("2 photos", text("header_sub_title"));
		host.steps("click:#btn_right_big");
		// After Dining room is picked, the check sits on the second album when the list is
		// reopened.
		assertEquals(View.VISIBLE, ((GridView) view("gridview")).getChildAt(1).findViewById(ALCUtils.getResourceId("id", "album_check")).getVisibility());
	}

	@Test
	public void tappedPhotoOpensFullScreenAndTapShowsTheHeaderAgain() throws Exception {
		// item:#gridview=1 picks index 1, so the pager opens on page 1 and the header reads 2 of
		// 3.
		photos().steps("item:#gridview=1");
		assertTrue(host.top() instanceof ImagePagedActivity);
		PagedView pager = (PagedView) view("image_paged_view");
		assertEquals(1, pager.getCurrentPage());
		assertEquals("2 of 3", text("header_text"));
		assertEquals("Photo 2", text("image_caption"));
		// The header and caption fade out after four seconds.
		for (long until = System.currentTimeMillis() + 6000; view("header_layout").getVisibility() != View.GONE
				&& System.currentTimeMillis() < until; Thread.sleep(100)) {
			host.settle();
		}
		assertEquals(View.GONE, view("header_layout").getVisibility());
		assertEquals(View.GONE, view("image_caption").getVisibility());
		// The last child of the pager must hold a decoded drawable.
		assertTrue(((ImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(ALCUtils.getResourceId("id", "touch_detail_image"))).getDrawable() != null);
		host.step("click:#touch_detail_image");
		assertEquals(View.VISIBLE, view("header_layout").getVisibility());
		assertEquals(View.VISIBLE, view("image_caption").getVisibility());
	}

	@Test
	public void photoMenuSavesAndSharesTheShownPhoto() throws Exception {
		photos().steps("item:#gridview=1;click:#btn_right_small;click:Save to Albums");
		assertEquals("Saved image to Gallery", ShadowToast.getTextOfLatestToast());
		// Save to Albums must have written exactly one file into the shadow Pictures directory,
		// named from the caption.
		String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
		assertEquals(1, saved.length);
		assertTrue(saved[0], saved[0].startsWith("Photo 2"));
		// By now the header may have faded, so menu() taps the image first.
		menu("Share via Email");
		// The last outside intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("app - Photo 2 "));
	}

	@Test
	public void newTabScreenShowsTheHeldPagesOnce() throws Exception {
		photos().steps("click:Show more");
		// A second tab activity must show the five held photos once, not the first page appended
		// again.
		host.start(BelviNorTabActivity.class).steps("click:More;click:Photos");
		assertEquals("Photo 1,Photo 2,Photo 3,Photo 4,Photo 5", grid());
	}

	@Test
	public void failedShowMoreCanBeTappedAgain() throws Exception {
		photos();
		// The tap run through unreachable must leave Show more usable: the next tap appends the
		// remaining two.
		host.unreachable("click:Show more");
		host.steps("click:Show more");
		assertEquals("Photo 1,Photo 2,Photo 3,Photo 4,Photo 5", grid());
	}

	@Test
	public void coldStartWithAnUnreadableReplyLeavesTheGridEmpty() throws Exception {
		// The reply is not a gallery.
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		// The v2/0 path answers with plain text, and restaurant id 0 is set to match that path.
		StubServer.setReply("v2/0", "Service Unavailable");
		GlobalVariables.getInstance().setRestaurantId("0");
		host.steps("click:More;click:Photos");
		// Cleared right after the tab opens so the replaced reply does not outlast this test.
		StubServer.setReply("v2/0", null);
		assertEquals("", grid());
		assertEquals(View.GONE, view("footer_layout").getVisibility());
	}

	@Test
	public void replyAfterTheTabIsGoneIsDropped() throws Exception {
		// The tab's fragment leaves its activity (as when the activity ends) while a page is requested.
		photos().step("click:Show more");
		FragmentManager fm = ((FragmentActivity) host.top()).getSupportFragmentManager();
		// The fragment tagged Gallery is removed while its page request is pending. settle then
		// lets the reply arrive, and the tab activity must still be on top.
		fm.beginTransaction().remove(fm.findFragmentByTag("Gallery")).commit();
		fm.executePendingTransactions();
		host.settle();
		assertTrue(host.top() instanceof BelviNorTabActivity);
	}
}
