// Stand-in for the Facebook SDK sample's BaseDialogListener: a DialogListener that ignores errors and cancel,
// so subclasses only give onComplete. Not the real SDK.
package com.belvinor.facebook;

public abstract class BaseDialogListener implements Facebook.DialogListener {

	/**
	 * The SDK sample's version prints the stack trace; this one drops the error.
	 */
	public void onFacebookError(FacebookError e) {
	}

	public void onError(DialogError e) {
	}

	public void onCancel() {
	}
}
