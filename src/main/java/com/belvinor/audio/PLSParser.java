/*
 * Pulls the stream addresses out of a PLS playlist: on every line whose key starts with "file" in
 * any case, the value after the first '=' is kept. Like the M3U reader, it reads its stream to the
 * end in one getUrls call, so a later call returns an empty list.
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
 * Reads a .pls playlist: the stream URLs are the values of its "FileN=" lines.
 */
public class PLSParser implements PlaylistParser {

	private final BufferedReader reader;

	public PLSParser(InputStream inputStream) {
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
				line = line.trim();
				// Lower-casing lets "File1=" and "FILE1=" both match, and indexOf('=') > 0
				// requires at least one character before the sign.
				if (line.toLowerCase().startsWith("file") && line.indexOf('=') > 0) {
					// The split is at the first '=' only, so "File1= abc=1" gives "abc=1", with
					// later '=' signs kept in the value.
					urls.add(line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} catch (IOException e) {
			ALCUtils.debugLog("PLSParser", "Error while reading playlist: " + e);
		}
		return urls;
	}
}
