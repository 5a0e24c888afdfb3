package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The track now playing on the radio, taken from the stream metadata.
 */
public class TrackInfo implements Parcelable {

	private String artistName;
	private String songName;
	private String albumArtUrl;

	public TrackInfo() {

	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getAlbumArtUrl() {
		return albumArtUrl;
	}

	public void setAlbumArtUrl(String albumArtUrl) {
		this.albumArtUrl = albumArtUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(artistName);
		dest.writeString(songName);
		dest.writeString(albumArtUrl);
	}

	private TrackInfo(Parcel in) {
		artistName = in.readString();
		songName = in.readString();
		albumArtUrl = in.readString();
	}

	public static final Parcelable.Creator<TrackInfo> CREATOR
			= new Parcelable.Creator<TrackInfo>() {
		public TrackInfo createFromParcel(Parcel in) {
			return new TrackInfo(in);
		}

		public TrackInfo[] newArray(int size) {
			return new TrackInfo[size];
		}
	};

}
