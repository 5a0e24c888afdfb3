/*
 * Groups a page indicator's attribute resource ids in one array, with constants giving each
 * attribute's position in it.
 */
package com.belvinor.ui.widget;

public class PageConfigAttributes {
	public static final int[] PageIndicator = { 0x7f010053, 0x7f010054,
			0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058 };

	/**
	 * Each index constant selects an entry of PageIndicator; dotSpacing, 3, picks the fourth id.
	 */
	public static final int PageIndicator_dotCount = 0;

	public static final int PageIndicator_activeDot = 1;

	public static final int PageIndicator_dotDrawable = 2;

	public static final int PageIndicator_dotSpacing = 3;

	public static final int PageIndicator_gravity = 4;

	public static final int PageIndicator_dotType = 5;
}
