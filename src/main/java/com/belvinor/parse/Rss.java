package com.belvinor.parse;

/**
 * One feed of the RSS tab: its id, feed address, caption and icon.
 */
public class Rss {

	private String id;
	private String url;
	private String caption;
	private String icon;
	private String iconDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconDate() {
		return iconDate;
	}

	public void setIconDate(String iconDate) {
		this.iconDate = iconDate;
	}

}
