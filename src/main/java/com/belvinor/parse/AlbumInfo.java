/*
 * A plain holder filled by a parser: the setters store references as given. The version can be set
 * but not read here, and getAlbumList returns the stored list itself.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a version and the albums, one map per album. The list is null until set.
 */
public class AlbumInfo {

	private String version;
	private ArrayList<HashMap<String, String>> albumList;

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<HashMap<String, String>> getAlbumList() {
		return albumList;
	}

	public void setAlbumList(ArrayList<HashMap<String, String>> albumList) {
		this.albumList = albumList;
	}

}
