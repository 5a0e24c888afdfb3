/*
 * Hosts LocationActivity inside a tab and drives it from the tab activity's header bar. On each
 * resume it takes the map and branch-list buttons from the BelviNorTabActivity host, shows them,
 * and binds clicks that log an analytics event, switch the hosted activity's view and toggle which
 * button is enabled. It registers itself as the host's theme listener once the activity is
 * created, clears that registration on destroy, and forwards theme updates to the hosted activity.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvinor.ganalytics.GAUtils;
import com.belvinor.util.ALCUtils;

public class LocationFragment extends ActivityHostFragment implements BelviNorTabActivity.ThemeUpdateListener {

  private final String LOGID = LocationFragment.class.getSimpleName();
  // Header button instances.
  private Button mMapButton;
  private Button mBranchListButton;

  @Override
  protected Class<? extends Activity> getActivityClass() {
    // The casts of getHostedActivity() to LocationActivity further down depend on this method
    // returning LocationActivity.
    return LocationActivity.class;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Registration waits until the host activity exists; onDestroy sets the listener back to null.
    super.onActivityCreated(savedInstanceState);
    ((BelviNorTabActivity) getActivity()).setThemeUpdateListener(this);
  }

  // Shows the buttons on Header bar
  private void setHeaderButtons() {
    ALCUtils.debugLog(LOGID, "setHeaderButtons()");
    ((BelviNorTabActivity) getActivity()).resetHeaderButtons();

    mMapButton = ((BelviNorTabActivity) getActivity()).getMapButton();
    mMapButton.setVisibility(View.VISIBLE);
    mMapButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The event category is read from the "tab_name" argument, so the fragment must be created
        // with arguments holding that key.
        GAUtils.trackEvent(getArguments().getString("tab_name"), "Map");
        ((LocationActivity) getHostedActivity()).showMap();
        // Passing true disables the map button and enables the list button, because the map is now
        // on screen.
        updateMapListButtons(true);
        // Only in the left_sliding layout, compared case-insensitively, is sliding-menu touch
        // turned off while the map shows; the list handler turns the menu back on.
        if (((BelviNorTabActivity) getActivity()).getCurrentLayoutType().equalsIgnoreCase(
            "left_sliding")) {
          ((BelviNorTabActivity) getActivity()).disableSlidingMenuTouch();
        }
      }
    });

    mBranchListButton = ((BelviNorTabActivity) getActivity()).getBranchListButton();
    mBranchListButton.setVisibility(View.VISIBLE);
    mBranchListButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GAUtils.trackEvent(getArguments().getString("tab_name"), "List");
        ((LocationActivity) getHostedActivity()).showBranchList();
        updateMapListButtons(false);
        if (((BelviNorTabActivity) getActivity()).getCurrentLayoutType().equalsIgnoreCase(
            "left_sliding")) {
          ((BelviNorTabActivity) getActivity()).enableSlidingMenu();
        }
      }
    });
  }

  // Disables the button of the view currently shown
  private void updateMapListButtons(boolean value) {
    // Example: value true (map shown) leaves map disabled and list enabled; false gives the
    // reverse, so exactly one of the two buttons is clickable.
    mMapButton.setEnabled(!value);
    mBranchListButton.setEnabled(value);
  }

  @Override
  public void onResume() {
    super.onResume();
    ALCUtils.debugLog(LOGID, "onResume()");
    // The buttons belong to the host activity, so they are fetched and rebound after
    // resetHeaderButtons on every resume, not just once.
    setHeaderButtons();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    ((BelviNorTabActivity) getActivity()).setThemeUpdateListener(null);
  }

  /**
   * Passes the host's theme change on to the hosted LocationActivity so it can restyle its views.
   */
  @Override
  public void onThemeUpdateListener() {
    ((LocationActivity) getHostedActivity()).setupThemeToViews();
  }
}
