package com.belvinor.rss;

import java.util.Date;

/**
 * One &lt;item&gt; of a feed. Text fields are null when the item has no such element; the
 * thumbnail is "" when there is no picture.
 */
public class RssItem {

	String title;
	String link;
	String description;
	String content;
	Date pubDate;
	String thumbnail = "";

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	/** The content:encoded element. */
	public String getContent() {
		return content;
	}

	public Date getPubDate() {
		return pubDate;
	}

	/** URL of media:thumbnail, else of the first media:content or enclosure. */
	public String getThumbnail() {
		return thumbnail;
	}
}
