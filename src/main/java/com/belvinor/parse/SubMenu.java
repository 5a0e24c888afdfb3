/*
 * A menu entry that is tagged with the MultiTierMenu marker interface and can be passed between
 * components both as Serializable and as Parcelable. It holds text fields for ids, titles, prices,
 * image and link URLs, and dates, plus five boolean flags. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, because a parcel is read back by
 * position and not by name.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SubMenu implements MultiTierMenu, Serializable, Parcelable{

	/**
	 * Java serialization compares this fixed id when reading a stored object; incompatible field
	 * changes call for a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String menuID;
	private String title;
	private String categoryTitle;
	private String price;
	private String specialPrice;
	private String synopsis;
	private String thumbnailImageURL;
	private String imageDate;
	private String updatedDate;
	private String shareURL;
	private String mediaURL;
	private boolean inStock;
	private boolean usingCart;

	/**
	 * These defaults apply only to the public constructor. The Parcel constructor overwrites every
	 * field, including these flags.
	 */
	private boolean isVisibleMenu = true;
	private boolean isFromQRSCan = false;
	private boolean isValidParse = false;

	/**
	 * These two start as empty strings, while the other text fields start as null.
	 */
	private String originalImageURL = "";
	private String description = "";
	
	public SubMenu() {

	}

	public boolean isValidParse() {
		return isValidParse;
	}

	public void setValidParse(boolean isValidParse) {
		this.isValidParse = isValidParse;
	}

	/**
	 * This writes the same isVisibleMenu field as setIsVisibleMenu, so either setter has the same
	 * effect.
	 */
	public void setVisibleMenu(boolean isVisibleMenu) {
		this.isVisibleMenu = isVisibleMenu;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public boolean isInStock() {
		return inStock;
	}

	public void setInStock(boolean inStock) {
		this.inStock = inStock;
	}

	public boolean getIsVisibleMenu() {
		return isVisibleMenu;
	}

	public void setIsVisibleMenu(boolean isVisibleMenu) {
		this.isVisibleMenu = isVisibleMenu;
	}

	public String getShareURL() {
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(String specialPrice) {
		this.specialPrice = specialPrice;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		this.thumbnailImageURL = thumbnailImageURL;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public boolean isFromQRSCan() {
		return isFromQRSCan;
	}

	public void setFromQRSCan(boolean isFromQRSCan) {
		this.isFromQRSCan = isFromQRSCan;
	}


	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public void setOriginalImageURL(String originalImageURL) {
		this.originalImageURL = originalImageURL;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	/*****
	 * Parcelable implementation
	 *****/
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order is eleven strings, then five flag bytes, then two strings. A new field must go
		// in at the same position here and in the Parcel constructor, or every later field is read
		// into the wrong place.
		dest.writeString(menuID);
		dest.writeString(title);
		dest.writeString(categoryTitle);
		dest.writeString(price);
		dest.writeString(specialPrice);
		dest.writeString(synopsis);
		dest.writeString(thumbnailImageURL);
		dest.writeString(imageDate);
		dest.writeString(updatedDate);
		dest.writeString(shareURL);
		dest.writeString(mediaURL);
		// Each boolean is written as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (isVisibleMenu ? 1 : 0));
		dest.writeByte((byte) (inStock ? 1 : 0));
		dest.writeByte((byte) (usingCart ? 1 : 0));
		dest.writeByte((byte) (isFromQRSCan ? 1 : 0));
		dest.writeByte((byte) (isValidParse ? 1 : 0));
		dest.writeString(originalImageURL);
		dest.writeString(description);
	}

	/**
	 * Android rebuilds parcelled objects through a public static field named CREATOR, so renaming
	 * or removing it stops SubMenu from being unparcelled.
	 */
	public static final Parcelable.Creator<SubMenu> CREATOR = new Parcelable.Creator<SubMenu>() {

		@Override
		public SubMenu createFromParcel(Parcel source) {
			return new SubMenu(source); // using parcelable constructor
		}

		@Override
		public SubMenu[] newArray(int size) {
			// The array has the requested length, with every slot null.
			return new SubMenu[size];
		}
	};

	/**
	 * The constructor is private, so parcels are turned back into objects only through CREATOR.
	 * Every field is read in the same order that writeToParcel writes it.
	 */
	private SubMenu(Parcel parcel) {
		this.menuID = parcel.readString();
		this.title =parcel.readString();
		this.categoryTitle = parcel.readString();
		this.price = parcel.readString();
		this.specialPrice = parcel.readString();
		this.synopsis = parcel.readString();
		this.thumbnailImageURL = parcel.readString();
		this.imageDate = parcel.readString();
		this.updatedDate =parcel.readString();
		this.shareURL = parcel.readString();
		this.mediaURL = parcel.readString();
		// Only a byte equal to 1 becomes true; 0 or any other value reads as false.
		isVisibleMenu = parcel.readByte() == (byte) 1 ? true : false;
		inStock = parcel.readByte() == (byte) 1 ? true : false;
		usingCart = parcel.readByte() == (byte) 1 ? true : false;
		isFromQRSCan= parcel.readByte() == (byte) 1 ? true : false;
		isValidParse = parcel.readByte() == (byte) 1 ? true : false;
		// These reads replace the "" defaults, so a null written by writeToParcel comes back as
		// null here rather than as an empty string.
		originalImageURL = parcel.readString();
		description = parcel.readString();

	}

}
