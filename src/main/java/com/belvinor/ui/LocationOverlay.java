package com.belvinor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.belvinor.GlobalVariables;
import com.belvinor.map.BalloonItemizedOverlay;
import com.belvinor.parse.Restaurant;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Balloon overlay of branch markers. A balloon tap opens the contact screen only when the type is
 * "map".
 */
public class LocationOverlay extends BalloonItemizedOverlay<OverlayItem> {

  /** Maintain a list of overlays to draw on map */
  private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

  private String mType;
  private Context mContext;

  public LocationOverlay(Drawable defaultMarker, MapView mapView, String type) {
    super(boundCenter(defaultMarker), mapView);
    mContext = mapView.getContext();
    mType = type;
  }
  
  public void addOverlay(OverlayItem overlay) {
    mOverlays.add(overlay);
    // populate() runs after each add so the overlay reads size() and createItem() again and draws
    // the new item.
    populate();
  }

  @Override
  protected OverlayItem createItem(int i) {
    return mOverlays.get(i);
  }

  public int size() {
    return mOverlays.size();
  }
  
  public void clearLocationOverlayItems() {
    mOverlays.clear();
  }
  
  /**
   * On the map, opens the contact screen for the tapped branch.
   */
  @Override
  protected boolean onBalloonTap(int index) {
    if (mType.equalsIgnoreCase("map")) {
      GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
      GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;

      // The activity maps the balloon index to the branch its marker was added for.
      Restaurant restaurant = ((LocationActivity) mContext).getBranch(index);
      GlobalVariables.getInstance().setSelectedBranch(restaurant);

      Intent contactIntent = new Intent(mContext.getApplicationContext(), ContactActivity.class);
      mContext.startActivity(contactIntent);
    }
    // Returns true for every type, so the tap always counts as handled.
    return true;
  }
}
