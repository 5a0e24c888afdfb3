// Stand-in for the Google Analytics v1 TrackedActivity: an Activity base that hands itself to EasyTracker when
// started; tracks nothing remote. Not the real library.
package com.belvinor.ganalytics;

import android.app.Activity;

public class TrackedActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getTracker().setContext(this);
	}
}
