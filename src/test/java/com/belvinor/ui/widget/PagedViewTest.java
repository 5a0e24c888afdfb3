/*
 * Drives PagedView with synthetic horizontal touch events and checks its page index, scroll offset
 * and listener calls. The first test logs in through Host against the stub server, opens Stamps
 * and searches the window's view tree for the pager. The others build a bare three-page pager laid
 * out at exactly 480x800 and record every listener call in events. swipe reads the pager's width,
 * so barePager or findPager must set pager first; JUnit makes a new instance per test, so events
 * starts empty each time.
 */
package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pager: a swipe on the Stamps screen, then a bare pager as the gallery uses it (an adapter of
 * pages, a page-change listener, and setCurrentPage to open at a given page).
 */
@RunWith(RobolectricTestRunner.class)
public class PagedViewTest {

	/**
	 * Set by findPager or barePager; swipe and touch both read it.
	 */
	private PagedView pager;
	/**
	 * Listener calls in order, as "start", "stop" and "changed old>new", compared through
	 * List.toString, e.g. "[start, stop, changed 1>0]".
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void swipeOnTheStampsScreenTurnsToTheNextBranch() throws Exception {
		StubServerSetting.start();
		Host host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123").steps("click:Stamps");
		pager = findPager(host.top().getWindow().getDecorView());
		// A freshly opened Stamps screen is expected on its first page.
		assertEquals(0, pager.getCurrentPage());

		// Right-to-left swipe from 80% to 20% of the width, e.g. 384 to 96 px on a 480 px pager,
		// turns one page forward.
		swipe(0.8f, 0.2f);
		assertEquals(1, pager.getCurrentPage());
		// The turn must also reach the app-wide page index in GlobalVariables, not only the view.
		assertEquals(1, GlobalVariables.getInstance().getCurrentPageIndex());
	}

	@Test
	public void swipeBackReportsTheChangeAndStopsAtTheFirstPage() {
		barePager();
		pager.setCurrentPage(1);
		// Left-to-right swipe goes back one page; tracking stops before the change is reported.
		swipe(0.2f, 0.8f);
		assertEquals(0, pager.getCurrentPage());
		assertEquals("[start, stop, changed 1>0]", events.toString());

		// Same swipe on page 0: there is no earlier page, so tracking is still reported but no
		// change follows.
		swipe(0.2f, 0.8f);
		assertEquals(0, pager.getCurrentPage());
		assertEquals("[start, stop, changed 1>0, start, stop]", events.toString());
	}

	@Test
	public void setCurrentPageShowsThePageWithoutReporting() {
		barePager();
		pager.setCurrentPage(2);
		assertEquals(2, pager.getCurrentPage());
		// Page 2 starts two page widths in: 2 * 480 = 960 px of horizontal scroll.
		assertEquals(2 * 480, pager.getScrollX());
		assertEquals(3, pager.getPageCount());
		// Unlike a swipe, setCurrentPage fires no listener call at all.
		assertEquals("[]", events.toString());
	}

	/**
	 * Builds the pager in a bare activity, hooks the recording listener and a three-page adapter,
	 * then sizes it by hand so getWidth and scroll offsets have fixed numbers.
	 */
	private void barePager() {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		pager = new PagedView(activity, null);
		pager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
			public void onPageChanged(PagedView pagedView, int oldPageIndex, int newPageIndex) {
				events.add("changed " + oldPageIndex + ">" + newPageIndex);
			}

			public void onStartTracking(PagedView pagedView) {
				events.add("start");
			}

			public void onStopTracking(PagedView pagedView) {
				events.add("stop");
			}
		});
		// Item and id are just the position; each page is a new TextView and convertView is
		// ignored.
		pager.setAdapter(new PagedAdapter() {
			public int getCount() {
				return 3;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(activity);
				tv.setText("page " + position);
				return tv;
			}
		});
		activity.setContentView(pager);
		// Measured and laid out explicitly at exactly 480x800, so the sizes don't depend on any
		// layout pass of the host activity.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
	}

	/**
	 * Depth-first search for the first PagedView; null if there is none, and the caller then fails
	 * on first use.
	 */
	private static PagedView findPager(View v) {
		if (v instanceof PagedView)
			return (PagedView) v;
		// instanceof is checked before the cast, so a leaf view ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PagedView found = findPager(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** A finger swipe across the pager between two fractions of its width. */
	private void swipe(float from, float to) {
		float fromX = from * pager.getWidth(), toX = to * pager.getWidth();
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, fromX);
		// Ten evenly spaced moves 30 ms apart give a steady drag; the up lands at t + 330, 30 ms
		// after the last move.
		for (int i = 1; i <= 10; i++)
			touch(t + i * 30, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
		touch(t + 330, MotionEvent.ACTION_UP, toX);
	}

	private void touch(long time, int action, float x) {
		// Single pointer at x with a fixed y of 300 inside the 800 px height; recycled since
		// obtain hands out pooled events.
		MotionEvent ev = MotionEvent.obtain(time, time, action, x, 300, 0);
		pager.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
