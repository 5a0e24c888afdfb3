/*
 * Activity showing one branch's contact details, coloured from ALCSettings: its name, its opening
 * hours rendered as HTML in a WebView, and email, phone and directions buttons. onCreate takes the
 * branch from the saved-instance bundle when there is one, putting the restaurant id and theme
 * back into GlobalVariables as well; otherwise it takes the branch GlobalVariables holds as
 * selected. setupViews then fills and shows the views from that branch. The click handlers hand
 * off to ShareContactUtils and record an event under the tab_name intent extra.
 * onSaveInstanceState writes the three values that onCreate restores.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.gps.CurrentLocationManager;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

@SuppressLint({"SetJavaScriptEnabled","NewApi"})
public class ContactActivity extends Activity {
	
	private static String LOGID = "ContactActivity";
	
	private View buttonEmailBackground;
    private View buttonPhoneBackground;
    private View buttonDirectionBackground;
    private TextView branchName;
    private WebView hoursWebView;
    private ImageView headerImg;
    private LinearLayout headerLayout;
    private LinearLayout mainLayout;
    private FrameLayout buttonEmailFrame;
    private FrameLayout buttonPhoneFrame;
    
    private Restaurant mRestaurant;
    private ImageLoader mImageLoader;
    private ShareContactUtils mShareUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID,"onCreate");
		setContentView(ALCUtils.getResourceId("layout", "activity_contact"));
        // With the window background removed, the colour that setupViews paints on mainLayout is
        // what fills the screen.
        getWindow().setBackgroundDrawable(null);
        
		mImageLoader = new ImageLoader(getApplicationContext());
		
		// The bundle keys must match those written in onSaveInstanceState. updateThemeInfo runs
		// before setupViews, so whatever settings it updates are in place when the views are
		// coloured.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID,"Restoring previous state");
			mRestaurant = savedInstanceState.getParcelable("selectedBranch");
			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo)savedInstanceState.getParcelable("themeInfo"));
			new JSONResponseParseHandler(this).updateThemeInfo();
		}else {
			ALCUtils.debugLog(LOGID,"Getting from GlobalVariable");
			mRestaurant = GlobalVariables.getInstance().getSelectedBranch();
		}

		mShareUtils = new ShareContactUtils(this);
		setupViews();
	}
	
	private void setupViews() {
	    mainLayout = findViewById(ALCUtils.getResourceId("id", "main_layout"));
	    mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

	    headerLayout = findViewById(ALCUtils.getResourceId("id", "header_layout"));
	    headerImg = findViewById(ALCUtils.getResourceId("id", "header_img"));
	    headerImg.setVisibility(View.VISIBLE);
	    headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
	    // A header bitmap already held in GlobalVariables is used directly; otherwise the view is
	    // tagged with the image name and ImageLoader loads the image from its URL.
	    if(GlobalVariables.getInstance().getHeaderBitmap() != null){
	        headerImg.setImageBitmap(GlobalVariables.getInstance().getHeaderBitmap());
	    }else{
	        headerImg.setTag(GlobalVariables.getInstance().getHeaderImageName());
	        mImageLoader.DisplayImage(
	                    GlobalVariables.getInstance().getHeaderImageURL(),
	                    this, headerImg, GlobalVariables.getInstance().getHeaderImageName(),
	                    new SimpleImageLoadingListener());
	    }
	    
	    branchName = findViewById(ALCUtils.getResourceId("id", "branch_name"));
		// Each of the three button backgrounds must be a GradientDrawable in the layout, because
		// the theme colour is set on it through a cast.
		buttonEmailBackground = findViewById(ALCUtils.getResourceId("id", "btn_email_background"));
		buttonPhoneBackground = findViewById(ALCUtils.getResourceId("id", "btn_phone_background"));
		buttonDirectionBackground = findViewById(ALCUtils.getResourceId("id", "btn_direction_background"));
		buttonEmailFrame = findViewById(ALCUtils.getResourceId("id", "btn_email_frame"));
		buttonPhoneFrame = findViewById(ALCUtils.getResourceId("id", "btn_phone_frame"));
		
		// Buttons color
        ((GradientDrawable)buttonEmailBackground.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
        ((GradientDrawable)buttonPhoneBackground.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
        ((GradientDrawable)buttonDirectionBackground.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
		
		hoursWebView = findViewById(ALCUtils.getResourceId("id", "hours_txt"));
		hoursWebView.setBackgroundColor(ALCSettings.BG_COLOR);
        // From Honeycomb on, the hours WebView also gets a software layer; the check keeps the
        // call off earlier releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            hoursWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A failed load hides the hours view, so it shows nothing instead of an error page.
        hoursWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                hoursWebView.setVisibility(View.GONE);
            }
        });
		
		// Set fonts
		branchName.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		branchName.setTextSize(TypedValue.COMPLEX_UNIT_SP,ALCSettings.BRANCH_TITLE_FONT_SIZE);
		branchName.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		branchName.setText(mRestaurant.getBranchName());
		
		// getEmail and getPhone are read with length(), so they must not be null; an empty string
		// hides the matching button frame.
		if(mRestaurant.getEmail().length()>0){
			buttonEmailFrame.setVisibility(View.VISIBLE);
		}else{
			buttonEmailFrame.setVisibility(View.GONE);
		}
		
		if(mRestaurant.getPhone().length()>0){
			buttonPhoneFrame.setVisibility(View.VISIBLE);
		}else{
			buttonPhoneFrame.setVisibility(View.GONE);
		}
		// The hours HTML carries %BodyBGColor% and %BodyFontColor% placeholders; each is replaced
		// with the theme colour as a string from ALCUtils.getColorString before the page is loaded
		// as UTF-8 text/html.
		if (mRestaurant.getHours().length() != 0) {
	        hoursWebView.setVisibility(View.VISIBLE);
	        String hoursStr = mRestaurant.getHours();
	        hoursStr = hoursStr.replace("%BodyBGColor%", ALCUtils.getColorString(ALCSettings.BG_COLOR));
	        hoursStr = hoursStr.replace("%BodyFontColor%", ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR));
            hoursWebView.loadData(hoursStr, "text/html", "UTF-8");
            hoursWebView.setBackgroundColor(ALCSettings.BG_COLOR);
	    }else{
            hoursWebView.setVisibility(View.GONE);
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID,"onSaveInstanceState()");
		// Writes under the same keys that onCreate reads back when the activity is recreated.
		outState.putParcelable("selectedBranch", mRestaurant);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
		super.onSaveInstanceState(outState);
	}
	
	public void onEmailClick(View v){
	    // Passes the branch email as the first argument and leaves the other four empty.
	    mShareUtils.openEmailView(mRestaurant.getEmail(), "", "", "", "");
	    GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Email");
	}
	
	public void onPhoneClick(View v){
	    mShareUtils.openPhoneDialer(mRestaurant.getPhone());
	    GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Phone");
	}
	
	// The start point is the best known location, or 0.0,0.0 when there is none; the end point is
	// the branch. Example: a device at 51.5,-0.1 and a branch at 48.8,2.3 give saddr=51.5,-0.1 and
	// daddr=48.8,2.3.
	public void onDirectionClick(View v){
		Location loc = CurrentLocationManager.getBestLocation();
		String dirURL;
		if(loc != null){
			dirURL = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()), Double.valueOf(mRestaurant.getLatitude()), Double.valueOf(mRestaurant.getLongitude()));
		}else{
			dirURL = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", "0.0", "0.0" , Double.valueOf(mRestaurant.getLatitude()), Double.valueOf(mRestaurant.getLongitude()));
		}
		mShareUtils.showDirections(dirURL);
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Direction");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		ALCUtils.debugLog(LOGID,"onResume()");
		// Runs on every resume, so coming back from the email, dialer or map screen reports the
		// detail page view again.
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mRestaurant.getBranchName());
	}
	
	// The remaining lifecycle overrides only log after calling the base method.
	@Override
	protected void onStop() {
	    super.onStop();
		ALCUtils.debugLog(LOGID,"onStop()");
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
		ALCUtils.debugLog(LOGID,"onPause()");
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		ALCUtils.debugLog(LOGID,"onDestroy()");
	}
}
