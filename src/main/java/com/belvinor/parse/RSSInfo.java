/*
 * Holds a version, an API version and a list of Rss entries. Each is set through its own setter
 * and is null until then.
 */
package com.belvinor.parse;

import java.util.List;

public class RSSInfo {

	private String version;
	
	private String API_Version;
	private List<Rss> rssList;

	public String getVersion() {
		return version;
	}
	
	public String getAPI_Version() {
		return API_Version;
	}

	public void setAPI_Version(String aPI_Version) {
		API_Version = aPI_Version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Rss> getRssList() {
		return rssList;
	}

	public void setRssList(List<Rss> rssList) {
		this.rssList = rssList;
	}

}
