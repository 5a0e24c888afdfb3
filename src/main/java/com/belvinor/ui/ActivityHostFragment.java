package com.belvinor.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that runs an Activity inside itself and shows the hosted activity's window as its own
 * view. The hosted activity's parent is the tab activity, its intent extras are this fragment's
 * arguments, and its lifecycle follows this fragment's.
 */
public abstract class ActivityHostFragment extends Fragment {

	private final Instrumentation mInstrumentation = new Instrumentation();
	private Activity mHostedActivity;

	protected abstract Class<? extends Activity> getActivityClass();

	public Activity getHostedActivity() {
		return mHostedActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getActivity(), getActivityClass());
		if (getArguments() != null) {
			intent.putExtras(getArguments());
		}
		try {
			mHostedActivity = mInstrumentation.newActivity(getActivityClass(), getActivity(), null,
					getActivity().getApplication(), intent, new ActivityInfo(), "", getActivity(), "hosted", null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		mInstrumentation.callActivityOnCreate(mHostedActivity, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = mHostedActivity.getWindow().getDecorView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mInstrumentation.callActivityOnResume(mHostedActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		mInstrumentation.callActivityOnPause(mHostedActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		mInstrumentation.callActivityOnStop(mHostedActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstrumentation.callActivityOnDestroy(mHostedActivity);
	}
}
