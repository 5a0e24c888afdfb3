/*
 * Groups a restaurant id, a version string and a list of PromotionInfo entries. Each field is set
 * independently and is null until its setter runs.
 */
package com.belvinor.parse;

import java.util.ArrayList;

public class Promotions {
	private String version;
	private String restaurantId;
	private ArrayList<PromotionInfo> promotionInfoList;

	// *******************************************************************************************************//
	// getters and setters holds information about the promotions for a
	// particular restaurant
	// *******************************************************************************************************//
	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<PromotionInfo> getPromotionInfoList() {
		// The stored list is returned by reference, so edits by the caller change this object's
		// list.
		return promotionInfoList;
	}

	public void setPromotionInfoList(
			ArrayList<PromotionInfo> promotionInfoList) {
		this.promotionInfoList = promotionInfoList;
	}

}
