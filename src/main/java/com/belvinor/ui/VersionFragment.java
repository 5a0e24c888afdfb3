/*
 * Shows the app's current, available and build versions in a tab hosted by BelviNorTabActivity,
 * with buttons to upgrade, to share the app and to open a web link. onCreateView inflates a layout
 * looked up by name, and setupViews binds the views, wires the three click handlers, applies
 * colors from ALCSettings and fills in the version texts. onActivityCreated registers the fragment
 * as the activity's theme listener, and onDestroy removes it. onResume rebuilds the header button,
 * runs updateTheme when the shared GlobalVariables flag asks for it, and refreshes the texts.
 * Colors and versions are read from static ALCSettings fields on every call, so running
 * setupThemeToViews or refreshViews again picks up new values.
 */
package com.belvinor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.ShareData;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;

public class VersionFragment extends Fragment implements BelviNorTabActivity.ThemeUpdateListener{

	/**
	 * Tag passed to ALCUtils.debugLog for each log line written by this fragment.
	 */
	private static String LOGID = "VersionActivity";
	private RelativeLayout mainLayout;
	private LinearLayout versionLayout;
	private TextView currentVersionTitle,newVersionTitle,buildVersionTitle,alcWebLinkText;
	private ImageButton btnShareApp,btnUpgrade;
	/**
	 * Both templates take the application name first and the store link second; the email one puts
	 * the link after an HTML line break, the SMS one puts it inline.
	 */
	private final String SHARE_EMAIL_BODY = "Hi, I've been using this %s app and thought you'd be interested too. Download it at this <br>%s";
	private final String SHARE_SMS_BODY = "Hi, I've been using this %s app and thought you'd be interested too. Download it at this link %s";



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id is resolved by name at runtime, and attachToRoot is false because the
		// fragment manager attaches the returned view itself.
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_version"), container, false);
		
		setupViews(view);

