/*
 * Holds a version string, a list of branches, a second list of branches that use stamps, and a
 * count of branches using a stamp card. The count comes from its own setter and is never derived
 * from either list, so the count and the lists can disagree.
 */
package com.belvinor.parse;

import java.util.ArrayList;

public class BranchInfo {
	private String version;
	private ArrayList<Branch> mBranchList;
	private ArrayList<Branch> mStampsUsingBranchList;
	private int branchUsingStampCardCount;

	// *******************************************************************************************************//
	// getter and setter
	// *******************************************************************************************************//

	// version number
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	// Branch info list
	public ArrayList<Branch> getBranchList() {
		// The stored list itself is returned, so changes the caller makes to it show up in this
		// object; it is null until setBranchList is called.
		return mBranchList;
	}

	public void setBranchList(ArrayList<Branch> mBranchList) {
		this.mBranchList = mBranchList;
	}

	public ArrayList<Branch> getStampsUsingBranchList() {
		return mStampsUsingBranchList;
	}

	public void setStampsUsingBranchList(
			ArrayList<Branch> mStampsUsingBranchList) {
		this.mStampsUsingBranchList = mStampsUsingBranchList;
	}

	// Number of branch using Stamp card
	public int getBranchUsingStampCardCount() {
		// This returns the value stored by the setter, 0 if it was never set, and not the size of
		// getStampsUsingBranchList.
		return branchUsingStampCardCount;
	}

	public void setBranchUsingStampCardCount(int branchUsingStampCardCount) {
		this.branchUsingStampCardCount = branchUsingStampCardCount;
	}

}
