/*
 * Keeps one shared instance bound to a TabWidget so code anywhere can set count badges on tabs.
 * init must run before getInstance, which otherwise throws; calling init again replaces the bound
 * widget. setBadgeAtIndex writes the count into a tab's tab_badge TextView, or hides it when the
 * count is not positive.
 */
package com.belvinor.ui.widget;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

public class TabManager {

    /**
     * Shared by every getInstance caller until init replaces it.
     */
    private static TabManager mInstance;
    private TabWidget mWidget;

    private TabManager(TabWidget widget) {
        mWidget = widget;
    }

    //Call this method once from your Activity with the TabWidget of the hosting layout
    public static void init(TabWidget widget) {
        mInstance = new TabManager(widget);
    }

    public static TabManager getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("BadgeTabManager has not been initialized with a BadgeTabWidget!");
        }
        return mInstance;
    }

    public int getTabsCount() {
        return mWidget.getChildCount();
    }

    public void setBadgeAtIndex(int countToAdd, int index) {
        // Index of the last child tab.
        int moreTabPosition = mWidget.getChildCount() - 1;

        // Indexes past the visible tabs belong to the more tab, whose badge is left unchanged
        if (index > 4) {
            View v = mWidget.getChildTabViewAt(moreTabPosition);
        } else {
            // Only indexes 0 to 4 reach the badge update.
            View v = mWidget.getChildTabViewAt(index);
            String badge = String.valueOf(countToAdd);
            // Zero or negative counts use GONE, so the hidden badge takes no space.
            if (countToAdd > 0) {
                ((TextView)v.findViewById(ALCUtils.getResourceId("id","tab_badge"))).setVisibility(View.VISIBLE);
                ((TextView)v.findViewById(ALCUtils.getResourceId("id","tab_badge"))).setText(badge);
            } else {
                ((TextView)v.findViewById(ALCUtils.getResourceId("id","tab_badge"))).setVisibility(View.GONE);
            }

        }
    }


}
