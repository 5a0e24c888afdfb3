package com.belvinor.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * Extending OnPageChangeListener lets an implementation get the bound ViewPager's page events
 * itself, while setOnPageChangeListener still passes them on to callers.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator and set the current item.
     *
     * @param initialPosition Initial item.
     */

    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

}
