/*
 * Collects a four-character passcode for the selected branch's stamp card, sends its MD5 digest to
 * the server and, on success, records the stamp and closes. A hidden EditText takes the typed
 * characters while four TextViews show one dot per character. Reaching four characters triggers
 * requestToVerifyPasscode. RequestToVerifyPasscodeHandler turns the HTTP outcome into a result
 * code. updateStatusOnErrorPasscode then either shows a message and clears the entry, or records
 * the stamp, plays a sound and finishes. isUnderProgress links the text watcher and the handler so
 * one full entry is submitted once.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.ganalytics.TrackedActivity;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Branch;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.StampInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.Md5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class PasscodeActivity extends TrackedActivity{

	private final String LOGID = "PasscodeActivity";

	private LinearLayout headerLayout;
	private ImageView headerImg;
	private ImageLoader mImageLoader;
	// Index into the branch list, taken from the current page at creation. The stamp info and the
	// branch sent to the server both come from this index.
	private int mSelectedBranchPosition;
	private String passCode = "";
	private EditText passcodeHolder;
	private TextView passText1, passText2, passText3, passText4;
	private ProgressDialog progressDialog;
	// Null when no branch list existed at creation. The success path then skips all stamp
	// bookkeeping.
	private StampInfo mStampInfo;
	// Created only when a response body arrives, the only path that can yield code 0, so the
	// success branch can rely on it.
	private JSONResponseParseHandler jsonResponseParseHandler;
	private Branch mBranch;
	private HttpConnection mHttpConnection;
	// Set by handler message 0 and cleared by every result. It stops a second submission while
	// the text stays at four characters.
	private boolean isUnderProgress = false;
	private MediaPlayer mMediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "OnCreate");
		setContentView(ALCUtils.getResourceId("layout", "activity_passcode"));
		getWindow().setBackgroundDrawable(null);
		mImageLoader = new ImageLoader(getApplicationContext());
		mSelectedBranchPosition = GlobalVariables.getInstance().getCurrentPageIndex();
		if(GlobalVariables.getInstance().getBranchInfo() != null && GlobalVariables.getInstance().getBranchInfo().getBranchList() != null)
			mStampInfo = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(mSelectedBranchPosition).getStampInfo();
		passText1 = (TextView)findViewById(ALCUtils.getResourceId("id","pass_text1"));
		passText2 = (TextView)findViewById(ALCUtils.getResourceId("id","pass_text2"));
		passText3 = (TextView)findViewById(ALCUtils.getResourceId("id","pass_text3"));
		passText4 = (TextView)findViewById(ALCUtils.getResourceId("id","pass_text4"));
		setAppHeaderView();
		initInputField();
	}
	
	/**
	 * Inits the input field.
	 */
	private void initInputField() {
		passcodeHolder = (EditText)findViewById(ALCUtils.getResourceId("id","editText1"));
		passcodeHolder.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passCode = s.toString();
				// A single typed character fills the slot at the new length, and a single deleted
				// one clears the slot at the old length. Example: going from "12" to "1" gives
				// before 1, count 0 and length 1, so slot 1+1=2 is cleared. A change of several
				// characters at once fills or clears no slot.
				if (before == 0 && count == 1) {
					setPassCodeToTextView(s.length(), "add");
				} else if (before == 1 && count == 0) {
					setPassCodeToTextView((s.length()+1), "del");
				}
				// Four characters submit once. Edits made while the request runs are not sent
				// again until a result clears the flag.
				if(s.length() == 4 && !isUnderProgress)
				{
					requestToVerifyPasscode(passCode);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which hideKeyboard
		// does on back, on success and on destroy.
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
			                         InputMethodManager.HIDE_IMPLICIT_ONLY);
			
			passcodeHolder.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				// The search action key is consumed so it does nothing, and every other action
    				// gets default handling.
    				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    			    	return true;
    			    }
    			    return false;
    			}
    		});
			
			SearchLayout.setSearchActivity(this);
	
	}
	
	/**
	 * Method to hide keyboard
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(passcodeHolder.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		hideKeyboard();
		super.onBackPressed();
	}
	
	/**
	 * Method to Verify entered passcode corresponds to particular location
	 * 
	 * @param passcode
	 */
	@SuppressLint("DefaultLocale")
	private void requestToVerifyPasscode(String passcode){
		// The dialog cannot be cancelled, so it stays up until updateStatusOnErrorPasscode
		// dismisses it.
		showProgressDialog("Verifying passcode...");
		ALCUtils.debugLog(LOGID, "---Passcode submitted for verification---");
		// The branch is read again at submit time, using the same index as in onCreate.
		if(GlobalVariables.getInstance().getBranchInfo() != null && GlobalVariables.getInstance().getBranchInfo().getBranchList() != null)
			mBranch = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(mSelectedBranchPosition);
		// Without branch info (a state onCreate allows) there is no branch to verify against: it fails.
		if(mBranch == null){
			updateStatusOnErrorPasscode(3, "");
			return;
		}
		// Each attempt gets a new connection bound to a new handler.
		mHttpConnection = new HttpConnection(new RequestToVerifyPasscodeHandler(),getApplicationContext());
		
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);			
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("bid", mBranch.getBranchID()));
		// Only the upper-cased MD5 digest of the passcode is posted, never the typed characters.
		mPostData.add(new BasicNameValuePair("pcode", Md5.md5(passcode).toUpperCase()));
		// cid is the stamp card ID of the same branch as bid.
		mPostData.add(new BasicNameValuePair("cid", mBranch.getStampInfo().getStampCardID()));

		mHttpConnection.post(String.format("%sv2/get_stamp.php?", ALCSettings.getApiURL()), mPostData);
	}
	
	private class RequestToVerifyPasscodeHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// 0 marks a request in progress. 1 (request error) and 3 report result 3 (failed). 2
			// parses the result code from the body.
			switch(msg.what){
			
			case HttpConnection.DID_START:
				isUnderProgress = true;
				break;
				
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				progressDialog.dismiss();
				AlertUtils.showToast(PasscodeActivity.this,AlertUtils.NO_NETWORK);
				updateStatusOnErrorPasscode(3,"");
				break;
				
			// The dialog is not dismissed here because updateStatusOnErrorPasscode dismisses it
			// for every code.
			case HttpConnection.DID_SUCCEED:
				String response = (String)msg.obj;
				ALCUtils.debugLog(LOGID, "---BranchInfo:---\n"+response+"\n"+"---End---");
				jsonResponseParseHandler = new JSONResponseParseHandler(getBaseContext());
				int errorType = jsonResponseParseHandler.parseAndGetPasscodeErrorCode(response);
				updateStatusOnErrorPasscode(errorType,response);
				break;
			case HttpConnection.DID_ERROR:
				progressDialog.dismiss();
				updateStatusOnErrorPasscode(3,"");
				break;
			}
		}
	}

	/**
	 * Handles the result code of the passcode verification.
	 * 
	 * @param errorCode
	 * @param mResponse
	 */
	private void updateStatusOnErrorPasscode(int errorCode, String mResponse){
		// 0 is success, 1 expired, 2 incorrect, 3 failed. Any other code (-1 for a body that does
		// not parse) counts as failed.
		progressDialog.dismiss();
		switch (errorCode) {
		case 0:
			GlobalVariables.IS_FROM_PASSCODE_SUCCESS = true;
			if(mStampInfo != null){
				// The stamp being added completes the card when collected+1 equals
				// getStampCardType(). Example: with type 10 and 9 collected, 9+1=10 matches. If
				// the server then reports 0 collected, the card was reset and the offer is flagged
				// valid. In every other case the branch's stamps are updated from the response.
				int noOfStamps = mStampInfo.getStampCollected()+1;
				if(noOfStamps == mStampInfo.getStampCardType()
						&& jsonResponseParseHandler.parseAndGetNoOfStampsCollected(mResponse) == 0)
					mStampInfo.setIsValidForOffer(true);
				else
					jsonResponseParseHandler.parseAndUpdateBranchStamps(mResponse,mSelectedBranchPosition);
			}
			
			// The entry is reset and the forced keyboard hidden before the activity finishes.
			clearPasscode();
			isUnderProgress = false;
			hideKeyboard();
			playStampRedeemSound();
			finish();			
			break;
		case 1:
			showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "passcode_expired")));
			clearPasscode();
			isUnderProgress = false;
			break;
		case 2:
			showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "passcode_incorrect")));
			clearPasscode();
			isUnderProgress = false;
			break;
		case 3:
		default:
			showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "passcode_failed")));
			clearPasscode();
			isUnderProgress = false;
			break;
		}
	}
	
	/**
	 * reset pass code text fields
	 */
	
	private void clearPasscode(){
		// Setting empty text from two or more characters fires the watcher as a multi-character
		// deletion, which clears no slot, so the four views are cleared here.
		passCode = "";
		passcodeHolder.setText("");
		passText1.setText("");
		passText2.setText("");
		passText3.setText("");
		passText4.setText("");
	}
	
	/**
	 * Sets the header image & gradient color
	 */
	private void setAppHeaderView() {
		headerLayout = (LinearLayout)findViewById(ALCUtils.getResourceId("id","header_layout"));
		headerImg = (ImageView)findViewById(ALCUtils.getResourceId("id","header_img"));
		headerImg.setVisibility(View.VISIBLE);
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		// A header bitmap already held in GlobalVariables is shown directly. Otherwise it is
		// loaded from its URL, with the image name set as the view's tag.
		if(GlobalVariables.getInstance().getHeaderBitmap() != null){
			headerImg.setImageBitmap(GlobalVariables.getInstance().getHeaderBitmap());
		}
		else{
			headerImg.setTag(GlobalVariables.getInstance().getHeaderImageName());
			mImageLoader.DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(), PasscodeActivity.this, headerImg,GlobalVariables.getInstance().getHeaderImageName(), new SimpleImageLoadingListener());
		}

	}
	
	public enum PasscodeError{PASSCODE_CORRECT, PASSCODE_EXPIRED, PASSCODE_INCORRECT}
	
	/**
	 * Method to sets passcode to relavent location
	 * 
	 * @param textLength
	 * @param action
	 */
	private void setPassCodeToTextView(int textLength, String action){
		// textLength selects slot 1 to 4, and any other length changes nothing.
		if(action.equalsIgnoreCase("add")){
			switch (textLength) {
			case 1:
				passText1.setText(".");
				break;
			case 2:
				passText2.setText(".");
				break;
				
			case 3:
				passText3.setText(".");
				break;
			case 4:
				passText4.setText(".");
				break;
			}	
		}
		else if(action.equalsIgnoreCase("del")){
			switch (textLength) {
			case 1:
				passText1.setText("");
				break;
			case 2:
				passText2.setText("");
				break;
				
			case 3:
				passText3.setText("");
				break;
			case 4:
				passText4.setText("");
				break;
			}	
		}
	}
	
	/**
	 * Initializing and playing Stamp redemption sound
	 */
	private void playStampRedeemSound(){
		// The player is created on first use, and the completion listener releases it after
		// playback. The activity finishes right after starting it.
		if(mMediaPlayer == null){
			mMediaPlayer = MediaPlayer.create(this, ALCUtils.getResourceId("raw","stamp_redeem"));
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.release();
				}
			});
		}
		mMediaPlayer.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Records the page view under the tab name passed in the intent.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), " - Passcode");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	/**
	 * Method to show Progress Dialog with given message
	 * 
	 * @param msg
	 */
	private void showProgressDialog(String msg){
		// A new dialog is built for each attempt and kept in progressDialog so every result path
		// can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void showToastMessage(String mMessage){
		Toast mToast = Toast.makeText(this, mMessage, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToast.show();
	}
	
	
	@Override
	protected void onDestroy() {
		// The forced keyboard is hidden before the window goes away.
		hideKeyboard();
		super.onDestroy();
	}
	
	
}
