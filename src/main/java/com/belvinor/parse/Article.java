/*
 * Carries one article between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order and types, since the parcel holds no field names;
 * Android rebuilds the object through CREATOR. All fields start null or zero except
 * featureImageSmall (empty string) and the gallery list (empty), and every setter stores the
 * reference it is given.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One blog article. The list reply fills the summary fields; the detail reply adds the
 * description, the big image, the gallery and the comment count to the same object.
 */
public class Article implements Parcelable {

	private String guid;
	private String title;
	private String webLink;
	private String synopsis;
	/**
	 * As sent, "yyyy-MM-dd HH:mm".
	 */
	private String pubDate;
	private String description;
	/**
	 * Starts as an empty string, not null, so reading it before any set returns "".
	 */
	private String featureImageSmall = "";
	private String featureImageBig;
	/**
	 * Created here so getGalleryImageList returns a non-null list before any set; the Parcel
	 * constructor also depends on it, because readTypedList fills an existing list.
	 */
	private List<Gallery> galleryImageList = new ArrayList<Gallery>();
	/**
	 * Zero until setCommentCount is called.
	 */
	private int commentCount;
	private boolean isGImagesAvailable;

	public Article() {

	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebLink() {
		return webLink;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFeatureImageSmall() {
		return featureImageSmall;
	}

	public void setFeatureImageSmall(String featureImageSmall) {
		this.featureImageSmall = featureImageSmall;
	}

	public String getFeatureImageBig() {
		return featureImageBig;
	}

	public void setFeatureImageBig(String featureImageBig) {
		this.featureImageBig = featureImageBig;
	}

	public List<Gallery> getGalleryImageList() {
		return galleryImageList;
	}

	public void setGalleryImageList(List<Gallery> galleryImageList) {
		this.galleryImageList = galleryImageList;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isGImagesAvailable() {
		return isGImagesAvailable;
	}

	public void setGImagesAvailable(boolean isGImagesAvailable) {
		this.isGImagesAvailable = isGImagesAvailable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order from here on must match the Parcel constructor field for field: strings first,
		// then the typed list, then the two ints.
		dest.writeString(guid);
		dest.writeString(title);
		dest.writeString(webLink);
		dest.writeString(synopsis);
		dest.writeString(pubDate);
		dest.writeString(description);
		dest.writeString(featureImageSmall);
		dest.writeString(featureImageBig);
		// Each element is written through Gallery's own writeToParcel.
		dest.writeTypedList(galleryImageList);
		dest.writeInt(commentCount);
		// Stored as an int: 1 for true, 0 for false.
		dest.writeInt(isGImagesAvailable ? 1 : 0);
	}

	private Article(Parcel in) {
		guid = in.readString();
		title = in.readString();
		webLink = in.readString();
		synopsis = in.readString();
		pubDate = in.readString();
		description = in.readString();
		featureImageSmall = in.readString();
		featureImageBig = in.readString();
		// Fills the list created by the field initializer, which runs before this constructor
		// body.
		in.readTypedList(galleryImageList, Gallery.CREATOR);
		commentCount = in.readInt();
		// Any value other than 1 reads back as false.
		isGImagesAvailable = in.readInt() == 1;
	}

	public static final Parcelable.Creator<Article> CREATOR
			= new Parcelable.Creator<Article>() {
		// The only way to rebuild an Article from a Parcel, since that constructor is private.
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

}
