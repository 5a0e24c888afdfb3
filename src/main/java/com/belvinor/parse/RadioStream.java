/*
 * Carries the radio stream data between screens as a Parcelable. The eight strings go into the
 * Parcel and come back in one fixed order, and every field stays null until it is set. apiVersion
 * can be set and is parcelled but has no getter here, so it is only carried along. version is the
 * one version string a caller can read back.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The live radio stream of the app. Exactly one of streamUrl and playlistUrl is set by the
 * parser; a null streamUrl means the playlist still has to be read for the real address.
 */
public class RadioStream implements Parcelable {

	private String version;
	private String apiVersion;
	private String imageUrl;
	private String imageDate;
	private String songName;
	private String artistName;
	/**
	 * Null until setStreamUrl; callers decide between this and playlistUrl by testing it for null.
	 */
	private String streamUrl;
	private String playlistUrl;

	public RadioStream() {

	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getPlaylistUrl() {
		return playlistUrl;
	}

	public void setPlaylistUrl(String playlistUrl) {
		this.playlistUrl = playlistUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor. writeString accepts null, so an unset streamUrl
		// or playlistUrl comes back as null and the null test above still works after
		// unparcelling.
		dest.writeString(version);
		dest.writeString(apiVersion);
		dest.writeString(imageUrl);
		dest.writeString(imageDate);
		dest.writeString(songName);
		dest.writeString(artistName);
		dest.writeString(streamUrl);
		dest.writeString(playlistUrl);
	}

	/**
	 * Private: Android rebuilds a RadioStream only through CREATOR, which calls this.
	 */
	private RadioStream(Parcel in) {
		version = in.readString();
		apiVersion = in.readString();
		imageUrl = in.readString();
		imageDate = in.readString();
		songName = in.readString();
		artistName = in.readString();
		// Read in the written order, so the two address fields keep their own values, null
		// included.
		streamUrl = in.readString();
		playlistUrl = in.readString();
	}

	public static final Parcelable.Creator<RadioStream> CREATOR
			= new Parcelable.Creator<RadioStream>() {
		public RadioStream createFromParcel(Parcel in) {
			return new RadioStream(in);
		}

		// Lets Parcel build typed arrays of RadioStream.
		public RadioStream[] newArray(int size) {
			return new RadioStream[size];
		}
	};

}
