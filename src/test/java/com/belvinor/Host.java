/*
 * Plays the Android system and the user around the app under Robolectric, so scripted tests can
 * drive whole screens. launch resets the app's static flags, prepares every plain service and
 * opens the launcher activity; each later call ends in settle. settle idles the main looper and
 * waits for request threads, opens the activities the app starts, runs the services it starts, and
 * closes finished activities, passing their results down the stack. step parses one scripted
 * action and finds its target by a depth-first search of the visible views, looking in a showing
 * dialog first. Activity controllers are kept in stack, with the intent that opened each one at
 * the same index in callers.
 */
package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as Android would do it, under Robolectric: starts the manifest's launcher
 * activity (Robolectric has created BelviNorApplication), then each activity and service the app
 * starts, idling the main looper while replies arrive, and taps views as a finger would.
 * Steps: "click:TEXT", "click:#id", "type:#id=TEXT", "back", "wait", "locate:LAT,LNG" (a location fix),
 * "link:URL" (a tap on a link in the shown web page; a relative URL is taken from the page), "tap:LAT,LNG" (a tap on the shown map), "scan:TEXT" (TEXT as a QR code before the open scanner's camera),
 * "item:#id=N" (a tap on item N of the list or grid with that id),
 * "later:MS" (MS milliseconds pass on the app's clock, so its delayed work runs), "pull" (pull-to-refresh on the shown list),
 * "pull:#id" (the same on the view with that id, its touches dispatched as the window would),
 * "enter:#id" (the keyboard's action key, e.g. Search, in field #id), "home" (the user leaves the app and comes back to it).
 */
public class Host {

	/**
	 * Open activities, bottom first; the last entry is the screen on top, read by top.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Kept parallel to stack: callers.get(i) opened stack.get(i) and is handed back with that
	 * activity's result when it finishes.
	 */
	private final List<Intent> callers = new ArrayList<Intent>();
	/**
	 * The toast print last saw, so the same toast is printed only once.
	 */
	private String lastToast;
	/**
	 * The next controller for each plain service, keyed by class name; it is replaced when the
	 * service stops.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Plain services created so far, also given to the ActivityManager shadow so that
	 * getRunningServices reports them.
	 */
	private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
	/**
	 * Bound plus unbound connections counted at the last startPlain, used to tell binds apart from
	 * starts.
	 */
	private int binds;
	/** Intents the app sent to other apps (e-mail, dialer, browser...), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** For a test's @Before: a new process starts with a new GlobalVariables; this JVM keeps it from the test before. */
	public static void newProcess() throws Exception {
		// The private static field is nulled through reflection, so createInstance runs with no
		// instance left from an earlier test.
		Field instance = GlobalVariables.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GlobalVariables.createInstance();
	}

	public Host launch() throws Exception {
		// A new process: the app's static flags start as the class declares them.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
		GlobalVariables.IS_FROM_PASSCODE_SUCCESS = false;
		GlobalVariables.IS_UPDATING_BRANCH_STAMPS = false;
		GlobalVariables.isComingFromMoreTabs = false;
		GlobalVariables.isMoreTabHasBadgeTabs = false;
		// The phone's part: a device id (stamps are counted per device) and sounds that play.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Every media source reports a 500 ms duration and no preparation delay, so sounds can
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Plain services in the manifest get their binder ready before the first activity opens,
		// since that activity may bind at once; IntentServices are run by settle instead.
		for (ServiceInfo s : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_SERVICES).services) {
			if (!IntentService.class.isAssignableFrom(Class.forName(s.name))) {
				bindable(Class.forName(s.name).asSubclass(Service.class));
			}
		}
		open(launch);
		settle();
		return this;
	}

	/** Starts one of the app's activities as the system would, e.g. the tab screen again. */
	public Host start(Class<? extends Activity> cls) throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), cls));
		settle();
		return this;
	}

	public Host login(String email, String password) throws Exception {
		type("email_txt", email);
		type("pass_txt", password);
		// The submit control is taken to be the first visible Button in the top window, in
		// depth-first order.
		click(firstButton(top().getWindow().getDecorView()));
		settle();
		return this;
	}

	/** Runs the steps, separated by ";", settling after each. */
	public Host steps(String steps) throws Exception {
		// Empty pieces, such as the one after a trailing ";", are skipped, and each step is
		// settled before the next one runs.
		for (String step : steps.split(";")) {
			if (step.trim().length() > 0) {
				step(step.trim());
				settle();
			}
		}
		return this;
	}

	/** Runs the steps while the API server can't be reached, then points the app at it again. */
	public Host unreachable(String steps) throws Exception {
		String server = System.getProperty("belvinor.server");
		// Port 1 on loopback refuses connections; the old value is restored in finally, even when
		// a step throws.
		System.setProperty("belvinor.server", "http://127.0.0.1:1/");
		try {
			return steps(steps);
		} finally {
			System.setProperty("belvinor.server", server);
		}
	}

	public void step(String step) {
		// Steps are matched by exact text or by prefix, in this order; a step that matches none
		// does nothing.
		if (step.equals("back")) {
			// A showing dialog takes back first, as on a phone; otherwise the top activity gets
			// it.
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				d.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else if (step.equals("home")) {
			// Only the top activity goes through pause, stop, restart and resume.
			stack.get(stack.size() - 1).pause().stop().restart().resume();
		} else if (step.startsWith("type:#")) {
			String arg = step.substring(6);
			// The split is at the first '=', so TEXT may itself contain '='.
			type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("locate:")) {
			String[] at = step.substring(7).split(",");
			locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
		} else if (step.startsWith("link:")) {
			link(step.substring(5));
		} else if (step.startsWith("tap:")) {
			String[] at = step.substring(4).split(",");
			tap(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
		} else if (step.startsWith("later:")) {
			// Advances the main looper's clock by MS, running the tasks that fall due in that
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(6))));
		} else if (step.startsWith("item:#")) {
			String arg = step.substring(6);
			AdapterView<?> list = (AdapterView<?>) find(top().getWindow().getDecorView(), "#" + arg.substring(0, arg.indexOf('=')));
			int position = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
			// getChildAt counts only the rows on screen: position 12 with row 10 first visible is
			// child 2, and a row off screen gives a null view.
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		} else if (step.startsWith("scan:")) {
			scan(step.substring(5));
		} else if (step.startsWith("enter:#")) {
			EditText field = (EditText) find(top().getWindow().getDecorView(), step.substring(6));
			// Masks imeOptions down to its action bits, such as IME_ACTION_SEARCH, and sends that
			// action as the key would.
			field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
		} else if (step.equals("pull")) {
			pull();
		} else if (step.startsWith("pull:#")) {
			// substring(5) keeps the "#", which find needs to match by id.
			pull(find(top().getWindow().getDecorView(), step.substring(5)));
		} else if (step.startsWith("click:")) {
			// Search order: the showing dialog, then the top window, then rows of its lists that
			// are not yet on screen.
			String what = step.substring(6);
			View v = null;
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				v = find(d.getWindow().getDecorView(), what);
			}
			if (v == null) {
				v = find(top().getWindow().getDecorView(), what);
			}
			if (v == null) {
				v = scrollTo(top().getWindow().getDecorView(), what);
			}
			if (v == null) {
				throw new AssertionError("nothing to click: " + what);
			}
			click(v);
		}
	}

	/** The camera's part: TEXT as a QR code in an NV21 preview frame, handed to the open scanner's preview callback. */
	private void scan(String text) {
		try {
			// Reads the scanner's private camera field from the top activity; any other activity
			// on top ends in the AssertionError below.
			Field field = Class.forName("com.belvinor.qrcode.CaptureActivity").getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(top());
			Camera.Size size = camera.getParameters().getPreviewSize();
			// NV21 holds a full-size luminance plane followed by interleaved chroma at half that
			// size, so 640x480 gives 307200 + 153600 bytes.
			byte[] nv21 = new byte[size.width * size.height * 3 / 2];
			// Luminance 255 makes the frame white, and chroma 128 leaves it without colour.
			Arrays.fill(nv21, (byte) 255);
			Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
			// The code is drawn 300 by 300 pixels, so the preview must be at least that large in
			// both directions.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (qr.get(x, y)) {
						// Dark modules set luminance to 0 at a centred offset: for 640x480 the
						// code starts at row 90 and column 170.
						nv21[((size.height - 300) / 2 + y) * size.width + (size.width - 300) / 2 + x] = 0;
					}
				}
			}
			// The frame goes to the preview callback the scanner has set on this camera.
			shadowOf(camera).invokePreviewCallback(nv21);
		} catch (Exception e) {
			throw new AssertionError("no scanner open to scan: " + text, e);
		}
	}

	private View find(View v, String what) {
		// A gone or invisible view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// "#name" matches a view with a positive id whose resource entry name is name; anything
		// else matches the exact text of a TextView, Buttons included, and the first match in
		// depth-first order wins.
		if (what.startsWith("#") ? v.getId() > 0 && what.substring(1).equals(idName(v))
				: v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger's part: scrolls the lists on screen row by row until a row shows TEXT (rows off screen have no views). */
	private View scrollTo(View v, String what) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			for (int i = 0; i < list.getCount(); i++) {
				// Selecting row i and laying the list out again at its current size makes it
				// create views for the rows now on screen, which find then searches.
				list.setSelection(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				View found = find(list, what);
				if (found != null) {
					return found;
				}
			}
		}
		// Lists without the text, and all other groups, pass the search on to their children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = scrollTo(((ViewGroup) v).getChildAt(i), what);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a view as a finger would: the nearest clickable view, else the row of a list holding it. */
	private void click(View v) {
		// Walks from the view up through its parents; a parent that is not a View, such as the
		// view root, ends the walk.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			// A clickable view in a row (a list footer, a button) takes the tap itself, as on a phone.
			if (c.isClickable()) {
				c.performClick();
				return;
			}
			// An unclickable view placed directly inside a list is a row, so the list's item click
			// runs for its position.
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("not clickable: " + v);
	}

	private Button firstButton(View v) {
		// Unlike find, this still searches hidden groups; only the Button itself must be visible.
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = firstButton(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the whole text at once, so no key events are sent.
	 */
	private void type(String id, String text) {
		((EditText) find(top().getWindow().getDecorView(), "#" + id)).setText(text);
	}

	/** The device's part: location is on and the network provider reports a fix at lat,lng to listeners. */
	public Host locate(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The location is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		// Location and the network provider are turned on first; the location then goes to the
		// listeners registered with the LocationManager.
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		return this;
	}

	/** A finger pulls the shown list down from its top and lets go (pull-to-refresh). */
	public void pull() {
		android.widget.ListView list = list(top().getWindow().getDecorView());
		float x = list.getWidth() / 2f;
		// Down at y 1, a small move to 2, a long drag to 2000, then release there; the events go
		// straight to the list's onTouchEvent.
		int[] ys = { 1, 2, 2000, 2000 };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, actions[i], x, ys[i], 0));
		}
	}

	/** A finger on v pulls down from its top and lets go; the touches go through dispatchTouchEvent, so v's children see them too. */
	public void pull(View v) {
		int[] ys = { 1, 2, 2000, 2000, 2000 };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Event times 0 to 4 keep the gesture in order, and x is always the view's horizontal
			// centre.
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i, actions[i], v.getWidth() / 2f, ys[i], 0));
		}
	}

	private android.widget.ListView list(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof android.widget.ListView) {
			return (android.widget.ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.widget.ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** A tap on a link in the shown web page: Robolectric's WebView shows no page, so its client gets the URL. */
	public void link(String url) {
		WebView w = webView(top().getWindow().getDecorView());
		String shown = w.getUrl();
		if (!url.contains(":") && shown != null) {
			url = java.net.URI.create(shown).resolve(url).toString();
		}
		// The app's client decides first; the page changes only when it returns false.
		if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url)) {
			// The WebView's part: it goes to the link itself and keeps both pages in its back/forward history.
			if (w.copyBackForwardList().getSize() == 0) {
				shadowOf(w).pushEntryToHistory(shown);
			}
			shadowOf(w).pushEntryToHistory(url);
		}
	}

	/** A tap on the shown map at lat,lng: the stand-in MapView has no projection, so its overlays get the point. */
	public void tap(double lat, double lng) {
		MapView map = view(top().getWindow().getDecorView(), MapView.class);
		// GeoPoint takes microdegrees: 45.5 becomes 45500000, cut toward zero.
		GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		// Overlays are offered the tap from last to first, and the loop stops at the first whose
		// onTap returns true.
		for (int i = map.getOverlays().size() - 1; i >= 0 && !map.getOverlays().get(i).onTap(p, map); i--) {
		}
	}

	/**
	 * Returns the first visible view of the class in depth-first order, or null.
	 */
	private <T extends View> T view(View v, Class<T> cls) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = view(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private WebView webView(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	public Activity top() {
		// Throws when the stack is empty, which is possible after settle reports that the app has
		// closed.
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent) {
		try {
			// The class comes from the intent's component, so only explicit intents can be opened.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity below is paused and stopped while the new one is in front, as on a phone
			// (one that is finishing is closed by settle).
			ActivityController<? extends Activity> below = stack.isEmpty() || top().isFinishing() ? null : stack.get(stack.size() - 1).pause();
			// setup takes the new activity through create, start and resume before the one below
			// is stopped, the order a phone uses.
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			callers.add(intent);
			if (below != null) {
				below.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The host's part: runs the looper, starts what the app asked for, closes finished activities. */
	public void settle() throws Exception {
		// The overall limit in ms comes from the system property "settle", 120000 by default;
		// reaching it ends the wait without any error.
		long until = System.currentTimeMillis() + Long.getLong("settle", 120000);
		// settle returns once 500 ms pass with nothing to do; every busy round pushes this
		// deadline back.
		long quiet = System.currentTimeMillis() + 500;
		Application app = RuntimeEnvironment.getApplication();
		while (System.currentTimeMillis() < until && System.currentTimeMillis() < quiet) {
			// Busy is judged before idling, so work pending on the looper or still on request
			// threads keeps settle waiting.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appThreadsBusy();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				// Only intents naming a component in this package are opened; the rest are logged
				// and kept in outside.
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
					open(started);
					busy = true;
				} else {
					System.out.println("[host] intent for another app: " + started);
					outside.add(started);
				}
			}
			List<Intent> plain = new ArrayList<Intent>();
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				Class<?> cls = Class.forName(started.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(cls)) {
					// As on a phone, an IntentService stops once its intent is handled, and its worker thread ends.
					Robolectric.buildIntentService(cls.asSubclass(IntentService.class), started).create().handleIntent().destroy();
				} else {
					// Plain services are gathered as a batch, so startPlain can tell starts from
					// binds.
					plain.add(started);
				}
			}
			startPlain(plain);
			while ((started = shadowOf(app).getNextStoppedService()) != null) {
				// Services the app asked to stop since the last round.
				stopPlain(started);
			}
			// Walks from top to bottom, so removing an activity leaves the indices below it
			// unchanged.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					ShadowActivity finished = shadowOf(a);
					stack.remove(i).pause().stop().destroy();
					busy = true;
					// callers is trimmed at the same index so it stays parallel to stack.
					Intent by = callers.remove(i);
					// The activity below comes back only when the removed one was on top: it is
					// restarted, given the result with the caller's intent, then resumed.
					if (i > 0 && i == stack.size()) {
						stack.get(i - 1).restart();
						shadowOf(stack.get(i - 1).get()).receiveResult(by, finished.getResultCode(), finished.getResultIntent());
						stack.get(i - 1).resume();
					}
				}
			}
			// Everything has finished, so settle returns at once; top has nothing left to show.
			if (stack.isEmpty()) {
				System.out.println("[host] the app has closed");
				return;
			}
			if (busy) {
				quiet = System.currentTimeMillis() + 500;
			}
			// The 50 ms pause between rounds lets request threads make progress.
			Thread.sleep(50);
		}
	}

	/**
	 * A plain service's part: Robolectric takes the binder when bindService is called, so the next instance of
	 * each plain service is made beforehand and its binder handed to binds; it is created when first started or bound.
	 */
	private void bindable(Class<? extends Service> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		ServiceController<? extends Service> service = Robolectric.buildService(cls, intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.get().onBind(intent));
		// Replaces any earlier controller for the class, so the next start or bind uses this
		// instance.
		services.put(cls.getName(), service);
	}

	/**
	 * One instance per plain service, as on a phone: created once, onStartCommand for each startService.
	 * Robolectric lists each bindService among the started services too: those are the last of the new ones.
	 * Running services are reported by ActivityManager.getRunningServices.
	 */
	private void startPlain(List<Intent> intents) {
		Application app = RuntimeEnvironment.getApplication();
		// Connections recorded so far; any above binds came from bindService calls since the last
		// call.
		int bound = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
		for (int i = 0; i < intents.size(); i++) {
			ServiceController<? extends Service> service = services.get(intents.get(i).getComponent().getClassName());
			// A service that is not running is created once and listed as running; a later start
			// only calls onStartCommand.
			if (runningInfo(intents.get(i)) == null) {
				service.create();
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = intents.get(i).getComponent();
				running.add(info);
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
			}
			// The last bound - binds intents are binds and get no onStartCommand: with 3 new
			// intents, binds 1 and bound 2, intents 0 and 1 are started and intent 2 is a bind.
			if (i < intents.size() - (bound - binds)) {
				service.startCommand(0, 1);
			}
		}
		binds = bound;
	}

	/** stopService: a running plain service is destroyed, and its next instance made ready. */
	private void stopPlain(Intent intent) throws Exception {
		// A stop for a service that is not running does nothing.
		ActivityManager.RunningServiceInfo info = runningInfo(intent);
		if (info != null) {
			running.remove(info);
			shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
			services.get(info.service.getClassName()).destroy();
			// A fresh instance is prepared so that a later bind gets its binder.
			bindable(Class.forName(info.service.getClassName()).asSubclass(Service.class));
		}
	}

	private ActivityManager.RunningServiceInfo runningInfo(Intent intent) {
		for (ActivityManager.RunningServiceInfo info : running) {
			if (info.service.getClassName().equals(intent.getComponent().getClassName())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * True while another thread runs the app's or the stub server's code (a request under way); the stub
	 * server's live radio stream (thread "stub-server-stream") never ends and is not waited for.
	 */
	private boolean appThreadsBusy() {
		// Scans the stacks of all live threads; the first one that passes the tests below makes
		// the answer true.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// A request thread the app has just started (new Thread(...), named "Thread-N") has no frames until it runs.
			if (t.getValue().length == 0 && t.getKey().getName().matches("Thread-\\d+")) {
				return true;
			}
			// A request (HttpConnection) is under way in any state: waiting for a pooled connection,
			// a lock or a class load too.
			if (t.getKey() != Thread.currentThread() && (t.getKey().getState() == Thread.State.RUNNABLE
					|| java.util.Arrays.toString(t.getValue()).matches(".*(org\\.apache\\.http\\.|com\\.belvinor\\.http\\.HttpConnection\\.run).*"))
					&& !t.getKey().getName().equals("stub-server-stream")) {
				// A thread counts only if one of its frames is in the app's or the stub server's
				// classes.
				for (StackTraceElement e : t.getValue()) {
					if (e.getClassName().startsWith("com.belvinor.") || e.getClassName().startsWith("stubserver.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void print(String after) {
		System.out.println("==== screen after: " + after + " (" + top().getClass().getSimpleName() + ")");
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("  toast: " + toast);
		}
		lastToast = toast;
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  dialog:");
			print(d.getWindow().getDecorView(), "    ");
		}
		print(top().getWindow().getDecorView(), "  ");
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints visible TextViews that have text, marked as button or field, as well as web pages
		// and clickable images, then recurses into children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + (v instanceof Button ? "[button] " : v instanceof EditText ? "[field] " : "")
					+ ((TextView) v).getText().toString().replace('\n', ' '));
		} else if (v instanceof WebView) {
			WebView w = (WebView) v;
			// Uses the history's current URL once links have been followed, and otherwise the URL
			// last loaded.
			System.out.println(indent + "[web page] " + (w.copyBackForwardList().getSize() > 0 ? w.getUrl() : shadowOf(w).getLastLoadedUrl()));
		} else if (v instanceof ImageView && v.isClickable()) {
			System.out.println(indent + "[image button] #" + idName(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private String idName(View v) {
		try {
			// A view with no resource name, such as one with id -1, falls back to the number.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "" + v.getId();
		}
	}

	public void shot(String file) throws Exception {
		View v = top().getWindow().getDecorView();
		// Draws the top window at its current laid-out size into an ARGB bitmap and saves it as a
		// PNG at quality 100.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[host] screenshot: " + file);
	}
}
