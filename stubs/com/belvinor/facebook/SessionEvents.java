// Stand-in for the Facebook SDK sample's SessionEvents: passes login results on to the auth listeners; no
// logout ever happens, so logout listeners are not kept. Not the real SDK.
package com.belvinor.facebook;

import java.util.ArrayList;

public class SessionEvents {

	private static ArrayList<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
	}

	public static void removeLogoutListener(LogoutListener listener) {
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners)
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners)
			listener.onAuthFail(error);
	}

	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
}
