/*
 * Feeds the PLS and M3U parsers small in-memory playlists and checks that each returns exactly the
 * stream URLs, in file order.
 */
package com.belvinor.audio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class PlaylistParserTest {

	@Test
	public void plsGivesItsFileEntriesInOrder() {
		// Title, Length, count and version lines are mixed in with CRLF endings, and only the
		// FileN values may come out.
		String pls = "[playlist]\r\nNumberOfEntries=2\r\nFile1=http://127.0.0.1:8000/live\r\nTitle1=Live\r\nLength1=-1\r\n"
				+ "File2=http://127.0.0.1:8000/backup\r\nVersion=2\r\n";
		assertEquals(Arrays.asList("http://127.0.0.1:8000/live", "http://127.0.0.1:8000/backup"),
				new PLSParser(new ByteArrayInputStream(pls.getBytes())).getUrls());
	}

	@Test
	public void m3uGivesItsLinesThatAreNotComments() {
		// The #EXTM3U header, the #EXTINF lines and the blank line must all be dropped.
		String m3u = "#EXTM3U\n#EXTINF:-1,Live\nhttp://127.0.0.1:8000/live\n\n#EXTINF:-1,Backup\nhttp://127.0.0.1:8000/backup\n";
		assertEquals(Arrays.asList("http://127.0.0.1:8000/live", "http://127.0.0.1:8000/backup"),
				new M3UParser(new ByteArrayInputStream(m3u.getBytes())).getUrls());
	}
}
