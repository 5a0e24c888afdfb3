/*
 * Holds three strings: an API version, a version and an about URL. Each is filled through its own
 * setter and stays null until then.
 */
package com.belvinor.parse;

public class AboutUs {
	
	private String API_Version;
	private String version;
	private String aboutURL;
	
	public String getAPI_Version() {
		return API_Version;
	}
	public void setAPI_Version(String aPI_Version) {
		API_Version = aPI_Version;
	}
	
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAboutURL() {
		return aboutURL;
	}
	public void setAboutURL(String aboutURL) {
		this.aboutURL = aboutURL;
	}
	
}
