/*
 * Wraps a list of Restaurant entries with a version string and a distance unit string.
 */
package com.belvinor.parse;

import java.util.ArrayList;

//*****************************************************************************************************//
//class to hold multiple Restaurant details 
//*****************************************************************************************************//

public class RestaurantDetail {
	private ArrayList<Restaurant> mRestaurantList;
	private String version;
	/**
	 * The unit is only stored here; nothing in this class applies it to any value in the list.
	 */
	private String  distanceUnit;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<Restaurant> getRestaurantList() {
		// The stored list itself is returned and is null until setRestaurantList is called.
		return mRestaurantList;
	}

	public void setRestaurantList(ArrayList<Restaurant> mRestaurantList) {
		this.mRestaurantList = mRestaurantList;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
}
