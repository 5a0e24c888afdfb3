/*
 * Carries one photo's addresses and caption between screens as a Parcelable. The four strings are
 * written and read back in one fixed order. description defaults to "", but after a round trip it
 * holds whatever was written, null included if it was set to null.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an album or of an article gallery. Article gallery photos have no thumbnail, and
 * a missing caption reads as "".
 */
public class Gallery implements Parcelable {

	private String thumbnailImageUrl;
	private String detailImageUrl;
	/**
	 * Empty by default, so getDescription returns "" until it is set.
	 */
	private String description = "";
	/**
	 * Set and parcelled, but never read back in this class.
	 */
	private String imageDate;

	public Gallery() {

	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	public void setDetailImageUrl(String detailImageUrl) {
		this.detailImageUrl = detailImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbnailImageUrl);
		dest.writeString(detailImageUrl);
		dest.writeString(description);
		dest.writeString(imageDate);
	}

	/**
	 * Reads in the order writeToParcel wrote: thumbnail, detail, description, date.
	 */
	private Gallery(Parcel in) {
		thumbnailImageUrl = in.readString();
		detailImageUrl = in.readString();
		description = in.readString();
		imageDate = in.readString();
	}

	public static final Parcelable.Creator<Gallery> CREATOR
			= new Parcelable.Creator<Gallery>() {
		public Gallery createFromParcel(Parcel in) {
			return new Gallery(in);
		}

		public Gallery[] newArray(int size) {
			return new Gallery[size];
		}
	};

}
