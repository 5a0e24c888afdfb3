/*
 * Describes one page of a photo album: the album name and id, paging numbers, a total image count
 * and the list of images. Every value is stored exactly as its setter receives it. Nothing here
 * ties the size of imageList to photoPerPage, or totalPageCount to totalImageCount, so any such
 * consistency must come from whoever fills the object.
 */
package com.belvinor.parse;

import java.util.List;

public class GalleryInfo {
	private String version;
	private String album_name;
	private String album_id;
	/**
	 * The ints default to 0 until set, and no range is checked, so a currentPage beyond
	 * totalPageCount is accepted.
	 */
	private int currentPage;
	private int totalPageCount;
	private int photoPerPage;
	private int totalImageCount;
	private List<Gallery> imageList;

	// *******************************************************************************************************//
	// getter and setter
	// *******************************************************************************************************//

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAlbumName() {
		return album_name;
	}

	public void setAlbumName(String name) {
		this.album_name = name;
	}

	public String getAlbumID() {
		return album_id;
	}

	public void setAlbumID(String albumID) {
		this.album_id = albumID;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public int getPhotoPerPage() {
		return photoPerPage;
	}

	public void setPhotoPerPage(int photoPerPage) {
		this.photoPerPage = photoPerPage;
	}

	public int getTotalImageCount() {
		return totalImageCount;
	}

	public void setTotalImageCount(int totalImageCount) {
		this.totalImageCount = totalImageCount;
	}

	/**
	 * The stored list is returned by reference and is null until setImageList is called.
	 */
	public List<Gallery> getImageList() {
		return imageList;
	}

	public void setImageList(List<Gallery> imageList) {
		this.imageList = imageList;
	}

}
