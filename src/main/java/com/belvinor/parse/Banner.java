/*
 * A data holder with setters only: neither field can be read back in this class.
 */
package com.belvinor.parse;

/**
 * One banner: its picture and the address a tap opens.
 */
public class Banner {

	private String imageUrl;
	private String targetUrl;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

}
