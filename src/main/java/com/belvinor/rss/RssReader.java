package com.belvinor.rss;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 document with the platform's SAX parser.
 */
public class RssReader {

	public static RssFeed read(String xml) throws SAXException, IOException {
		RssHandler handler = new RssHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return handler.feed;
	}

	private static class RssHandler extends DefaultHandler {

		private final RssFeed feed = new RssFeed();
		private final StringBuilder text = new StringBuilder();
		private RssItem item;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
			if (qName.equals("item")) {
				item = new RssItem();
			} else if (item != null && attributes.getValue("url") != null && (qName.equals("media:thumbnail")
					|| (item.thumbnail.length() == 0 && (qName.equals("media:content") || qName.equals("enclosure"))))) {
				item.thumbnail = attributes.getValue("url");
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (item == null) {
				return;
			}
			String value = text.toString().trim();
			if (qName.equals("item")) {
				feed.getRssItems().add(item);
				item = null;
			} else if (qName.equals("title")) {
				item.title = value;
			} else if (qName.equals("link")) {
				item.link = value;
			} else if (qName.equals("description")) {
				item.description = value;
			} else if (qName.equals("content:encoded")) {
				item.content = value;
			} else if (qName.equals("pubDate")) {
				try {
					item.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(value);
				} catch (ParseException e) {
					item.pubDate = null;
				}
			}
			text.setLength(0);
		}
	}
}
