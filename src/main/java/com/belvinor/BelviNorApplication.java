/*
 * Runs once at process start: stores the application context in a static field, creates the
 * GlobalVariables singleton, checks local restaurant-ID JSON, then initializes Parse with the
 * configured keys.
 */
package com.belvinor;

import android.app.Application;
import android.content.Context;

import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.parse.Parse;

public class BelviNorApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Must come before any GlobalVariables.getInstance() call, which returns null until
		// createInstance has run.
		initGlobalVariables();
		JSONResponseParseHandler mJSONResponseParseHandler = new JSONResponseParseHandler(getApplicationContext());
		mJSONResponseParseHandler.validateRestaurantIDJsonExitsInLocal();
		Parse.initialize(getAppContext(), ALCSettings.PARSE_PUSH_APPLICATION_ID, ALCSettings.PARSE_PUSH_CLIENT_KEY);
		Parse.setLogLevel(Integer.MAX_VALUE);
	}

	/**
	 * initialize the global variables for application level
	 */
	protected void initGlobalVariables() {
		GlobalVariables.createInstance();
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static Context getAppContext() {
		return context;
	}
}
