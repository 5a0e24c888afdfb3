package com.belvinor.ui.widget.slidemenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingMenu library
 *
 * Interface implemented by activities which want provide a sliding menu (left/right).
 *
 */
public interface SlidingActivityBase {
    // Showing any menu
    void toggle();
    void showContent();
    void showMenu();
    /**
     * Opens the other side's menu when menus exist on both sides.
     */
    void showSecondaryMenu();

    // Updating the view
    void setBehindContentView(View v, ViewGroup.LayoutParams params);
    /**
     * These overloads take a view with params, a view alone, or an int id.
     */
    void setBehindContentView(View v);
    void setBehindContentView(int id);
    SlidingMenu getSlidingMenu();
    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
