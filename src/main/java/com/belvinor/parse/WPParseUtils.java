/*
 * Constants for the XML element names that WPArticlesParser matches with equalsIgnoreCase, plus
 * two parse-type codes and some app settings. Changing a name changes which element a parser
 * reads. The category and error names are also used as keys in the maps the parsers return, so
 * callers read those values back through the same constants.
 */
package com.belvinor.parse;

public class WPParseUtils {

	public static final int PARSE_TYPE_ARTICLE = 1;
	public static final int PARSE_TYPE_ARTICLE_DETAIL = 2;

	// built-in ad mob publisher id
	static final public String AD_MOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

	/**
	 * This is a path expression, not a single element name, so it cannot match a tag under the
	 * parsers' equalsIgnoreCase checks; they match "galleryimages" and "image" separately.
	 */
	public static final String XML_GALLERY_IMAGES_ROOT = "//galleryimages/image";

	// xml elements
	public static final String XML_ACCT_ROOT = "account";
	public static final String XML_ACCT_STATE = "accountState";
	public static final String XML_ACCT_ERR_MSSG = "errMSG";
	public static final String XML_ACCT_ID = "id";
	public static final String XML_ACCT_SITE = "accountSite";
	public static final String XML_ACCT_EMAIL = "accountEmail";

	/**
	 * When parseArticleCategories sees this end tag, it returns the categories it has gathered.
	 */
	public static final String XML_CATS_ROOT = "categories";
	public static final String XML_CAT_ROOT = "category";
	/**
	 * The three category names also serve as keys in each category map.
	 */
	public static final String XML_CAT_ID = "categoryID";
	public static final String XML_CAT_NAME = "categoryName";
	public static final String XML_CAT_DESC = "categoryDescription";
	public static final String XML_CAT_PARENT = "categoryParent";
	public static final String XML_CAT_SELECTED = "categorySelected";

	// articles elements
	public static final String XML_ARTICLE_MROOT = "articles";
	/**
	 * Each start tag begins a new Article in parseArticles; in parseArticleDetails, this end tag
	 * stops parsing.
	 */
	public static final String XML_ARTICLE_ROOT = "article";
	public static final String XML_ARTICLE_GUID = "guid";
	public static final String XML_ARTICLE_TITLE = "title";
	public static final String XML_ARTICLE_DATE = "pubDate";
	/**
	 * A list parse stores this text as the synopsis, while a detail parse stores it as the full
	 * description.
	 */
	public static final String XML_ARTICLE_DESC = "description";
	public static final String XML_ARTICLE_BIG_IMG = "bigImage";

	/**
	 * Stored as the small image in a list parse and as the big image in a detail parse.
	 */
	public static final String XML_ARTICLE_FEATURE_IMAGE = "featureImage";
	public static final String XML_ARTICLE_WEB_LINK = "webLink";

	public static final String XML_ARTICLE_GALLARY_IMGS = "galleryimages";

	// account
	static final public String XML_BGCOLOR = "bgColor";
	static final public String XML_BODY_COLOR = "bodyFontColor";
	static final public String XML_TITLE_FONT = "titleFont";
	static final public String XML_TITLE_COLOR = "titleFontColor";
	static final public String XML_HEADER_ICON = "headerLogoIcon";
	static final public String XML_HEADER_ICON_2X = "headerLogoIcon_2x";
	static final public String XML_THEME_ROOT = "theme";
	static public final String XML_TAB_ROOT = "tab";
	static public final String XML_TAB_TITLE = "title";
	static public final String XML_TAB_TYPE = "type";
	static public final String XML_TAB_ORDER = "order";
	static public final String XML_TAB_IMAGE_URL = "imageURL";
	static public final String XML_TAB_IMAGE_2X_URL = "imageURL_2x";
	static public final String XML_TAB_IMAGE_UPDATED_DATE = "imgUpdatedDate";
	static public final String XML_THEME_VERSION = "version";
	static public final String XML_HEADER_BGCOLOR = "headerBGColor";
	static public final String XML_LINKS_ROOT = "links";

	static public final String XML_TABS_ROOT = "tabs";
	static public final String XML_ITEMS_ROOT = "items";
	static public final String XML_ITEM_ROOT = "item";
	static public final String XML_LINK_TARGET = "target";
	static public final String XML_GA_ID = "googleAnalyticsID";
	static public final String XML_ADDMOB_ID = "adMobID";
	static public final String XML_USE_ADDMOB = "useAdMob";

	static public final String XML_USING_FAVORITE_TAB = "UsingFavoritesTab";
	static public final String XML_USING_LATEST_TAB = "UsingLatestTab";
	static public final String XML_USING_CAT_TAB = "UsingCategoriesTab";
	static public final String XML_USING_SEARCH_TAB = "UsingSearchTab";
	static public final String XML_USING_LINKS_TAB = "UsingLinksTab";

	public static final String XML_ACAT_ID = "cid";
	/**
	 * Its text goes to Integer.parseInt untrimmed, so " 3" throws and parseArticles returns null.
	 */
	public static final String XML_ARTICLE_MAX_PAGES = "max_num_pages";

	/**
	 * Used by the article, comment and add-comment parsers; the add-comment parser also uses it as
	 * a map key.
	 */
	public static final String XML_ARTICLE_ERROR = "error";
	public static final String XML_ARTICLE_ERROR_MSSG = "errorMessage";

	/**
	 * Same string as XML_COMMENT_COUNT; a detail parse reads it as an int, while a comments parse
	 * stores it per comment as text.
	 */
	public static final String XML_ARTICLE_COMMENTS_COUNT = "commentCount";
	public static final String XML_COMMENTS_ROOT = "comments";
	public static final String XML_COMMENT_ROOT = "comment";
	public static final String XML_COMMENT_ID = "commentID";
	public static final String XML_COMMENT_AUTHOR = "commentAuthor";
	public static final String XML_COMMENT_DATE = "commentDate";
	public static final String XML_COMMENT_COUNT = "commentCount";
	public static final String XML_COMMENT_BODY = "commentContent";

}
