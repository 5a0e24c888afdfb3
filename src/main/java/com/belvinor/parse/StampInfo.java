/*
 * A flat record for a stamp card: restaurant, branch, device and card ids, a card type, an offer,
 * an expiry date and a collected-stamp count. It also holds error text, a version, a server time
 * and two flags. Each field has a plain getter and setter with no checks, so any combination of
 * values can be stored. In particular, success and error are independent, and a record may hold
 * both an error text and success set to true.
 */
package com.belvinor.parse;

public class StampInfo {
	private String restaurantId;
	private String branchId;
	private String userDeviceId;
	private String stampCardID;
	/**
	 * The card type is stored as any int, with no range check, and defaults to 0.
	 */
	private int stampCardType;
	private String stampCardOffer;
	private String stampExpiryDate;
	/**
	 * The collected count is not bounded or compared with anything in this class, so negative
	 * values are accepted.
	 */
	private int stampCollected;
	private String error;
	private String version;
	/**
	 * The server time is kept as raw text, and no parsing happens here.
	 */
	private String serverTime;
	private boolean success;
	/**
	 * The explicit false matches Java's default for a boolean field, so getIsValidForOffer returns
	 * false until setIsValidForOffer(true) is called.
	 */
	private boolean isValidForOffer = false;

	// *******************************************************************************************************//
	// getter and setter
	// *******************************************************************************************************//
	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getUserDeviceId() {
		return userDeviceId;
	}

	public void setUserDeviceId(String userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	public String getStampCardID() {
		return stampCardID;
	}

	public void setStampCardID(String stampCardID) {
		this.stampCardID = stampCardID;
	}

	public int getStampCardType() {
		return stampCardType;
	}

	public void setStampCardType(int stampCardType) {
		this.stampCardType = stampCardType;
	}

	public String getStampCardOffer() {
		return stampCardOffer;
	}

	public void setStampCardOffer(String stampCardOffer) {
		this.stampCardOffer = stampCardOffer;
	}

	public String getStampExpiryDate() {
		return stampExpiryDate;
	}

	public void setStampExpiryDate(String stampExpiryDate) {
		this.stampExpiryDate = stampExpiryDate;
	}

	public int getStampCollected() {
		return stampCollected;
	}

	public void setStampCollected(int stampCollected) {
		this.stampCollected = stampCollected;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getIsValidForOffer() {
		return isValidForOffer;
	}

	public void setIsValidForOffer(boolean isValidForOffer) {
		this.isValidForOffer = isValidForOffer;
	}

	public boolean getSuccess() {
		// This returns false until setSuccess is called, whatever the error field holds.
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
