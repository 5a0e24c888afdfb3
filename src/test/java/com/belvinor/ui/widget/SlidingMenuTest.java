package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvinor.ui.widget.slidemenu.SlidingFragmentActivity;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The slide menus as the tab activity sets them up: content, a left menu as the behind view, a
 * right menu as the secondary menu, then modes and touch modes per tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	private SlidingFragmentActivity activity;
	private SlidingMenu menu;
	private View content, left, right;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SlidingFragmentActivity.class).setup().get();
		content = new View(activity);
		left = new View(activity);
		activity.setContentView(content);
		activity.setBehindContentView(left);
		menu = activity.getSlidingMenu();
		menu.setSecondaryMenu(android.R.layout.simple_list_item_1);
		right = activity.findViewById(android.R.id.text1);
		settle();
	}

	@Test
	public void leftModeShowsOnlyTheLeftMenu() {
		menu.setMode(SlidingMenu.LEFT);
		activity.toggle();
		settle();
		assertTrue(menu.isMenuShowing());
		assertTrue(left.isShown());
		assertFalse(right.isShown());
		assertTrue(contentX() > 0);

		activity.toggle();
		settle();
		assertFalse(menu.isMenuShowing());
		assertEquals(0f, contentX(), 0);

		activity.showSecondaryMenu();
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void leftRightModeShowsTheSecondaryMenuOnTheRight() {
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		activity.showSecondaryMenu();
		settle();
		assertTrue(menu.isMenuShowing());
		assertTrue(right.isShown());
		assertFalse(left.isShown());
		assertTrue(contentX() < 0);

		menu.showContent();
		settle();
		assertFalse(menu.isMenuShowing());
		assertEquals(0f, contentX(), 0);
	}

	@Test
	public void rightModePutsTheMenuOnTheRight() {
		menu.setMode(SlidingMenu.RIGHT);
		activity.showMenu();
		settle();
		assertTrue(left.isShown());
		assertTrue(contentX() < 0);
	}

	@Test
	public void dragOpensTheMenuOnlyWhenTouchIsOn() {
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		drag(0.1f, 0.9f);
		assertFalse(menu.isMenuShowing());

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		drag(0.1f, 0.9f);
		settle();
		assertTrue(menu.isMenuShowing());
		assertTrue(left.isShown());
	}

	private float contentX() {
		return ((View) content.getParent()).getTranslationX();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A drag across the content between two fractions of its width. */
	private void drag(float from, float to) {
		float fromX = from * menu.getWidth(), toX = to * menu.getWidth();
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, fromX);
		for (int i = 1; i <= 10; i++)
			touch(t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
		touch(t + 220, MotionEvent.ACTION_UP, toX);
	}

	private void touch(long time, int action, float x) {
		MotionEvent ev = MotionEvent.obtain(time, time, action, x, 300, 0);
		menu.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
