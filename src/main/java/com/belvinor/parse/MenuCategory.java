/*
 * Holds one menu category row as plain strings. By implementing MultiTierMenu it can sit in
 * MenuInfo's entry list next to other MultiTierMenu entries. Every field stays null until its
 * setter runs, and nothing is checked or parsed: the image date and both image addresses are kept
 * exactly as passed in.
 */
package com.belvinor.parse;

/**
 * A category row of the menu, leading to its own list of items.
 */
public class MenuCategory implements MultiTierMenu {

	private String categoryId;
	private String title;
	private String imageDate;
	private String originalImageURL;
	private String thumbnailImageURL;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public void setOriginalImageURL(String originalImageURL) {
		this.originalImageURL = originalImageURL;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		this.thumbnailImageURL = thumbnailImageURL;
	}

}
