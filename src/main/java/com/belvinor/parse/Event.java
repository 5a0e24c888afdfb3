/*
 * Carries one event between screens as a Parcelable. Twelve strings and the isValidParse flag are
 * written and read back in one fixed order, and that order is the only thing tying the two methods
 * together. Every string stays null until set. updatedDate and startDate can be set and are
 * parcelled but have no getters here, so they are only carried along.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One event of the events list. The detail request fills the same object again and records in
 * validParse whether that reply parsed.
 */
public class Event implements Parcelable {

	private String title;
	private String newsID;
	private String description;
	private String synopsis;
	private String originalImageURL;
	private String thumbnailImageURL;
	private String updatedDate;
	private String shareURL;
	private String mediaURL;
	private String imageDate;
	private String startDate;
	private String eventDateTime;
	/**
	 * False until setValidParse(true), so a newly built Event reads as not parsed.
	 */
	private boolean isValidParse;

	public Event() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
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

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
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

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEventDateTime() {
		return eventDateTime;
	}

	public void setEventDateTime(String eventDateTime) {
		this.eventDateTime = eventDateTime;
	}

	public boolean isValidParse() {
		return isValidParse;
	}

	public void setValidParse(boolean isValidParse) {
		this.isValidParse = isValidParse;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match the Parcel constructor exactly; a new field has to go at the same
		// position in both, or every later value shifts into the wrong field.
		dest.writeString(title);
		dest.writeString(newsID);
		dest.writeString(description);
		dest.writeString(synopsis);
		dest.writeString(originalImageURL);
		dest.writeString(thumbnailImageURL);
		dest.writeString(updatedDate);
		dest.writeString(shareURL);
		dest.writeString(mediaURL);
		dest.writeString(imageDate);
		dest.writeString(startDate);
		dest.writeString(eventDateTime);
		// Stored as an int: 1 for true, 0 for false.
		dest.writeInt(isValidParse ? 1 : 0);
	}

	/**
	 * Private: instances are rebuilt from a Parcel only through CREATOR.
	 */
	private Event(Parcel in) {
		title = in.readString();
		newsID = in.readString();
		description = in.readString();
		synopsis = in.readString();
		originalImageURL = in.readString();
		thumbnailImageURL = in.readString();
		updatedDate = in.readString();
		shareURL = in.readString();
		mediaURL = in.readString();
		imageDate = in.readString();
		startDate = in.readString();
		eventDateTime = in.readString();
		// Any value other than 1 reads back as false.
		isValidParse = in.readInt() == 1;
	}

	public static final Parcelable.Creator<Event> CREATOR
			= new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		// Lets Parcel build typed arrays of Event, for example when a list of events is
		// unparcelled.
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

}