		return view;
	}

	private void setupViews(View view){

		/*
		 * Main Layout
		 */
		mainLayout = view.findViewById(ALCUtils.getResourceId("id", "main_layout"));

		/*
		 * Versions layout
		 */
		versionLayout = view.findViewById(ALCUtils.getResourceId("id", "versions_linerlayout"));

		/*
		 * Current Version Title
		 */
		currentVersionTitle = view.findViewById(ALCUtils.getResourceId("id", "current_version_text"));

		/*
		 * New Version Title
		 */
		newVersionTitle = view.findViewById(ALCUtils.getResourceId("id", "new_version_text"));

		/*
		 * Build Version Title
		 */
		buildVersionTitle = view.findViewById(ALCUtils.getResourceId("id", "build_version_text"));

		/*
		 * ALC Link Title
		 */
		alcWebLinkText = view.findViewById(ALCUtils.getResourceId("id", "weblink"));
		// The link stays hidden unless setupThemeToViews finds ALC_WEB_LINK equal to "1".
		alcWebLinkText.setVisibility(View.GONE);
		alcWebLinkText.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onWebLinkClick();
				
			}
		});
		/*
		 * Upgrade Button
		 */
		btnUpgrade = view.findViewById(ALCUtils.getResourceId("id", "btn_upgrade"));
		btnUpgrade.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onUpgradeAppClick();
				
			}
		});

		/*
		 * Share App Button
		 */
		btnShareApp = view.findViewById(ALCUtils.getResourceId("id", "btn_share_app"));
		btnShareApp.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShareAppClick();
				
			}
		});

		// Both calls use every view bound above, so they must stay after all the lookups.
		setupThemeToViews();
		
		refreshViews();
	}

	/**
	 * Setting header right Buttons
	 */
	private void setHeaderButtons(){

		/*
		 * If demo apps, Show logout button in header view
		 */
		if(ALCSettings.IS_DEMO_APP){

			((BelviNorTabActivity)getActivity()).resetHeaderButtons();

			// Runs only in demo apps, on each resume rather than on click, so the analytics event
			// is sent every time the tab is shown. The fragment arguments must hold "tab_name",
			// and resetHeaderButtons clears whatever another tab left in the header before the big
			// right button is reused for logout.
			GAUtils.trackEvent(getArguments().getString("tab_name"), "Logout");
			ImageButton mLogoutButton = ((BelviNorTabActivity)getActivity()).getHeaderRightBigButton();
			mLogoutButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_logout"));
			mLogoutButton.setVisibility(View.VISIBLE);
			mLogoutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BelviNorTabActivity)getActivity()).onLogOutClick();

				}
			});
		}
	}



	private void refreshViews(){

		ALCUtils.debugLog(LOGID, "refreshViews()");

		// The same string is used for display and for the comparison with NEW_APP_VERSTION below.
		String mCurrentVersion = ALCUtils.getCurrentApplicationVersion(getActivity());

		/*
		 * Current Version
		 */
		currentVersionTitle.setText(String.format("Current Version %s", mCurrentVersion));

		/*
		 * Hide Upgrade Option, if no updates available
		 */
		if(ALCSettings.NEW_APP_VERSTION.equals("0") || mCurrentVersion.equals(ALCSettings.NEW_APP_VERSTION)){

			// Only string equality is tested, so current "2.1" with new "2.1" hides the offer
			// while new "2.2" shows it. With only the current-version line left, the layout
			// centers it vertically.
			versionLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
			newVersionTitle.setVisibility(View.GONE);
			btnUpgrade.setVisibility(View.GONE);

		}else{

			// Clears the centering so the current and new version lines stack normally.
			versionLayout.setGravity(android.view.Gravity.NO_GRAVITY);

			/*
			 * Upgrade Option
			 */
			newVersionTitle.setText(String.format("Version %s is available", ALCSettings.NEW_APP_VERSTION));
			newVersionTitle.setVisibility(View.VISIBLE);
			btnUpgrade.setVisibility(View.VISIBLE);
		}

		
		/*
		 * Build Version
		 */
		buildVersionTitle.setText(String.format("Build : %s", ALCUtils.getApplicationBuildVersion(getActivity())));
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getActivity() must be a BelviNorTabActivity here, or the cast throws.
		super.onActivityCreated(savedInstanceState);
		((BelviNorTabActivity)getActivity()).setThemeUpdateListener(this);
	}
	
	
	private void setupThemeToViews(){

		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		// Both version titles and the link use the header background color as their text color,
		// while the build line uses the description color.
		int fontColor = ALCSettings.HEADER_BG_COLOR;
		currentVersionTitle.setTextColor(fontColor);
		newVersionTitle.setTextColor(fontColor);
		buildVersionTitle.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		alcWebLinkText.setTextColor(fontColor);
		
		alcWebLinkText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		// This branch only ever shows the link; it is hidden again only when setupViews runs on a
		// new view.
		if(ALCSettings.ALC_WEB_LINK != null && ALCSettings.ALC_WEB_LINK.length() > 0 && ALCSettings.ALC_WEB_LINK.equalsIgnoreCase("1")){
			alcWebLinkText.setVisibility(View.VISIBLE);
		}
	}

	


	/**
	 * Upgrade App to New Version
	 */
	public void onUpgradeAppClick(){
		// Logs the event under this tab's name, then hands off to the store intent.
		GAUtils.trackEvent(getArguments().getString("tab_name"), "Upgrade");
		openAndroidPlay();

	}

	/**
	 * Share App with Others
	 */
	public void onShareAppClick(){

		
		GAUtils.trackEvent(getArguments().getString("tab_name"), "Share this App");
		/*
		 * New Share ALC Utils 
		 *
		 */
		ShareData shareData = new ShareData();
		
			// The application name serves as title and mail subject and the store URL as the link;
			// fields this share does not use are set to empty strings.
			String applicationName = ALCUtils.getApplicationName(getActivity());
			String applicationLink = ALCSettings.ALC_ANDROID_PLAY_URL;

			String mailBody = String.format(SHARE_EMAIL_BODY, applicationName,applicationLink);
			String smsBody = String.format(SHARE_SMS_BODY, applicationName,applicationLink);

			shareData.setTitle(applicationName);
			shareData.setDescription("");
			shareData.setLink(applicationLink);
			shareData.setMailBody(mailBody);
			shareData.setMailSubject(applicationName);
			shareData.setMailTo("");
			shareData.setMailAttachment("");
			shareData.setImageURL("");
			shareData.setFbImageURL("");
			shareData.setFbShareType(FacebookShare.SHARE_LINK);
			shareData.setSmsBody(smsBody);

			ShareContactUtils mShareUtils = new ShareContactUtils(getActivity(), shareData);
			// ShareContactUtils presents the share choices built from shareData, with the activity
			// passed for both context arguments.
			mShareUtils.showShareOptionView(getActivity(),getActivity(), 3);
	}


	/**
	 * Intent to open Android Play Store
	 */
	private void openAndroidPlay(){
		try {
			// Opens ALC_ANDROID_PLAY_URL with whatever app handles it; NO_HISTORY keeps that
			// screen out of the back stack once the user leaves it.
			Intent androidPlayIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(ALCSettings.ALC_ANDROID_PLAY_URL));
			androidPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			getActivity().startActivity(androidPlayIntent);

		} catch (ActivityNotFoundException e) {
			// With no app able to open the URL, the failure is only logged.
			ALCUtils.debugLog(LOGID, "Android Play Intent - Activity Not Found");
		}
	}
	
	public void onWebLinkClick(){
		try {
			// Same intent setup as openAndroidPlay but with a fixed URL, and a missing handler is
			// silently ignored.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.appvendor.example"));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			getActivity().startActivity(browserIntent);

		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Update newer theme to the app interface for dynamic theme update
	 */
	public void updateTheme(){

		ALCUtils.debugLog(LOGID, "updateTheme()");
		// Refreshes the texts and colors, then clears the shared flag so the next onResume does
		// not repeat the update.
		refreshViews();
		setupThemeToViews();
		GlobalVariables.getInstance().isVersionThemeUpdatedRequired = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// On a flagged resume refreshViews runs twice: once inside updateTheme and once on the
		// next line.
		if(GlobalVariables.getInstance().isVersionThemeUpdatedRequired)updateTheme();
		refreshViews();
	}

	@Override
	public void onDestroy() {
		// Clears the listener so the activity stops calling back into this destroyed fragment.
		super.onDestroy();
		((BelviNorTabActivity)getActivity()).setThemeUpdateListener(null);

	}
	
	@Override
	public void onThemeUpdateListener() {
		setupThemeToViews();
		
	}


	
}
