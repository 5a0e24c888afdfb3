// Stand-in for the Facebook Android SDK's Facebook class: no sign-in service is reached; there is never a
// session, and login and dialogs answer through the listener's onError as not signed in. Not the real SDK.
package com.belvinor.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/**
	 * A null app id is accepted here; the SDK throws IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return false;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Not signed in"));
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError(new DialogError("Not signed in"));
	}

	/**
	 * Empty; the SDK finishes a single sign-on login here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
