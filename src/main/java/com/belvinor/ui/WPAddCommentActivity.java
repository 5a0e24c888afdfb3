/*
 * Form screen that posts a comment with name, email and body for the article whose id arrives in
 * the ARTICLE_ID_EXTRA intent extra. onCreate inflates the layout by name and binds and styles the
 * views. onSubmitClick hides the keyboard, validates the fields and calls requestPostComment,
 * which POSTs through HttpConnection to the server URL joined with the post-comment path from the
 * shared WPAPI. HttpConnection reports progress as Messages to CommentPostHandler, which shows
 * toasts and, when the comment is accepted, finishes with RESULT_OK. A back press finishes with
 * RESULT_CANCELED.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.TrackedActivity;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint warning is suppressed because CommentPostHandler is a non-static inner Handler that
 * holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WPAddCommentActivity extends TrackedActivity{

	private final String LOGID = "CommentsActivity";
	private AlertUtils mAlertUtils;
	/*
	 * Main Layout
	 */
	private LinearLayout mainLayout;

	/*
	 * Header Layouts
	 */
	private LinearLayout headerLayout;
	private View headerTitleLayout;
	private TextView headerTitle;
	private TextView headerSubTitle;


	/*
	 * Comments Add 
	 */
	private TextView titleComment;
	private EditText nameText,emailText,contentText;
	/**
	 * A new connection replaces this one on each submit.
	 */
	private HttpConnection mHttpConnection;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_wpcomment_add"));
		mAlertUtils = new AlertUtils(this);

		/*
		 * Setting up Views
		 */
		setupViews();
	}

	/**
	 * Setting up views
	 */
	private void setupViews(){

		/*
		 * Main Layout
		 */
		mainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		/*
		 * Header Layout
		 */
		headerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		// The header background is a gradient drawable built by ALCUtils.
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());

		/*
		 * Header Title View
		 */
		headerTitleLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_title_layout"));
		headerTitleLayout.setVisibility(View.VISIBLE);

		headerSubTitle = (TextView)findViewById(ALCUtils.getResourceId("id","header_sub_title"));
		headerSubTitle.setVisibility(View.GONE);
		headerTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_text"));
		headerTitle.setText(getResources().getString(ALCUtils.getResourceId("string", "title_add_comment")));
		// Fixed 20 sp title, independent of the layout's own size.
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

		/*
		 * Comment Title Text
		 */
		titleComment = (TextView) findViewById(ALCUtils.getResourceId("id", "title_comment"));
		titleComment.setTextColor(ALCSettings.HEADER_BG_COLOR);
		nameText = (EditText) findViewById(ALCUtils.getResourceId("id", "comm_author_name"));
		emailText = (EditText) findViewById(ALCUtils.getResourceId("id", "comm_author_email"));
		contentText = (EditText) findViewById(ALCUtils.getResourceId("id", "comment_content"));

	}

	/**
	 * Created in requestPostComment from a click, so its no-argument constructor binds it to the
	 * main thread's Looper and the toasts and finish() run on the UI thread.
	 */
	private class CommentPostHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Codes come from HttpConnection constants; any other code is ignored.
			switch (msg.what) {
			case HttpConnection.DID_START:
				/*
				 * Request is being prepared
				 */
				mAlertUtils.showToast(getResources().getString(ALCUtils.getResourceId("string", "posting_comment")));
				break;
			case HttpConnection.DID_ERROR:

				/*
				 * Show Alert Server Error
				 */
				mAlertUtils.showToast(getResources().getString(ALCUtils.getResourceId("string", "server_error")));

				break;
			case HttpConnection.DID_SUCCEED:


				/*
				 * Response
				 */
				String response = (String)msg.obj;

				// msg.obj carries the raw response text, logged in full before parsing.
				ALCUtils.debugLog(LOGID, "---Add Comment---\n" + response +"\n---End---");
				/*
				 * Parse Response into a key/value map
				 */
				HashMap<String, String> responseObj = WPArticlesParser.parseArticleAddComments(response);
				// A non-null map must contain both "error" and "errorMessage", since each is
				// dereferenced without a check.
				if(responseObj != null){
					// Error "1" is a posted comment and closes with RESULT_OK, as "1" means no error in
					// the site's other answers. Any other value is a refused comment: its message is
					// shown (when not empty) and the form stays open. A null result leaves the form open.
					if(!responseObj.get("error").equalsIgnoreCase("1") && responseObj.get("errorMessage").length() > 0) mAlertUtils.showToast(responseObj.get("errorMessage"));
					if(responseObj.get("error").equalsIgnoreCase("1")){
						setResult(RESULT_OK);
						finish();
					}
				}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:

				/*
				 * Show Toast No Network
				 */
				mAlertUtils.showToast(getResources().getString(ALCUtils.getResourceId("string", "no_network")));

				break;
			}
		}

	}

	private void requestPostComment(){

		ALCUtils.debugLog(LOGID, "requestToGetTotalComments() ");
		WPAPI wpAPI = GlobalVariables.getInstance().getWPAPIs();
		// Each request gets its own handler and connection.
		mHttpConnection = new HttpConnection(new CommentPostHandler(), getApplicationContext());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		// Only the article id goes through encodeURL; the author, email and body are sent as
		// typed. The intent extras must be present.
		mPostData.add(new BasicNameValuePair("aid",encodeURL(getIntent().getExtras().getString("ARTICLE_ID_EXTRA"))));
		mPostData.add(new BasicNameValuePair("author",nameText.getText().toString()));
		mPostData.add(new BasicNameValuePair("email", emailText.getText().toString()));
		mPostData.add(new BasicNameValuePair("body", contentText.getText().toString()));
		// The target URL is the server string with the post-comment path appended directly.
		mHttpConnection.post(wpAPI.getServer()+wpAPI.getPostComment(), mPostData);
	}
	
	public void onSubmitClick(View v){
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
		// Hide the keyboard
		imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
		// Hide the keyboard
		imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
		
		boolean proceed = true;

		// Empty checks run first for all three fields, then the email pattern; for example, "Ann",
		// "ann@site" and "Hi" pass the empty checks but fail the pattern because nothing follows a
		// dot after the @, so the email error is shown.
		if(!validateField(nameText)||!validateField(emailText)||!validateField(contentText))
		{    
			mAlertUtils.showToast(getResources().getString(ALCUtils.getResourceId("string", "add_comments_error")));
		}else if(!validateEmail(emailText)){
			mAlertUtils.showToast(getResources().getString(ALCUtils.getResourceId("string", "add_comments_email_error")));
		}else{
			
			if(proceed)requestPostComment();
			
		}
		
	}
	
	
	/**
	 * Back press
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The result is set after super.onBackPressed has already begun finishing the activity.
		this.setResult(RESULT_CANCELED);
		finish();
	}
	
	private String encodeURL(String str){

		// Returned empty only if the encoding were unsupported, which cannot happen for UTF-8 in
		// Java.
		String finalString = "";
		try {
			finalString = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return finalString;

	}
	
	private boolean validateEmail(EditText field){

		if(!field.getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")){ 
			return false;
		}else{
			return true;
		}

	}
	
	/**
	 * Private method to validate fields
	 * @param field
	 * @return
	 */
	private boolean validateField(EditText field){

		// Text made only of whitespace counts as empty.
		if((field.getText() == null) || (field.getText().toString().trim().length() == 0)){ 
			return false;
		}		
		return true;

	}

}
