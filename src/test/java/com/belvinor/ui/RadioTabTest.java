/*
 * Drives the Radio tab of a logged-in host under Robolectric against a stub server, covering
 * station loading from the cached radio JSON, playlist playback and its notification, volume,
 * stopping and error messages. Each test logs in, opens the tab through More and can turn Wi-Fi
 * only off. It then clicks and settles the host. The radio reports from its own threads, so any
 * check that waits on playback goes through until, which settles repeatedly. Shared state is the
 * static server URL, the GlobalVariables radio stream and the RadioStreamServiceBinder singleton,
 * which stopRadio tears down after every test.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.audio.mostek.RadioStreamServiceBinder;
import com.belvinor.audio.mostek.VolumeSliderControl;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.RadioStream;
import com.belvinor.util.ALCUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: the Radio tab (station, playlist, ICY stream through the radio service), from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RadioTabTest {

	/**
	 * Base URL of the stub server. Paths such as "img/radio_1.png" and "radio/1" are appended to
	 * it directly, so it must end with a slash.
	 */
	private static String server;
	/**
	 * Set only by login, so it is still null when a test fails before logging in, and stopRadio
	 * checks for that.
	 */
	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		// The field is static because @BeforeClass runs before any test instance exists.
		server = StubServerSetting.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes a one-station radio JSON straight into the cache file that the tab reads. The
	 * stationShownCachedAndReplacedWhenVersionDiffers test shows that version "1" keeps the cached
	 * title on opening, while "0" is replaced by the server's station on refresh.
	 */
	private static void cacheRadio(String version, String title, String url) {
		FileLoader.cacheJSONResponseAsFile("{\"Version\":\"" + version + "\",\"API_Version\":\"3\",\"radiostream\":[{\"Image\":\"" + server
				+ "img/radio_1.png\",\"ImageDate\":\"1\",\"Title\":\"" + title + "\",\"SubTitle\":\"Cached\",\"URL\":\"" + url + "\"}]}",
				FileCache.RADIO_JSON(app()));
	}

	private void login() throws Exception {
		// login returns the host, so the field holds it as it stands after the login screen.
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
	}

	/** Opens the Radio tab, Wi-Fi-only turned off if asked (the host's network is mobile). */
	private void radioTab(boolean anyNetwork) throws Exception {
		// steps takes a semicolon-separated script: "click:Label" targets visible text, and
		// "click:#id" targets a view by resource name.
		host.steps("click:More;click:Radio");
		if (anyNetwork) {
			// One click turns the preference off, as errorsGiveTheirMessages shows when
			// wifi_toggle_state reads false.
			host.steps("click:Wi-Fi only");
		}
	}

	/** A stream a failed test left running would disturb the next one. */
	@After
	public void stopRadio() throws Exception {
		if (host != null) {
			// Unbinds and stops the service from the current activity. Settling afterwards lets
			// what the stop posts run before the next test begins.
			RadioStreamServiceBinder.getInstance().unbindAndStop(host.top());
			host.settle();
		}
	}

	private View view(String id) {
		// Resource ids are resolved by name at run time, so a wrong name gives a null view here
		// rather than a compile error.
		return host.top().findViewById(ALCUtils.getResourceId("id", id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean buttonShows(String drawable) {
		// The play button is one ImageButton whose drawable switches between btn_play and
		// btn_stop. The state is told by the resource that drawable was created from.
		return shadowOf(((ImageButton) view("playButton")).getDrawable()).getCreatedFromResId() == ALCUtils.getResourceId("drawable", drawable);
	}

	private static String string(String name) {
		// Expected messages are loaded from the app's resources by name instead of being copied
		// into the tests.
		return app().getString(ALCUtils.getResourceId("string", name));
	}

	/** Settles until the radio shows what its own threads report. */
	private void until(BooleanSupplier shown) throws Exception {
		// Runs at most 40 settles. The condition is checked before each one, so a state that
		// already shows costs none.
		for (int i = 0; i < 40 && !shown.getAsBoolean(); i++) {
			host.settle();
		}
		// Checked once more after the loop so that running out of attempts fails the test instead
		// of carrying on.
		assertTrue(shown.getAsBoolean());
	}

	private void play() throws Exception {
		// Playback counts as started only when the button shows stop, is enabled again (it stays
		// disabled while connecting), and the ICY title has reached song_title.
		host.steps("click:#playButton");
		until(() -> buttonShows("btn_stop") && view("playButton").isEnabled() && text("song_title").equals("Harbour Lights"));
	}

	@Test
	public void stationShownCachedAndReplacedWhenVersionDiffers() throws Exception {
		login();
		cacheRadio("1", "Cached Radio", server + "site/1/radio.pls");
		radioTab(false);
		// On opening, the cached station is shown with its artwork tag and CENTER scaling, before
		// any server reply replaces it.
		assertEquals("Cached Radio", text("song_title"));
		assertEquals("artwork_1", view("album_artwork").getTag());
		assertEquals(ImageView.ScaleType.CENTER, ((ImageView) view("album_artwork")).getScaleType());
		// Rewriting the cache with version "0" makes it differ from the server's copy, so the
		// refresh button takes the server's station.
		cacheRadio("0", "Cached Radio", server + "site/1/radio.pls");
		host.steps("click:#btn_right_small");
		assertEquals("Harbour Radio", text("song_title"));
		assertEquals("Sea shanties and jazz", text("artist_title"));
		assertEquals("artwork_20240301", view("album_artwork").getTag());
		// The server's reply has been written back over the cache file.
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.RADIO_JSON(app())).contains("\"Harbour Radio\""));
	}

	@Test
	public void playReadsPlaylistAndShowsIcyTitleInNotification() throws Exception {
		login();
		radioTab(true);
		play();
		// The playlist at the station URL has been read, and its entry became the stream URL.
		assertEquals(server + "radio/1", GlobalVariables.getInstance().getRadioStream().getStreamUrl());
		assertEquals("The Quayside Four", text("artist_title"));
		assertEquals(View.INVISIBLE, view("progressBar").getVisibility());
		// Reads the playback notification by the id it is posted under and checks that its text is
		// the ICY title.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1070);
		assertEquals("Harbour Lights", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		host.steps("click:#playButton");
		assertTrue(buttonShows("btn_play"));
	}

	@Test
	public void versionChangeWhilePlayingRestartsStream() throws Exception {
		login();
		radioTab(true);
		play();
		// A version change while playing first stops the stream (play shown) and after the
		// later:5000 step brings playback back.
		cacheRadio("0", "Cached Radio", server + "site/1/radio.pls");
		host.steps("click:#btn_right_small");
		assertTrue(buttonShows("btn_play"));
		host.steps("later:5000");
		until(() -> buttonShows("btn_stop") && view("playButton").isEnabled());
		host.steps("click:#playButton");
	}

	@Test
	public void stopEndsStreamAndForcedStopWhileConnectingLeavesPlayUsable() throws Exception {
		login();
		radioTab(true);
		play();
		host.steps("click:#playButton");
		assertTrue(buttonShows("btn_play") && view("playButton").isEnabled());
		assertEquals(View.INVISIBLE, view("errorText").getVisibility());
		assertFalse(RadioStreamServiceBinder.isServiceRunning(app()));
		// Port 0 picks a free port, and the socket never answers, so a stream pointed at it stays
		// connecting: the button shows stop but is disabled.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			GlobalVariables.getInstance().getRadioStream().setStreamUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
			host.steps("click:#playButton");
			until(() -> buttonShows("btn_stop") && !view("playButton").isEnabled());
			// A becoming-noisy broadcast forces a stop in the middle of connecting. Play must then
			// be usable and the service gone.
			app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
			host.settle();
			assertTrue(buttonShows("btn_play") && view("playButton").isEnabled());
			assertFalse(RadioStreamServiceBinder.isServiceRunning(app()));
		} finally {
			// Closed in finally so the port is released even when an assertion fails.
			silent.close();
		}
	}

	@Test
	public void volumeSliderFollowsAndSetsStreamVolume() throws Exception {
		login();
		radioTab(false);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		SeekBar slider = (SeekBar) view("sliderControl");
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Progress is the system volume as a percentage of max, with integer division: volume 5 of
		// max 15 gives 500 / 15 = 33.
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max, slider.getProgress());
		// 50% falls between two system steps, 40% on one: the second plays at the system step itself.
		((VolumeSliderControl) view("volumeControl")).onProgressChanged(slider, 50, true);
		((VolumeSliderControl) view("volumeControl")).onProgressChanged(slider, 40, true);
		// For a max of 15, setting 40 gives ceil(6.0) = 6.
		assertEquals((int) Math.ceil(0.4 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume is changed outside the slider. After the later step the slider must follow,
		// to 100.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		host.steps("later:1000");
		assertEquals(100, slider.getProgress());
	}

	@Test
	public void errorsGiveTheirMessages() throws Exception {
		login();
		cacheRadio("1", "Cached Radio", server + "site/1/missing.pls");
		radioTab(false);
		host.steps("click:#playButton");
		// The host's network is mobile, so with Wi-Fi only on, play is refused with the no_wifi
		// toast.
		assertEquals(string("no_wifi"), ShadowToast.getTextOfLatestToast());
		host.steps("click:Wi-Fi only;click:#playButton");
		assertFalse(ALCUtils.getSharedPreference().getBoolean("wifi_toggle_state", true));
		// missing.pls cannot be fetched, which leads to the no_radio_feed text.
		until(() -> text("errorText").equals(string("no_radio_feed")));
		// A fresh RadioStream with only a stream URL skips the playlist, so the URL radio/9 is
		// opened directly and fails.
		GlobalVariables.getInstance().setRadioStream(new RadioStream());
		GlobalVariables.getInstance().getRadioStream().setStreamUrl(server + "radio/9");
		host.steps("click:#playButton");
		until(() -> text("errorText").equals("Error while streaming, Unable to open stream."));
		assertTrue(buttonShows("btn_play") && view("playButton").isEnabled());
		// A null active network makes the device offline, which play reports with the general
		// network toast.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.steps("click:#playButton");
		assertEquals(string("general_network_error_mssg"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopNeedsNoNetwork() throws Exception {
		login();
		radioTab(true);
		play();
		// Offline, yet the stop click must still end the stream and the service.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.steps("click:#playButton");
		assertTrue(buttonShows("btn_play"));
		assertFalse(RadioStreamServiceBinder.isServiceRunning(app()));
	}

	@Test
	public void leavingBeforeTheServiceConnectsReleasesTheBinding() throws Exception {
		login();
		radioTab(true);
		// Only the click is taken here, so the unbind below runs while the binding is still
		// pending.
		host.step("click:#playButton");
		// The tab's onStop, before the connection has arrived.
		RadioStreamServiceBinder.getInstance().unbind(host.top());
		host.settle();
		// The pending connection must have been released too, not left bound.
		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void logoutFromVersionTabStopsStream() throws Exception {
		login();
		radioTab(true);
		play();
		// Logs out through the Version tab's btn_right_big, which must land on LoginActivity and
		// stop the radio service.
		host.steps("click:#btn_more;click:Version;click:#btn_right_big");
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(RadioStreamServiceBinder.isServiceRunning(app()));
	}
}
