/*
 * Carries one branch's contact data and position between screens as a Parcelable. Six strings and
 * three doubles are written and read back in one fixed order. Latitude, longitude and distance are
 * 0.0 until set, and the strings are null. mobile can be set and is parcelled but has no getter
 * here.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One branch of the contact list: address, contact data and position. The distance is worked
 * out by the app from the device position, in meters.
 */
public class Restaurant implements Parcelable {

	private String branchName;
	private String address;
	private String email;
	private String hours;
	private String mobile;
	private String phone;
	private double latitude;
	private double longitude;
	/**
	 * 0.0 until setDistance is called; nothing in this class works it out from latitude and
	 * longitude.
	 */
	private double distance;

	public Restaurant() {

	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(branchName);
		dest.writeString(address);
		dest.writeString(email);
		dest.writeString(hours);
		dest.writeString(mobile);
		dest.writeString(phone);
		// The doubles follow all six strings; the constructor must read them at the same place, or
		// every later value shifts.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
	}

	/**
	 * Private: Android rebuilds a Restaurant only through CREATOR, which calls this constructor.
	 */
	private Restaurant(Parcel in) {
		branchName = in.readString();
		address = in.readString();
		email = in.readString();
		hours = in.readString();
		mobile = in.readString();
		phone = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// Read last, because it was written last.
		distance = in.readDouble();
	}

	public static final Parcelable.Creator<Restaurant> CREATOR
			= new Parcelable.Creator<Restaurant>() {
		public Restaurant createFromParcel(Parcel in) {
			return new Restaurant(in);
		}

		// Lets Parcel build typed arrays of Restaurant, for example when a list of branches is
		// unparcelled.
		public Restaurant[] newArray(int size) {
			return new Restaurant[size];
		}
	};

}
