/*
 * Base list fragment that inflates a shared layout holding a list, a loading indicator,
 * empty-state text and image, and a push-notification bar, then styles them from the static
 * colours and typeface in ALCSettings. onActivityCreated registers the fragment as the host
 * activity's theme listener and applies the theme once. Later theme updates re-apply it only
 * between onActivityCreated and onDestroyView. Subclasses switch the state views through the
 * protected show methods and attach behaviour to the push buttons they fetch from the getters.
 */
package com.belvinor.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

public class BaseListFragment extends ListFragment implements BelviNorTabActivity.ThemeUpdateListener{

	private View mLoadingView = null;
	private TextView mEmptyText = null;
	private ImageView mEmptyFavorites = null;
	private RelativeLayout mPushNotificationBar;
    private TextView mPushTitle;
    private Button mPushOnButton;
    private Button mPushOffButton;
    private View mPushDivider;
    
    /**
     * Set true once applyTheme has run on freshly inflated views and false in onDestroyView, so a
     * theme update that arrives while no view exists skips applyTheme and its getListView calls.
     */
    private boolean isActivityCreatedCalled = false;
    
	/**
	 * Ids are resolved by name through ALCUtils.getResourceId, so each name must match a view in
	 * this layout; if one does not, findViewById returns null and later calls on that field throw.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_list_base"), container, false);
		mLoadingView = v.findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mEmptyText = v.findViewById(ALCUtils.getResourceId("id", "empty_id"));
		mEmptyFavorites = v.findViewById(ALCUtils.getResourceId("id", "no_favorites"));
		mPushNotificationBar = v.findViewById(ALCUtils.getResourceId("id", "push_top_bar"));
        mPushTitle = v.findViewById(ALCUtils.getResourceId("id", "push_title"));
        mPushOnButton = v.findViewById(ALCUtils.getResourceId("id", "btn_push_on"));
        mPushOffButton = v.findViewById(ALCUtils.getResourceId("id", "btn_push_off"));
        mPushDivider = v.findViewById(ALCUtils.getResourceId("id", "push_divider"));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BelviNorTabActivity)getActivity()).setThemeUpdateListener(this);
		// A cache colour hint of 0 (transparent) stops the list painting its default cache colour
		// while scrolling, so the themed background stays visible.
		getListView().setCacheColorHint(0);
		applyTheme();
		isActivityCreatedCalled = true;
	}
	
	protected void applyTheme() {
		
        //apply theme colors and fonts from ALCSettings
		getListView().setBackgroundColor(ALCSettings.BG_COLOR);
		// The divider is the title colour at about half opacity (127 of 255), one pixel high;
		// setAlpha must follow setDivider because it changes the drawable that setDivider just
		// installed.
		getListView().setDivider(new ColorDrawable(ALCSettings.TITLE_FONT_COLOR));
		getListView().setDividerHeight(1);
		getListView().getDivider().setAlpha(127);
		
		mEmptyText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mEmptyText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		mPushNotificationBar.setBackgroundDrawable(ALCUtils.getWPSearchAndNotificationBarGradient());
        mPushDivider.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        mPushTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        mPushTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
	}
	
	protected void showLoadingView(boolean visibility) {
		mLoadingView.setVisibility(getVisibility(visibility));
	}
	protected void showEmptyFavoriteView(boolean visibility) {
		mEmptyFavorites.setVisibility(getVisibility(visibility));
	}
	protected void showEmptyTextView(boolean visibility) {
		mEmptyText.setVisibility(getVisibility(visibility));
	}
	protected void setEmptyText(String str) {
		mEmptyText.setText(str);
	}
	protected void showPushNotificationBar() {
		mPushNotificationBar.setVisibility(View.VISIBLE);
	}
	protected Button getPushOnButton() {
		return mPushOnButton;
	}
	protected Button getPushOffButton() {
		return mPushOffButton;
	}
	
	/**
	 * true maps to VISIBLE and false to GONE, so a hidden view also gives up its layout space.
	 */
	private int getVisibility(boolean visibility) {
		return visibility ? View.VISIBLE : View.GONE;
	}
	
	@Override
	public void onThemeUpdateListener() {
		if(isActivityCreatedCalled){
			applyTheme();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters after the base teardown so theme updates no longer reach this fragment; like
		// the registration, this requires the host to be a BelviNorTabActivity.
		super.onDestroy();
		//reset listener
		((BelviNorTabActivity)getActivity()).setThemeUpdateListener(null);
	}

	@Override
	public void onDestroyView() {
		// The flag is cleared before the base class tears the view down, so no theme update calls
		// applyTheme on the list view that is going away.
		isActivityCreatedCalled=false;
		super.onDestroyView();
	}	
}
