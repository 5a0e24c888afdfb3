package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pager as the gallery and the stamp/coupon screens use it: an adapter of pages, a page-change
 * listener, and setCurrentPage to open at a given page.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedViewTest {

	private PagedView pager;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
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
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
	}

	@Test
	public void swipeReportsPageChange() {
		swipe(400, 100);
		assertEquals(1, pager.getCurrentPage());
		assertEquals("[start, stop, changed 0>1]", events.toString());

		// A swipe back past the first page stays on it and reports nothing more.
		events.clear();
		swipe(100, 400);
		swipe(100, 400);
		assertEquals(0, pager.getCurrentPage());
		assertEquals("[start, stop, changed 1>0, start, stop]", events.toString());
	}

	@Test
	public void setCurrentPageShowsThePageWithoutReporting() {
		pager.setCurrentPage(2);
		assertEquals(2, pager.getCurrentPage());
		assertEquals(2 * 480, pager.getScrollX());
		assertEquals(3, pager.getPageCount());
		assertEquals("[]", events.toString());
	}

	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, fromX);
		for (int i = 1; i <= 10; i++)
			touch(t + i * 30, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
		touch(t + 330, MotionEvent.ACTION_UP, toX);
	}

	private void touch(long time, int action, float x) {
		MotionEvent ev = MotionEvent.obtain(time, time, action, x, 300, 0);
		pager.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
