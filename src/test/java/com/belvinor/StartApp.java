package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Host launcher: runs the app the way Android would, under Robolectric, against the stub server.
 * BelviNorApplication is created by the host, then the manifest's launcher activity; activities and
 * services the app starts are started in turn; the main looper is idled while replies arrive.
 * Properties: login=email:password, steps=step;step;... with steps "click:TEXT", "click:#id",
 * "type:#id=TEXT", "back", "wait"; shot=PNG path. Prints what the screen shows after each step.
 * Not part of the normal test run (run with -Dtest=StartApp, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> callers = new ArrayList<Intent>();
	private String lastToast;

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		settle();
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			type("email_txt", login.substring(0, login.indexOf(':')));
			type("pass_txt", login.substring(login.indexOf(':') + 1));
			click(firstButton(top().getWindow().getDecorView()));
			settle();
		}
		print("start");
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() == 0) {
				continue;
			}
			step(step.trim());
			settle();
			print(step.trim());
		}
		shot(System.getProperty("shot", "target/start.png"));
	}

	private void step(String step) {
		if (step.equals("back")) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				d.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else if (step.startsWith("type:#")) {
			String arg = step.substring(6);
			type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("click:")) {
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
				throw new AssertionError("nothing to click: " + what);
			}
			click(v);
		}
	}

	private View find(View v, String what) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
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

	/** Taps a view as a finger would: the row of a list, else the nearest clickable view. */
	private void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
			if (c.isClickable()) {
				c.performClick();
				return;
			}
		}
		throw new AssertionError("not clickable: " + v);
	}

	private Button firstButton(View v) {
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

	private void type(String id, String text) {
		((EditText) find(top().getWindow().getDecorView(), "#" + id)).setText(text);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			callers.add(intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The host's part: runs the looper, starts what the app asked for, closes finished activities. */
	private void settle() throws Exception {
		long until = System.currentTimeMillis() + Long.getLong("settle", 3000);
		Application app = RuntimeEnvironment.getApplication();
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
					open(started);
				} else {
					System.out.println("[host] intent for another app: " + started);
				}
			}
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				Class<?> cls = Class.forName(started.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(cls)) {
					Robolectric.buildIntentService(cls.asSubclass(IntentService.class), started).create().handleIntent();
				} else {
					Robolectric.buildService(cls.asSubclass(Service.class), started).create().startCommand(0, 1);
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					ShadowActivity finished = shadowOf(a);
					stack.remove(i).pause().stop().destroy();
					Intent by = callers.remove(i);
					if (i > 0 && i == stack.size()) {
						shadowOf(stack.get(i - 1).get()).receiveResult(by, finished.getResultCode(), finished.getResultIntent());
					}
				}
			}
			if (stack.isEmpty()) {
				System.out.println("[host] the app has closed");
				return;
			}
			Thread.sleep(50);
		}
	}

	private void print(String after) {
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
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + (v instanceof Button ? "[button] " : v instanceof EditText ? "[field] " : "")
					+ ((TextView) v).getText().toString().replace('\n', ' '));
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
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "" + v.getId();
		}
	}

	private void shot(String file) throws Exception {
		View v = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[host] screenshot: " + file);
	}
}
