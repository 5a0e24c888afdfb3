// Stand-in for the Facebook Android SDK's DialogError: the error a login or feed dialog answers with. Not the
// real SDK.
package com.belvinor.facebook;

public class DialogError extends Throwable {

	/**
	 * Message only; the SDK's constructor also takes an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
