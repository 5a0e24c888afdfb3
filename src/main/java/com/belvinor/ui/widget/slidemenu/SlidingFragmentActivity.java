/*
 * A FragmentActivity that places every content view inside a SlidingMenu created in onCreate. Each
 * setContentView overload ends in the three-argument one, which puts the view into the menu's
 * content and makes the SlidingMenu itself the window's content. The behind-view setters fill the
 * menu, and the show and toggle methods forward to it. super.onCreate must have run before any of
 * these are called, since mSlidingMenu is null until then.
 */
package com.belvinor.ui.widget.slidemenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * A FragmentActivity whose content view sits in a SlidingMenu, with the behind content view as the
 * menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int id) {
		// Inflated with no root, so the layout's own root parameters are not applied and the view
		// fills the menu's content area.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		mSlidingMenu.setContent(v);
		super.setContentView(mSlidingMenu);
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		mSlidingMenu.setMenu(v, params);
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(int id) {
		// Same as the resource-id setContentView, but the layout becomes the menu behind the
		// content.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * The app's themes have no action bar, so there is none to slide with the content.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}
}
