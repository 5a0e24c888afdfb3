package com.belvinor.parse;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns XML response strings into articles, categories and comments by walking pull-parser events.
 * Every tag name is matched with equalsIgnoreCase.
 */
public class WPArticlesParser {

	/**
	 * Returns null if any tag handling throws or the input is not well-formed XML. The articles
	 * root must open before any article closes, because the list is only created there.
	 */
	public static ArticlesInfo parseArticles(String mResponse, Context mContext) {

		// return article list
		ArticlesInfo mArticlesInfo = null;
		// declare article
		Article mArticle = null;
		// declare list of articles
		List<Article> mArticleList = null;

		// current event
		int event;
		// ini parser
		XmlPullParser parser = Xml.newPullParser();

		try {
			// init parser
			parser.setInput(new StringReader(mResponse));
			// get current event
			event = parser.getEventType();

			// Set when the articles root closes and checked at the top of the next pass, so
			// nothing after the root is read.
			boolean done = false;
			// while more event
			while (event != XmlPullParser.END_DOCUMENT) {

				// check done
				if (done)
					return mArticlesInfo;

				// current tag
				String tag;

				// get an event
				switch (event) {
				// the start of the document
				case XmlPullParser.START_DOCUMENT:

					break;

				// the start of a tag
				case XmlPullParser.START_TAG:

					try {
						// get tag
						tag = parser.getName();
						// check article
						if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ROOT)) {
							// A new article replaces the previous one, and fields always go to the
							// article that opened last.
							mArticle = new Article();
						}
						// check articles
						if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_MROOT)) {
							mArticlesInfo = new ArticlesInfo();
							mArticleList = new ArrayList<Article>();
						} else if (mArticle != null) {
							// check id
							if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_GUID)) {
								// nextText moves the parser to this element's END_TAG, so the
								// END_TAG case below never sees these leaf elements.
								mArticle.setGuid(parser.nextText().trim());
							}
							// check title
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_TITLE)) {
								mArticle.setTitle(parser.nextText().trim());
							}
							// check web link
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_WEB_LINK)) {
								mArticle.setWebLink(parser.nextText().trim());
							}
							// check description
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_DESC)) {
								mArticle.setSynopsis(parser.nextText().trim());
							}
							// check date
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_DATE)) {
								mArticle.setPubDate(parser.nextText().trim());
							}
							// check feature image
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_FEATURE_IMAGE)) {
								mArticle.setFeatureImageSmall(parser.nextText().trim());
							}
						}

						// Root fields are read only after the articles root has opened, but they
						// are also checked inside an article, so a child with one of these names
						// sets them too.
						if (mArticlesInfo != null) {
							// check max pages
							if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_MAX_PAGES)) {
								// The value is parsed untrimmed, so whitespace or an empty value
								// throws and the whole parse returns null.
								mArticlesInfo.setMaximumNoPages(Integer.parseInt(parser.nextText()));
							}
							// check error
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ERROR)) {
								mArticlesInfo.setError(parser.nextText().trim());
							}
							// check error message
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ERROR_MSSG)) {
								mArticlesInfo.setErrorMessage(parser.nextText().trim());
							}
							// check category id
							else if (tag.equalsIgnoreCase(WPParseUtils.XML_ACAT_ID)) {
								mArticlesInfo.setCategoryId(parser.nextText().trim());
							}
						}
					} catch (Exception e) {
						return null;
					}

					break;

				// the end of a tag
				case XmlPullParser.END_TAG:
					try {
						// get tag
						tag = parser.getName();

						// check article
						if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ROOT) && mArticle != null) {
							// An article is added when it closes, and the list must already exist
							// at that point.
							mArticleList.add(mArticle);
						}
						// check list of articles
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_MROOT)) {
							mArticlesInfo.setArticleList(mArticleList);
							done = true;
						}
					} catch (Exception e) {
						return null;
					}
				}
				// Events other than tag starts and ends, such as text, are stepped over.
				event = parser.next();
			}
			// This is reached when the document ends without the articles root closing; the result
			// may then be null or have no list set.
			return mArticlesInfo;
		} catch (Exception ignored) {

		}

		return null;
	}

	/**
	 * Fills the given article in place and returns it, stopping at the first closing article tag.
	 * On any exception it logs and returns null. With a null article, no opening tags are read.
	 */
	public static Article parseArticleDetails(String mResponse, Article mArticle) {

		// current event
		int event;

		// ini parser
		XmlPullParser parser = Xml.newPullParser();

		// list of gallery images
		List<Gallery> mGallaryImageList = null;
		// declare gallery image
		Gallery mGallaryImage = null;

		try {

			// init parser
			parser.setInput(new StringReader(mResponse));
			// get current event
			event = parser.getEventType();

			// done flag
			boolean done = false;

			// loop through
			while (event != XmlPullParser.END_DOCUMENT && !done) {

				// get an event
				switch (event) {
				// the start of the document
				case XmlPullParser.START_DOCUMENT:

					break;

				// the start of a tag
				case XmlPullParser.START_TAG:
					// get tag name
					String tag = parser.getName();
					if (mArticle != null) {
						// check description
						if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_DESC)) {
							mArticle.setDescription(parser.nextText().trim());
						}

						// check article feature image
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_FEATURE_IMAGE)) {
							mArticle.setFeatureImageBig(parser.nextText().trim());
						}
						// check gallery images
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_GALLARY_IMGS)) {
							// Opening the gallery element starts a new list; image, caption and
							// path are read only after that.
							mGallaryImageList = new ArrayList<Gallery>();
						}
						// check comments count
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_COMMENTS_COUNT)) {
							mArticle.setCommentCount(Integer.parseInt(parser.nextText()));
						}

						if (mGallaryImageList != null) {
							// check image
							if (tag.equalsIgnoreCase("image")) {
								mGallaryImage = new Gallery();
							}
							// check caption
							if (tag.equalsIgnoreCase("caption")) {
								// A caption or path that comes before any image has opened throws,
								// and the method then returns null.
								mGallaryImage.setDescription(parser.nextText().trim());
							}
							// check path
							else if (tag.equalsIgnoreCase("path")) {
								mGallaryImage.setDetailImageUrl(parser.nextText().trim());
							}
						}
					}
					break;

				// the end of a tag
				case XmlPullParser.END_TAG:
					// get tag name
					tag = parser.getName();

					// These gallery tags are matched by literal name; "galleryimages" has the same
					// text as XML_ARTICLE_GALLARY_IMGS.
					if (tag.equalsIgnoreCase("image")) {
						mGallaryImageList.add(mGallaryImage);
					} else if (tag.equalsIgnoreCase("galleryimages")) {
						mArticle.setGalleryImageList(mGallaryImageList);
					}

					// check article
					if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ROOT)) {
						// check images
						if (mGallaryImageList != null && mGallaryImageList.size() > 0) {
							// The flag is set only when at least one image was collected; an empty
							// gallery leaves it unchanged.
							mArticle.setGImagesAvailable(true);
						}
						done = true;
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e("PullFeedParser", e.getMessage(), e);
			mArticle = null;
		}

		return mArticle;
	}

	/**
	 * Returns the categories gathered so far even if parsing throws; it returns null only when the
	 * input fails before the first event. Each map stores values under the constant tag names as
	 * keys.
	 */
	public static ArrayList<HashMap<String, String>> parseArticleCategories(String mResponse) {

		// list of categories
		ArrayList<HashMap<String, String>> mCategoryList = null;

		// current event
		int event;
		// ini parser
		XmlPullParser parser = Xml.newPullParser();

		// declare category map
		HashMap<String, String> mCategoryMap = null;

		try {
			// init parser
			parser.setInput(new StringReader(mResponse));
			// get current event
			event = parser.getEventType();

			boolean done = false;
			// while more event
			while (event != XmlPullParser.END_DOCUMENT) {

				// check done
				if (done)
					return mCategoryList;

				// current tag
				String tag;

				// get an event
				switch (event) {
				// the start of the document
				case XmlPullParser.START_DOCUMENT:
					// ini category list
					mCategoryList = new ArrayList<HashMap<String, String>>();
					break;

				// the start of a tag
				case XmlPullParser.START_TAG:

					// get tag
					tag = parser.getName();
					// check category
					if (tag.equalsIgnoreCase(WPParseUtils.XML_CAT_ROOT)) {
						// Keys use the constants' own casing, so an input tag "CATEGORYID" is
						// stored under "categoryID".
						mCategoryMap = new HashMap<String, String>();
					} else if (mCategoryMap != null) {
						// check id
						if (tag.equalsIgnoreCase(WPParseUtils.XML_CAT_ID)) {
							mCategoryMap.put(WPParseUtils.XML_CAT_ID, parser.nextText().trim());
						}
						// check name
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_CAT_NAME)) {
							mCategoryMap.put(WPParseUtils.XML_CAT_NAME, parser.nextText().trim());
						}
						// check description
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_CAT_DESC)) {
							mCategoryMap.put(WPParseUtils.XML_CAT_DESC, parser.nextText().trim());
						}

					}
					break;

				// the end of a tag
				case XmlPullParser.END_TAG:
					// get tag
					tag = parser.getName();
					// check category tag
					if (tag.equalsIgnoreCase(WPParseUtils.XML_CAT_ROOT) && mCategoryMap != null) {
						// add category to list
						mCategoryList.add(mCategoryMap);
					}
					// check categories
					else if (tag.equalsIgnoreCase(WPParseUtils.XML_CATS_ROOT)) {
						// Reading stops when the categories root closes.
						done = true;
					}
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			Log.e("PullFeedParser", e.getMessage(), e);
		}

		return mCategoryList;
	}

	/**
	 * On an exception it returns the partial CommentInfo marked invalid instead of null. It
	 * returns null only if the input fails before the first event.
	 */
	public static CommentInfo parseArticleComments(String mResponse) {
		// comment info to return
		CommentInfo mCommentInfo = null;
		// comment object
		Comment mComment = null;
		// comment list
		ArrayList<Comment> mCommentsList = null;

		// current event
		int event;
		// ini parser
		XmlPullParser parser = Xml.newPullParser();

		try {
			// init parser
			parser.setInput(new StringReader(mResponse));
			// get current event
			event = parser.getEventType();

			boolean done = false;
			// while more event
			while (event != XmlPullParser.END_DOCUMENT) {

				// check done
				if (done)
					return mCommentInfo;

				// current tag
				String tag;

				// get an event
				switch (event) {
				// the start of the document
				case XmlPullParser.START_DOCUMENT:
					// Created at the document start, so the info object and the list always exist
					// once events begin.
					mCommentInfo = new CommentInfo();
					mCommentsList = new ArrayList<Comment>();

					break;

				// the start of a tag
				case XmlPullParser.START_TAG:

					// get tag
					tag = parser.getName();
					// check comment
					if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_ROOT)) {
						mComment = new Comment();
					} else if (mComment != null) {
						// check comment id
						if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_ID)) {
							mComment.setCommentID(parser.nextText().trim());
						}
						// check comment author
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_AUTHOR)) {
							mComment.setCommentAuthor(parser.nextText().trim());
						}
						// check comment date
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_DATE)) {
							mComment.setCommentDate(parser.nextText().trim());
						}
						// check comment count
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_COUNT)) {
							mComment.setCommentCount(parser.nextText().trim());
						}
						// check comment content
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_BODY)) {
							mComment.setCommentContent(parser.nextText().trim());
						}
					}

					// This is always true after the document start, so root fields are read
					// anywhere, including inside a comment.
					if (mCommentInfo != null) {
						// check max pages of comments
						if (tag.equalsIgnoreCase("max_num_comment_pages")) {
							// The value is parsed untrimmed, so whitespace or an empty value
							// throws and ends in an invalid result.
							mCommentInfo.setMaxNumCommentPages(Integer.parseInt(parser.nextText()));
						}
						// check error
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ERROR)) {
							mCommentInfo.setError(parser.nextText().trim());
						}
						// check error message
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ERROR_MSSG)) {
							mCommentInfo.setErrorMessage(parser.nextText().trim());
						}
					}

					break;

				// the end of a tag
				case XmlPullParser.END_TAG:
					// get tag
					tag = parser.getName();

					// check comment
					if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENT_ROOT) && mComment != null) {
						mCommentsList.add(mComment);
					}
					// check list of comments
					else if (tag.equalsIgnoreCase(WPParseUtils.XML_COMMENTS_ROOT)) {
						done = true;
						// The list is attached only when the comments root closes; otherwise the
						// returned info has no list set.
						mCommentInfo.setCommentsList(mCommentsList);
					}
				}
				event = parser.next();
			}
			return mCommentInfo;
		} catch (Exception ignored) {
		}

		// parsing failed
		if (mCommentInfo != null) {
			mCommentInfo.setValidParse(false);
		}

		return mCommentInfo;
	}

	/**
	 * Returns the error and error message values keyed by the constant names, or an empty map if
	 * neither appears. It returns null on failure.
	 */
	public static HashMap<String, String> parseArticleAddComments(String mResponse) {
		// hash map for comment reply result
		HashMap<String, String> mAddComment = null;

		// current event
		int event;
		// ini parser
		XmlPullParser parser = Xml.newPullParser();

		try {
			// init parser
			parser.setInput(new StringReader(mResponse));
			// get current event
			event = parser.getEventType();

			boolean done = false;
			// while more event
			while (event != XmlPullParser.END_DOCUMENT) {

				// check done
				if (done)
					return mAddComment;

				// current tag
				String tag;

				// get an event
				switch (event) {
				// the start of the document
				case XmlPullParser.START_DOCUMENT:

					mAddComment = new HashMap<String, String>();

					break;

				// the start of a tag
				case XmlPullParser.START_TAG:

					try {
						// get tag
						tag = parser.getName();
						// check error
						if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ERROR)) {
							mAddComment.put(WPParseUtils.XML_ARTICLE_ERROR, parser.nextText().trim());
						}
						// check error message
						else if (tag.equalsIgnoreCase(WPParseUtils.XML_ARTICLE_ERROR_MSSG)) {
							mAddComment.put(WPParseUtils.XML_ARTICLE_ERROR_MSSG, parser.nextText().trim());
						}
					} catch (Exception e) {
						return null;
					}

					break;

				// the end of a tag
				case XmlPullParser.END_TAG:
					try {
						// get tag
						tag = parser.getName();
						// check errors
						if (tag.equalsIgnoreCase("errors")) {
							// Reading stops when the "errors" element closes.
							done = true;
						}
					} catch (Exception e) {
						return null;
					}
				}
				event = parser.next();
			}
			return mAddComment;
		} catch (Exception ignored) {

		}

		return null;
	}

}
