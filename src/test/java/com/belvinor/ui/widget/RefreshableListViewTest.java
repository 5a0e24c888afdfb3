package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.belvinor.util.ALCUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pull-to-refresh list as fragment_list_base holds it and the list screens drive it: their
 * update task starts a request, and the reply calls onUpdateComplete.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshableListViewTest {

	private PullToRefreshListView list;
	private int starts;
	private int uiUpdates;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			public void onUpdateStart() {
				starts++;
			}

			public void updateBackground() {
			}

			public void updateUI() {
				uiUpdates++;
			}
		});
		activity.setContentView(list);
		layout();
	}

	@Test
	public void pullStartsTheUpdateOnceAndCompleteClosesTheHeader() {
		pull(600);
		layout();
		assertEquals(1, starts);
		assertTrue(list.mListHeaderView.getHeight() > 0);
		assertEquals(View.VISIBLE, header("refresh_loading").getVisibility());

		pull(600);
		assertEquals("no second start while updating", 1, starts);
		assertEquals(0, uiUpdates);

		list.onUpdateComplete();
		layout();
		assertEquals(1, uiUpdates);
		assertEquals(0, list.mListHeaderView.getHeight());
		assertEquals(View.INVISIBLE, header("refresh_loading").getVisibility());
		assertTrue(ALCUtils.getSharedPreference().getString("last_updated_time", "").length() > 0);
	}

	@Test
	public void shortPullFallsBackWithoutUpdate() {
		pull(list.mListHeaderView.getPaddingTop() * -1);
		layout();
		assertEquals(0, starts);
		assertEquals(0, list.mListHeaderView.getHeight());
	}

	private View header(String id) {
		return list.mListHeaderView.findViewById(ALCUtils.getResourceId("id", id));
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** A finger drag down the list by the given distance, then lifted. */
	private void pull(int distance) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 50);
		for (int i = 1; i <= 10; i++)
			touch(t + i * 20, MotionEvent.ACTION_MOVE, 50 + distance * i / 10);
		touch(t + 220, MotionEvent.ACTION_UP, 50 + distance);
	}

	private void touch(long time, int action, float y) {
		MotionEvent ev = MotionEvent.obtain(time, time, action, 100, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
