/*
 * Contract for playlist parsers: getUrls returns the stream URLs found.
 */
package com.belvinor.audio;

import java.util.List;

public interface PlaylistParser {
	public List<String> getUrls();
}
