package com.belvinor.rss;

import java.util.ArrayList;

/**
 * The items of an RSS 2.0 feed, in feed order.
 */
public class RssFeed {

	private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}
}
