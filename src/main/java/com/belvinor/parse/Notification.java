/*
 * Holder filled by a parser. The version has no getter, and getNotificationList returns the same
 * list object the setter stored, so a change made through either reference shows through both.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The push message history: a version and one map per message. The list is null until set.
 */
public class Notification {

	private String version;
	private ArrayList<HashMap<String, String>> notificationList;

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<HashMap<String, String>> getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(ArrayList<HashMap<String, String>> notificationList) {
		this.notificationList = notificationList;
	}

}
