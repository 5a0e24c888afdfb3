package com.belvinor.parse;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One theme tab, or one entry of the Links list. Only the strings travel in a parcel; the
 * downloaded icon and the badge count are runtime state and start empty again.
 */
public class Tab implements Parcelable {

	private String title;
	private String type;
	private String imgUrl;
	private String imgUrl2x;
	private String imageDate;
	private String id;
	private String target;

	private Bitmap tabBitmap;
	private int tabBadgeCount;

	public Tab() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl2x() {
		return imgUrl2x;
	}

	public void setImgUrl2x(String imgUrl2x) {
		this.imgUrl2x = imgUrl2x;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Bitmap getTabBitmap() {
		return tabBitmap;
	}

	public void setTabBitmap(Bitmap tabBitmap) {
		this.tabBitmap = tabBitmap;
	}

	public int getTabBadgeCount() {
		return tabBadgeCount;
	}

	public void setTabBadgeCount(int tabBadgeCount) {
		this.tabBadgeCount = tabBadgeCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(imgUrl);
		dest.writeString(imgUrl2x);
		dest.writeString(imageDate);
		dest.writeString(id);
		dest.writeString(target);
	}

	private Tab(Parcel in) {
		title = in.readString();
		type = in.readString();
		imgUrl = in.readString();
		imgUrl2x = in.readString();
		imageDate = in.readString();
		id = in.readString();
		target = in.readString();
	}

	public static final Parcelable.Creator<Tab> CREATOR
			= new Parcelable.Creator<Tab>() {
		public Tab createFromParcel(Parcel in) {
			return new Tab(in);
		}

		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};

}
