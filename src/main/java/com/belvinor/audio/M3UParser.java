/*
 * Turns an M3U playlist stream into a list of stream addresses, keeping every trimmed line that is
 * neither blank nor starts with '#'. The constructor wraps the stream once and getUrls reads it to
 * the end, so a second call on the same object finds no lines left and returns an empty list.
 */
package com.belvinor.audio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.belvinor.util.ALCUtils;

/**
 * Reads a .m3u playlist: every line that is neither empty nor a "#" comment (#EXTM3U, #EXTINF...)
 * is a stream URL.
 */
public class M3UParser implements PlaylistParser {

	private final BufferedReader reader;

	public M3UParser(InputStream inputStream) {
		// Bytes are decoded with the platform default charset.
		reader = new BufferedReader(new InputStreamReader(inputStream));
	}

	/**
	 * URLs in file order. A read error ends the list with what was read so far.
	 */
	public List<String> getUrls() {
		List<String> urls = new ArrayList<String>();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming first means an indented line such as "  #EXTINF" is still skipped, and
				// the stored URL carries no surrounding spaces.
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					urls.add(line);
				}
			}
		} catch (IOException e) {
			// The URLs added before the failing read are still returned.
			ALCUtils.debugLog("M3UParser", "Error while reading playlist: " + e);
		}
		return urls;
	}
}
