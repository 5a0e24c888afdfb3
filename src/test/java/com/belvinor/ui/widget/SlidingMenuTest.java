/*
 * Checks SlidingMenu as driven through SlidingFragmentActivity. One test logs in through Host,
 * takes the top activity as the tab activity and taps its header button twice to open and close
 * the left menu. The rest build a bare activity: a plain content view, a plain left view as the
 * behind view, and a platform list item layout as the secondary menu, whose text1 view is right.
 * After each change settle advances the main looper so slides finish before positions are read;
 * contentX reads the translation of the content's parent, where the slide shows up.
 */
package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.ui.widget.slidemenu.SlidingFragmentActivity;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The slide menus: the tab activity's header button on the left-sliding layout, then a bare menu
 * set up as the tab activity does it (content, a left menu as the behind view, a right menu as the
 * secondary menu) for the modes and touch modes.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	private SlidingFragmentActivity activity;
	private SlidingMenu menu;
	/**
	 * content and left are plain Views made in bareMenu; right is the text1 view of the inflated
	 * secondary layout.
	 */
	private View content, left, right;

	@Test
	public void headerButtonOpensAndClosesTheLeftMenu() throws Exception {
		StubServerSetting.start();
		Host host = new Host().launch().login("owner2@juniper-bistro.example", "juniper123");
		// After login the top activity must be the sliding tab activity, else the cast throws.
		SlidingFragmentActivity tabs = (SlidingFragmentActivity) host.top();
		assertFalse(tabs.getSlidingMenu().isMenuShowing());

		host.steps("click:#btn_left");
		assertTrue(tabs.getSlidingMenu().isMenuShowing());
		// The fragment tagged left_menu must really be on screen, not only flagged as showing.
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("left_menu").getView().isShown());

		host.steps("click:#btn_left");
		assertFalse(tabs.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void leftModeSlidesTheContentRightAndHasNoSecondaryMenu() {
		bareMenu();
		menu.setMode(SlidingMenu.LEFT);
		// LEFT mode has no secondary menu, so asking for it leaves everything closed.
		activity.showSecondaryMenu();
		assertFalse(menu.isMenuShowing());

		// Toggle opens the left menu, sliding the content right to a positive translation.
		activity.toggle();
		settle();
		assertTrue(left.isShown());
		assertFalse(right.isShown());
		assertTrue(contentX() > 0);
	}

	@Test
	public void leftRightModeShowsTheSecondaryMenuOnTheRight() {
		bareMenu();
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		// In LEFT_RIGHT mode the secondary menu opens on the right: content goes negative and only
		// right is shown.
		activity.showSecondaryMenu();
		settle();
		assertTrue(menu.isMenuShowing());
		assertTrue(right.isShown());
		assertFalse(left.isShown());
		assertTrue(contentX() < 0);

		menu.showContent();
		settle();
		assertFalse(menu.isMenuShowing());
		// Returning to content puts the translation back at exactly 0.
		assertEquals(0f, contentX(), 0);
	}

	@Test
	public void rightModePutsTheMenuOnTheRight() {
		bareMenu();
		menu.setMode(SlidingMenu.RIGHT);
		// In RIGHT mode the behind view, still named left, opens on the right, so the content
		// slides left.
		activity.showMenu();
		settle();
		assertTrue(left.isShown());
		assertTrue(contentX() < 0);
	}

	@Test
	public void dragOpensTheMenuOnlyWhenTouchIsOn() {
		bareMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// A rightward drag from 10% to 90% of the width over the content.
		drag(0.1f, 0.9f);
		assertFalse(menu.isMenuShowing());

		// TOUCHMODE_FULLSCREEN lets the same drag, which did nothing under TOUCHMODE_NONE, open
		// the menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		drag(0.1f, 0.9f);
		settle();
		assertTrue(menu.isMenuShowing());
		assertTrue(left.isShown());
	}

	private void bareMenu() {
		// setup() carries the activity through create, start and resume before views are set.
		activity = Robolectric.buildActivity(SlidingFragmentActivity.class).setup().get();
		content = new View(activity);
		left = new View(activity);
		activity.setContentView(content);
		activity.setBehindContentView(left);
		menu = activity.getSlidingMenu();
		menu.setSecondaryMenu(android.R.layout.simple_list_item_1);
		// Found by android.R.id.text1 once the secondary layout is in the activity's hierarchy.
		right = activity.findViewById(android.R.id.text1);
		// Runs pending work so the menu has its width before any drag.
		settle();
	}

	private float contentX() {
		// Horizontal offset in px of the layer holding the content: positive when slid right,
		// negative when slid left.
		return ((View) content.getParent()).getTranslationX();
	}

	private void settle() {
		// Idles the Robolectric main looper through one second of virtual time, letting posted
		// slide steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A drag across the content between two fractions of its width. */
	private void drag(float from, float to) {
		// Fractions of the menu width, e.g. 0.1 and 0.9 of a 480 px menu give 48 to 432.
		float fromX = from * menu.getWidth(), toX = to * menu.getWidth();
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, fromX);
		// Ten moves 20 ms apart; the up comes at t + 220.
		for (int i = 1; i <= 10; i++)
			touch(t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
		touch(t + 220, MotionEvent.ACTION_UP, toX);
	}

	private void touch(long time, int action, float x) {
		// Fixed y of 300, sent to the menu itself so its touch mode decides what the drag does.
		MotionEvent ev = MotionEvent.obtain(time, time, action, x, 300, 0);
		menu.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
