package com.belvinor.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10: the Stamp, Coupon and QR Scanner tabs, from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTabTest {

	private Host host;

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	@Test
	public void qr() throws Exception {
		host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		java.lang.reflect.Field lf = Class.forName("stubserver.StubServer").getDeclaredField("log");
		lf.setAccessible(true);
		lf.set(null, true);
		host.steps("click:More;click:Scan;click:#btn_qrscan");
		System.out.println("=== scanning");
		host.steps("scan:http://127.0.0.1/QRcodes/gotoStore.php?rid=1&section=Coupon&itemId=72");
		System.out.println("=== scanned idle=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() + " next=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
		java.lang.reflect.Field hc = PointsPagedFragment.class.getDeclaredField("mHttpConnection");
		hc.setAccessible(true);
		Object conn = hc.get(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Coupon"));
		java.lang.reflect.Field hf = conn.getClass().getDeclaredField("handler");
		hf.setAccessible(true);
		android.os.Handler h = (android.os.Handler) hf.get(conn);
		System.out.println("now " + android.os.SystemClock.uptimeMillis());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("after idle: idle=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
		System.out.println("after idleFor: idle=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
		System.out.println("handler " + h + " looper " + h.getLooper() + " main " + android.os.Looper.getMainLooper());
		PointsPagedFragment f = (PointsPagedFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Coupon");
		View root = f.getView();
		System.out.println("frag " + f + " added " + f.isAdded() + " resumed " + f.isResumed() + " view " + root + " shown " + (root != null ? root.isShown() + " " + root.getParent() : ""));
		PagedView pv = (PagedView) root.findViewById(ALCUtils.getResourceId("id", "paged_view"));
		System.out.println("pv " + pv.getVisibility() + " count " + pv.getPageCount() + " cur " + pv.getCurrentPage() + " loading " + root.findViewById(ALCUtils.getResourceId("id", "promo_loading_view")).getVisibility()
				+ " size " + pv.getWidth() + "x" + pv.getHeight() + " children " + pv.getChildCount() + " scroll " + pv.getScrollX());
		Object cm = com.belvinor.http.ConnectionManager.getInstance();
		for (String n : new String[] { "active", "queue" }) {
			java.lang.reflect.Field fl = cm.getClass().getDeclaredField(n);
			fl.setAccessible(true);
			System.out.println(n + " " + fl.get(cm));
		}
		System.out.println("scanned " + com.belvinor.GlobalVariables.getInstance().getScannedItemId());
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith("com.belvinor.")) {
					System.out.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()).replace(",", "\n"));
					break;
				}
			}
		}
		host.print("x");
	}
}
