/*
 * Parses an inline RSS 2.0 feed with RssReader and checks each item's fields, including
 * content:encoded and media:thumbnail elements. A truncated feed must surface as a parse error.
 */
package com.belvinor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {

	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
			+ " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title><link>http://127.0.0.1/</link>"
			+ "<item><title>First</title><link>http://127.0.0.1/1</link><description><![CDATA[<p>One</p>]]></description>"
			+ "<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\"/>"
			+ "<media:thumbnail url=\"http://127.0.0.1/1.jpg\"/></item>"
			+ "<item><title>Second</title><link>http://127.0.0.1/2</link><content:encoded>Two</content:encoded>"
			+ "<pubDate>not a date</pubDate></item>"
			+ "</channel></rss>";

	@Test
	public void feedGivesItsItems() throws Exception {
		// Items come back in document order.
		ArrayList<RssItem> items = RssReader.read(FEED).getRssItems();
		assertEquals(2, items.size());
		RssItem first = items.get(0);
		assertEquals("First", first.getTitle());
		assertEquals("http://127.0.0.1/1", first.getLink());
		// CDATA content is returned as its raw markup text.
		assertEquals("<p>One</p>", first.getDescription());
		// The first item's pubDate, read as GMT, in epoch milliseconds.
		assertEquals(1055217600000L, first.getPubDate().getTime());
		assertEquals("http://127.0.0.1/1.jpg", first.getThumbnail());
		RssItem second = items.get(1);
		assertEquals("Second", second.getTitle());
		// The second item has content:encoded instead of a description, and an unparsable pubDate,
		// which ends up null rather than failing the read.
		assertNull(second.getDescription());
		assertEquals("Two", second.getContent());
		assertNull(second.getPubDate());
		// A missing thumbnail gives an empty string, unlike the null description and date.
		assertEquals("", second.getThumbnail());
	}

	@Test(expected = SAXException.class)
	public void brokenFeedIsASaxError() throws Exception {
		// The cut-off document makes read throw SAXException.
		RssReader.read("<rss><channel><item><title>cut off");
	}
}
