/*
 * Drives PullToRefreshListView with synthetic vertical drags and checks its update cycle: a long
 * enough pull starts the OnUpdateTask, and onUpdateComplete followed by a layout pass closes the
 * header and runs updateUI. One test pulls the list found on the screen after login and lets Host
 * settle so the stub server's reply arrives. The others use a bare three-row list whose task only
 * counts calls in starts and uiUpdates. The header is read through the widget's mListHeaderView
 * field, which works because the test shares its package.
 */
package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pull-to-refresh list as the list screens drive it: their update task starts a request, and
 * the reply calls onUpdateComplete. The job runs on the Events screen; the rules on a bare list.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshableListViewTest {

	/**
	 * Set by findList or bareList; pull, touch and header all use it.
	 */
	private PullToRefreshListView list;
	/**
	 * Counts onUpdateStart calls; like uiUpdates it starts at 0 in each test's fresh instance.
	 */
	private int starts;
	private int uiUpdates;

	@Test
	public void pullOnTheEventsScreenReloadsAndTheHeaderComesBack() throws Exception {
		StubServerSetting.start();
		Host host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		list = findList(host.top().getWindow().getDecorView());
		// 600 px down from y = 50, far past the header, so the loading indicator shows at once.
		pull(600);
		assertEquals(View.VISIBLE, header("refresh_loading").getVisibility());

		host.settle();
		// A negative top padding means the header has gone back above the list.
		assertTrue(list.mListHeaderView.getPaddingTop() < 0);
		assertEquals(View.INVISIBLE, header("refresh_loading").getVisibility());
		// The finished refresh also stores a non-empty last_updated_time preference.
		assertTrue(ALCUtils.getSharedPreference().getString("last_updated_time", "").length() > 0);
	}

	@Test
	public void updateStartsOnceAndUpdatesTheListOnlyAfterTheHeaderCloses() {
		bareList();
		pull(600);
		// Pulling again while the first update is open must not start a second one, so starts
		// stays 1.
		pull(600);
		assertEquals(1, starts);
		assertEquals(0, uiUpdates);

		// After completion and one layout pass, updateUI has run once and the header height is
		// back to 0.
		list.onUpdateComplete();
		layout();
		assertEquals(1, uiUpdates);
		assertEquals(0, list.mListHeaderView.getHeight());
	}

	@Test
	public void shortPullFallsBackWithoutUpdate() {
		bareList();
		// Pulls exactly the header's hidden height, the negated top padding, e.g. -60 gives 60 px,
		// which is too short to trigger an update.
		pull(-list.mListHeaderView.getPaddingTop());
		layout();
		assertEquals(0, starts);
		assertEquals(0, list.mListHeaderView.getHeight());
	}

	/**
	 * Bare list with three string rows and the counting task, laid out once so the header has its
	 * padding before any pull.
	 */
	private void bareList() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			public void onUpdateStart() {
				starts++;
			}

			// Left empty: these tests only count the start and UI calls.
			public void updateBackground() {
			}

			public void updateUI() {
				uiUpdates++;
			}
		});
		activity.setContentView(list);
		layout();
	}

	private static PullToRefreshListView findList(View v) {
		if (v instanceof PullToRefreshListView)
			return (PullToRefreshListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PullToRefreshListView found = findList(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Resolves the id name through ALCUtils.getResourceId and searches only inside the header.
	 */
	private View header(String id) {
		return list.mListHeaderView.findViewById(ALCUtils.getResourceId("id", id));
	}

	/**
	 * Forces measure and layout at exactly 480x800, since header sizes are checked right after
	 * state changes.
	 */
	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** A finger drag down the list by the given distance, then lifted. */
	private void pull(int distance) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 50);
		// Each move adds a tenth of the distance in integer math, e.g. pull(600) goes 110, 170 ...
		// 650, then lifts at y = 650, t + 220.
		for (int i = 1; i <= 10; i++)
			touch(t + i * 20, MotionEvent.ACTION_MOVE, 50 + distance * i / 10);
		touch(t + 220, MotionEvent.ACTION_UP, 50 + distance);
	}

	private void touch(long time, int action, float y) {
		// Fixed x of 100 with y varying; single pointer, no meta state.
		MotionEvent ev = MotionEvent.obtain(time, time, action, 100, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
