/*
 * Holder for a parsed links reply. The version can be set but not read, and getLinksList returns
 * the same list object the setter stored.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Holds a version and the links, each kept in a Tab. The list is null until set.
 */
public class LinksInfo {

	private String version;
	private ArrayList<Tab> linksList;

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<Tab> getLinksList() {
		return linksList;
	}

	public void setLinksList(ArrayList<Tab> linksList) {
		this.linksList = linksList;
	}

}
