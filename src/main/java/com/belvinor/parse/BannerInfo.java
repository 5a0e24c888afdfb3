/*
 * Holder for a parsed banner reply. The version can be set but not read, and getBannerList returns
 * the stored list itself, not a copy.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Holds a version and the banners. The list is null until set.
 */
public class BannerInfo {

	private String version;
	private ArrayList<Banner> bannerList;

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<Banner> getBannerList() {
		return bannerList;
	}

	public void setBannerList(ArrayList<Banner> bannerList) {
		this.bannerList = bannerList;
	}

}
