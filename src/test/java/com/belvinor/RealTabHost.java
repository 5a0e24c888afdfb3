/*
 * Two empty shadows registered for TabHost and its TabSpec, so Robolectric lets the framework's
 * own code handle both.
 */
package com.belvinor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow keeps tab specs in a list and never puts the tab
 * indicators into the TabWidget. This shadow implements nothing, so the platform's TabHost runs as
 * on a phone (named in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Empty as well, so the framework's TabSpec code runs alongside the real TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
