package com.belvinor.audio.mostek;

import com.belvinor.parse.TrackInfo;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;

public class Metadata {
	/**
	 * Returns null for a null or empty title. Splits at the first "-": "Artist - Song" gives
	 * "Artist" and "Song". A title without "-" sets neither field.
	 */
	public static TrackInfo getTrackInfo(IcyMetadata newMetadata) {
		TrackInfo trackInfo = null;
		if (newMetadata.radioTitle != null && 
				newMetadata.radioTitle.length() > 0) {
			trackInfo = new TrackInfo();
			
			if (newMetadata.radioTitle.contains("-")) {
				trackInfo.setArtistName(newMetadata.radioTitle.substring(
						0, newMetadata.radioTitle.indexOf("-")).trim());
			}
			if (newMetadata.radioTitle.contains("-")) {
				trackInfo.setSongName(newMetadata.radioTitle.substring(
						newMetadata.radioTitle.indexOf("-") + 1).trim());
			}
		}
		return trackInfo;
	}
}
