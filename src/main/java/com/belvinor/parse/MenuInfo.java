/*
 * Holds the menu reply as the parser sets it: versions, the tier type, the cart flag and the entry
 * list. apiVersion and version have setters only. usingCart is false until set, and categoryType
 * is a raw string that this class never checks.
 */
package com.belvinor.parse;

import java.util.List;

/**
 * The menu of a restaurant. categoryType is "S" (single tier) or "M" (multi tier); for any other
 * type the list stays null.
 */
public class MenuInfo {

	private String apiVersion;
	private String version;
	private String categoryType;
	private boolean usingCart;
	/**
	 * Typed as MultiTierMenu, so it can hold MenuCategory rows.
	 */
	private List<MultiTierMenu> multiTierMenuList;

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public List<MultiTierMenu> getMultiTierMenuList() {
		return multiTierMenuList;
	}

	public void setMultiTierMenuList(List<MultiTierMenu> multiTierMenuList) {
		this.multiTierMenuList = multiTierMenuList;
	}

}
