/*
 * Holder for a parsed events reply. The version can be set but not read, and getEventsList returns
 * the stored list itself.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * Holds a version and the events. The list is null until set.
 */
public class EventInfo {

	private String version;
	private ArrayList<Event> eventsList;

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<Event> getEventsList() {
		return eventsList;
	}

	public void setEventsList(ArrayList<Event> eventsList) {
		this.eventsList = eventsList;
	}

}
