package com.belvinor.ui;

/**
 * Shows the sliding menu's content; the manager's activity must be an BelviNorTabActivity for
 * the cast.
 */
class ShowContentRunnable implements Runnable{
    final BelviNorTabActivity.SlideMenuManager slideMenuManager;

    ShowContentRunnable(BelviNorTabActivity.SlideMenuManager slideMenuManager) {
        this.slideMenuManager = slideMenuManager;
    }
    @Override
    public void run(){
    	((BelviNorTabActivity)slideMenuManager.mActivity).getSlidingMenu().showContent();
    }
}
