/*
 * Holds one branch row plus the StampInfo attached to it later. The parser passes the stamp card
 * flag as text, and the setter turns it into a boolean on the way in.
 */
package com.belvinor.parse;

/**
 * One stamp card branch. The stamp info is null until the stamp card request for this branch
 * has been answered.
 */
public class Branch {

	private String branchID;
	private String branchName;
	private boolean isUsingStampCard;
	private StampInfo stampInfo;

	public String getBranchID() {
		return branchID;
	}

	public void setBranchID(String branchID) {
		this.branchID = branchID;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public boolean getIsUsingStampCard() {
		return isUsingStampCard;
	}

	// The server sends the flag as text, "1" or "true".
	public void setIsUsingStampCard(String isUsingStampCard) {
		// Example: "1", "true" and "TRUE" give true; "0", "yes" or "" give false. The argument
		// must not be null.
		this.isUsingStampCard = isUsingStampCard.equals("1") || isUsingStampCard.equalsIgnoreCase("true");
	}

	public StampInfo getStampInfo() {
		return stampInfo;
	}

	public void setStampInfo(StampInfo stampInfo) {
		this.stampInfo = stampInfo;
	}

}
