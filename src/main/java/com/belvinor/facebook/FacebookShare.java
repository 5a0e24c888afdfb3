/*
 * Posts a link or a picture to the user's Facebook feed through the "feed" dialog, logging in
 * first when the session is not valid. The constructor restores the stored session into mFacebook
 * and registers this share's listeners with SessionEvents. postOnWall either posts at once or
 * starts authorize with a LoginDialogListener, whose success callback posts the fields postOnWall
 * saved. As soon as a login is not needed, or the login dialog ends in any way, removeListeners
 * drops this share's auth listeners and its logging logout listener.
 */
package com.belvinor.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class FacebookShare {

	public  static String LOGID = "FacebookShare";
	/**
	 * postDetails checks only for SHARE_LINK, so any other value, not just SHARE_PHOTO, sends the
	 * image URL as "picture".
	 */
	public static int SHARE_LINK = 0, SHARE_PHOTO = 1;
	private String mTitle, mImageUrl, mLink, mDescription, mPermissions[] ;
	private Facebook mFacebook;
	private Context mContext;
	private SessionListener mSessionListener = new SessionListener();
	private static SessionListener sLogoutSessionListener;
	private SampleAuthListener mAuthListener = new SampleAuthListener();
	private SampleLogoutListener mLogoutListener = new SampleLogoutListener();
	private Activity mActivity;
	/**
	 * Written by postOnWall and read later by LoginDialogListener.onComplete, together with the
	 * mLink, mTitle, mImageUrl and mDescription fields.
	 */
	private int type;
	
	public FacebookShare(Activity ac, String[] permissions, Facebook facebook, Context context){
		mActivity = ac;
		mFacebook = facebook;
		mPermissions = permissions;
		mContext = context;
		
		// Runs before any listener is registered and before postOnWall can call isSessionValid, so
		// a saved session can skip the login dialog.
		SessionStore.restore(mFacebook, mContext);
		SessionEvents.addAuthListener(mAuthListener);
		SessionEvents.addLogoutListener(mLogoutListener);
		// mSessionListener saves the session on auth success and clears it on logout. The static
		// registry would keep these listeners, and through them this share and its activity, so
		// removeListeners takes the others out once this share needs no login. The newest share's
		// session listener stays registered for logout in place of the one before it.
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(sLogoutSessionListener);
		sLogoutSessionListener = mSessionListener;
		SessionEvents.addLogoutListener(mSessionListener);
	}
	public FacebookShare(Activity ac, Facebook facebook, Context context){
		// An empty permission array means authorize is asked for no extra permissions.
		this(ac,new String[]{},facebook,context);
	}
	/**
	 * The arguments go into fields before the branch because the not-valid path posts them only
	 * after login; a second call before that login finishes overwrites them.
	 */
	public void postOnWall(int _type, String link, String title,String imageUrl, String description){
		type = _type;
		mLink = link;
		mTitle = title;
		mImageUrl = imageUrl;
		mDescription = description;
		
        if(mFacebook.isSessionValid()){
        	Log.d(LOGID,"SessionValid" );
        	removeListeners();
        	postDetails(type,mLink,mTitle,mImageUrl, mDescription);
        }
        else{
        	Log.d(LOGID,"SessionNOTValid" );
        	// The dialog's result arrives in LoginDialogListener, which reports it to
        	// SessionEvents and posts on success.
        	mFacebook.authorize(mActivity, mPermissions , new LoginDialogListener());
        }
	}
    /**
     * mSessionListener stays registered for logout events, so a later logout still clears the
     * stored session.
     */
    private void removeListeners() {
    	SessionEvents.removeAuthListener(mAuthListener);
    	SessionEvents.removeLogoutListener(mLogoutListener);
    	SessionEvents.removeAuthListener(mSessionListener);
    }
    /**
     * The caption is always two spaces, and the type decides between "link" and "picture": type 0
     * puts link, and type 1 puts imgURL. The dialog's outcome goes to SampleDialogListener.
     */
    private void postDetails(int type,String link,String title,String imgURL, String description) {
    	Log.d(LOGID,"postDetails()" );
    	Bundle parameters = new Bundle();
       	parameters.putString("name", title);
   	   	parameters.putString("caption", "  ");
   	   	parameters.putString("description", description);
   	   	
    	if(type == SHARE_LINK)
    		parameters.putString("link", link);
    	else
    		parameters.putString("picture", imgURL);
    	
    	mFacebook.dialog(mContext, "feed", parameters, new SampleDialogListener());
    	
    }
    private final class LoginDialogListener implements com.belvinor.facebook.Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	// onLoginSuccess must fire before removeListeners so that mSessionListener is still
        	// registered and saves the new session; reversing the two calls would skip the save.
        	SessionEvents.onLoginSuccess();
        	removeListeners();
        	Log.d(LOGID,"You have logged in! ");
        	postDetails(type,mLink,mTitle,mImageUrl, mDescription);
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
            removeListeners();
        }
        
		@Override
		public void onError(DialogError e) {
			SessionEvents.onLoginError(e.getMessage());
			removeListeners();
		}
		@Override
		public void onCancel() {
			// A cancel is reported to auth listeners as a login failure with this fixed message.
			SessionEvents.onLoginError("Action Canceled");
			removeListeners();
		}
    }
	/**
	 * The dialog returns "post_id" only when a post was made, so the toast appears only then.
	 */
	public class SampleDialogListener extends BaseDialogListener {
		
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
                Toast.makeText(mContext, "Successfully posted on your wall", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("Facebook-Example", "No wall post made");
            }
        }
    }
	/**
	 * Keeps SessionStore in step with mFacebook: it saves after a successful auth and clears on a
	 * finished logout. Fail and logout-begin events are ignored.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			Log.d(LOGID,"onAuthSucceed! ");
			SessionStore.save(mFacebook, mContext);
		}
		@Override
		public void onAuthFail(String error) {
		}
		@Override
		public void onLogoutBegin() {
		}
		@Override
		public void onLogoutFinish() {
			Log.d(LOGID,"onLogoutFinish! ");
			SessionStore.clear(mContext);
		}
	}
	/**
	 * Only logs auth results; it is removed again by removeListeners.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

	    public void onAuthSucceed() {
	    	Log.d(LOGID,"You have logged in! ");
	    }

	    public void onAuthFail(String error) {
	    	Log.d(LOGID,"Login Failed: " + error);
	    }
	}

	/*
	 * The Callback for notifying the application when log out
	 * starts and finishes.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
	    /**
	     * Only logs; it is removed again by removeListeners, unlike mSessionListener.
	     */
	    public void onLogoutBegin() {
	    	Log.d(LOGID,"Logging out...");
	    }
	    
	    public void onLogoutFinish() {
	    	Log.d(LOGID,"You have logged out! ");
	    }
	}
}
