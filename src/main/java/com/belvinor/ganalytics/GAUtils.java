/*
 * Sends Google Analytics page views and button events through EasyTracker, but only when
 * ALCSettings.GOOGLE_ANALYTICS_ID is non-empty. Paths read "/Android: tab", or "/Android: tab >
 * title" on detail screens. Events use that path as category, GA_EVENT_BTNACTION as action, the
 * button label, and a value of -1.
 */
package com.belvinor.ganalytics;

import com.belvinor.util.ALCSettings;

public class GAUtils {

	public static void trackPageView(String tabName){
		if(ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0){
		    EasyTracker easyTracker = EasyTracker.getTracker();
		    easyTracker.trackPageView(String.format("/Android: %s", tabName));
		}
	}
	public static void trackDetailPageView(String tabName, String title){
		if(ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0){
	    EasyTracker easyTracker = EasyTracker.getTracker();
	    easyTracker.trackPageView(String.format("/Android: %s > %s", tabName, title));
		}
	}
	public static void trackEvent(String tabName,String btnLabel){
		if(ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0){
			EasyTracker easyTracker = EasyTracker.getTracker();
		    easyTracker.trackEvent(String.format("/Android: %s", tabName), ALCSettings.GA_EVENT_BTNACTION, btnLabel, -1);
		}

	}
	public static void trackDetailEvent(String tabName,String title, String btnLabel){
		//title eg Canada
		if(ALCSettings.GOOGLE_ANALYTICS_ID.length() > 0){
			EasyTracker easyTracker = EasyTracker.getTracker();
		    // For example, ("News", "Canada", "Share") gives the category "/Android: News >
		    // Canada".
		    easyTracker.trackEvent(String.format("/Android: %s > %s", tabName, title), ALCSettings.GA_EVENT_BTNACTION, btnLabel, -1);
		}

	}
}
