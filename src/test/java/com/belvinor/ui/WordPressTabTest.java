/*
 * Drives the blog tab (Blog under More) against the stub site: article paging, categories from the
 * slide menu, search, article detail with share and gallery, and comments with paging, refresh and
 * adding. It also checks WPArticlesParser directly on hand-written XML. The lists carry header and
 * footer views, so their data is read from the adapter wrapped by HeaderViewListAdapter, and entry
 * 0 of the articles adapter is the search row, which titles drops. Failures are made by overriding
 * a stub path with StubServer.setReply, reset in finally, or by taking the phone off line through
 * the shadow ConnectivityManager. The network is kept in a static field so it can be restored.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.Comment;
import com.belvinor.parse.CommentInfo;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.ui.adapter.CommentsAdapter;
import com.belvinor.util.ALCUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Wordpress tab ("Blog" under More) of the sample restaurant, from the start, against the stub site. */
@RunWith(RobolectricTestRunner.class)
public class WordPressTabTest {

	/** What a WordPress site in maintenance answers: no XML. */
	private static final String DOWN = "Briefly unavailable for scheduled maintenance. Check back in a minute.";

	@BeforeClass
	public static void server() throws Exception {
		// The base URL returned here is not kept. Later calls to start() in this class are
		// expected to give the same URL.
		StubServerSetting.start();
	}

	@Test
	public void latestPagesAndTheSlideMenuSwitchesCategory() throws Exception {
		Host host = blog();
		// The first page holds two articles, "Show more" appends the next two, and Recipes in the
		// slide menu narrows the list to its two.
		assertEquals(Arrays.asList("Crab Cakes at Home", "The Terrace Is Open"), articles(host));
		host.steps("click:Show more");
		assertEquals(Arrays.asList("Crab Cakes at Home", "The Terrace Is Open", "Lemon Tart Secrets", "Meet Our New Chef"),
				articles(host));
		host.steps("click:#btn_right;click:Recipes");
		assertEquals(Arrays.asList("Crab Cakes at Home", "Lemon Tart Secrets"), articles(host));
	}

	@Test
	public void anEmptyCategoryShowsTheNoArticlesText() throws Exception {
		Host host = blog().steps("click:#btn_right;click:Wine Club");
		assertEquals(Arrays.asList(), articles(host));
		// An empty category lists nothing and shows the empty_id view.
		assertEquals(View.VISIBLE, ((WPArticlesListFragment) fragment(host)).getView().findViewById(ALCUtils.getResourceId("id", "empty_id")).getVisibility());
	}

	@Test
	public void aFailedPullEndsAndKeepsThePaging() throws Exception {
		Host host = blog();
		// The API answers a page that is not its JSON.
		StubServer.setReply("v2/1", DOWN);
		try {
			// The first pull brings the list back to its top (above its search row), the second refreshes.
			host.steps("pull;pull");
		} finally {
			StubServer.setReply("v2/1", null);
		}
		// After the failed pulls the paging still works, and a later good pull goes back to page 1
		// with its two articles.
		host.steps("click:Show more");
		assertEquals(Arrays.asList("Crab Cakes at Home", "The Terrace Is Open", "Lemon Tart Secrets", "Meet Our New Chef"), articles(host));
		host.steps("pull;pull");
		assertEquals(Arrays.asList("Crab Cakes at Home", "The Terrace Is Open"), articles(host));
	}

	@Test
	public void aFailedPageOffersShowMoreAgainAndAWpErrorOnLatestEnds() throws Exception {
		Host host = blog();
		try {
			// The first page request gets no XML, so "Show more" must be offered again. The second
			// gets XML carrying an error message.
			StubServer.setReply("wp/1", DOWN);
			host.steps("click:Show more");
			StubServer.setReply("wp/1", "<articles><max_num_pages>0</max_num_pages><error>0</error><errorMessage>Database error</errorMessage></articles>");
			host.steps("click:Show more");
		} finally {
			StubServer.setReply("wp/1", null);
		}
		// The error sent the list back to Latest, page 1, which failed as well.
		assertEquals("Database error", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), articles(host));
	}

	@Test
	public void articleDetailFillsTheTemplateAndShares() throws Exception {
		Host host = blog().steps("click:Crab Cakes at Home");
		// page reads the file the web view was loaded with, which is the article template filled
		// with title, body, and comment and gallery counts.
		String page = page(((WPArticleDetailFragment) fragment(host)).getWebView());
		assertTrue(page.contains("Crab Cakes at Home") && page.contains("The full story of post 201"));
		assertTrue(page.contains(">Comments (2)</a>") && page.contains(">Gallery (2)</a>"));

		host.steps("click:#btn_right_small;click:#btn_share");
		// step (not steps) is used for the share choice, and the next started activity is a
		// chooser whose EXTRA_INTENT is the email.
		host.step("click:Share via Email");
		Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" app - Crab Cakes at Home "));
		// The attachment is a picture of the article, named from its guid, 201.
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("article201_wp_201.png"));
		host.steps("click:#btn_share");
		host.step("click:Share via SMS");
		// The SMS links to the site's mobile page, anchored by the article guid.
		assertEquals("Check out this article !!\n" + StubServerSetting.start() + "site/1/mobile.html#201",
				shadowOf(app()).getNextStartedActivity().getStringExtra("sms_body"));
		host.steps("click:#btn_share");
		host.step("click:Share on Twitter");
		// The title is form-encoded into the text parameter, so spaces become "+".
		assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("launch_url").contains("text=Crab+Cakes+at+Home"));
	}

	@Test
	public void galleryLinkOpensTheArticleImages() throws Exception {
		Host host = blog().steps("click:Crab Cakes at Home");
		host.step("link:inapp://gallery");
		Intent gallery = shadowOf(app()).peekNextStartedActivity();
		assertEquals(ImagePagedActivity.class.getName(), gallery.getComponent().getClassName());
		// The intent carries the image count, while the images themselves are kept in
		// GlobalVariables.
		assertEquals(2, gallery.getIntExtra("gallery_extra", 0));
		assertEquals("Photo two of post 201", GlobalVariables.getInstance().getArticleImageList().get(1).getDescription());
		// Settling lets the peeked intent actually start the gallery.
		host.settle();
		assertTrue(host.top() instanceof ImagePagedActivity);
	}

	@Test
	public void searchPagesAndOpensAResult() throws Exception {
		// Searching "the" finds two articles on its first page and a third after "Show more".
		Host host = blog().steps("click:#dummyView;type:#article_search=the;enter:#article_search");
		ListView results = (ListView) host.top().findViewById(android.R.id.list);
		assertEquals(Arrays.asList("The Terrace Is Open", "Lemon Tart Secrets"), titles(results));
		host.steps("click:Show more");
		assertEquals(Arrays.asList("The Terrace Is Open", "Lemon Tart Secrets", "Meet Our New Chef"), titles(results));
		// A space in the query is sent URL-encoded.
		host.steps("type:#article_search=lemon tart;enter:#article_search");
		assertEquals(Arrays.asList("Lemon Tart Secrets"), titles(results));
		host.steps("click:Lemon Tart Secrets");
		assertTrue(host.top() instanceof WPArticleSearchDetailActivity);
		// The found article is loaded into detail_webview, which is a different screen from the
		// tab's detail fragment.
		assertTrue(page(host.top().findViewById(ALCUtils.getResourceId("id", "detail_webview"))).contains("The full story of post 203"));
		// A web link in the found article opens in the web page screen.
		host.steps("link:https://www.example.com/lemons");
		assertTrue(host.top() instanceof DetailsWebViewActivity);
	}

	@Test
	public void aFailedSearchPageOffersShowMoreAgain() throws Exception {
		Host host = blog().steps("click:#dummyView;type:#article_search=the;enter:#article_search");
		// Off line, "Show more" fails. Back on line, it must be offered again and append the
		// missing page.
		online(false);
		host.steps("click:Show more");
		online(true);
		host.steps("click:Show more");
		assertEquals(Arrays.asList("The Terrace Is Open", "Lemon Tart Secrets", "Meet Our New Chef"),
				titles((ListView) host.top().findViewById(android.R.id.list)));
	}

	@Test
	public void commentsListRefreshAndDetail() throws Exception {
		Host host = blog().steps("click:The Terrace Is Open;link:inapp://comments");
		assertTrue(host.top() instanceof WPCommentsActivity);
		assertEquals(Arrays.asList("Lina", "Owen"), authors(host));
		// A comment posted straight to the site appears at the end of the list only after a pull.
		postComment("202", "Kim", "Booked for Friday.");
		host.steps("pull");
		assertEquals(Arrays.asList("Lina", "Owen", "Kim"), authors(host));
		host.steps("click:Owen");
		assertEquals("Is the terrace dog friendly?", text(host, "comment_detail_body"));
		// btn_right_big on the comment detail returns to the comments list.
		host.steps("click:#btn_right_big");
		assertTrue(host.top() instanceof WPCommentsActivity);
	}

	@Test
	public void anUnreadableFirstCommentsPageStillLetsACommentBeAdded() throws Exception {
		Host host = blog().steps("click:Crab Cakes at Home");
		StubServer.setReply("wp/1", DOWN);
		try {
			// The first comments page is unreadable, yet btn_right_small must still open the
			// add-comment form.
			host.steps("link:inapp://comments;click:#btn_right_small");
		} finally {
			StubServer.setReply("wp/1", null);
		}
		assertTrue(host.top() instanceof WPAddCommentActivity);
	}

	@Test
	public void anUnreadableCommentsRefreshEndsAndOffersNoPageAgain() throws Exception {
		Host host = blog().steps("click:Crab Cakes at Home;link:inapp://comments");
		// The adapter is captured before the refresh so its first item can be compared after a
		// later pull.
		android.widget.ListAdapter comments = ((HeaderViewListAdapter) ((ListView) host.top().findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
		Object first = comments.getItem(0);
		StubServer.setReply("wp/1", DOWN);
		try {
			host.steps("pull");
		} finally {
			StubServer.setReply("wp/1", null);
		}
		// Both comments are on one page, so there is no "show more".
		assertEquals(View.GONE, ((View) host.top().findViewById(ALCUtils.getResourceId("id", "footer_text")).getParent()).getVisibility());
		host.steps("pull");
		// A good pull must replace the items, not keep the old objects.
		assertNotSame(first, comments.getItem(0));
	}

	@Test
	public void aFailedCommentsPageOffersShowMoreAgain() throws Exception {
		// Eleven comments on post 203 fill more than one page: the first page shows 10 and the
		// eleventh comes with the next.
		for (int i = 1; i <= 11; i++) {
			postComment("203", "Reader " + i, "Note " + i);
		}
		Host host = blog().steps("click:Show more;click:Lemon Tart Secrets;link:inapp://comments");
		assertEquals(10, authors(host).size());
		online(false);
		host.steps("click:Show more");
		online(true);
		host.steps("click:Show more");
		assertEquals(11, authors(host).size());
	}

	@Test
	public void addCommentChecksFieldsPostsAndKeepsARefusedForm() throws Exception {
		Host host = blog().steps("click:Show more;click:Meet Our New Chef;link:inapp://comments;click:#btn_right_small;click:Submit");
		// An empty form is refused before anything is sent.
		assertEquals("Please fill in your name, email and comment.", ShadowToast.getTextOfLatestToast());
		host.steps("type:#comm_author_name=Ann;type:#comm_author_email=ann@example;type:#comment_content=Welcome, Ana!;click:Submit");
		// "ann@example" has no dot after the @, so it is refused as an email address.
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		host.steps("type:#comm_author_email=ann@example.com;click:Submit");
		assertEquals("Comment Added", ShadowToast.getTextOfLatestToast());
		// The accepted comment leaves the form and shows up in the list.
		assertEquals(Arrays.asList("Ann"), authors(host));
		// The site refuses the same comment twice: its reason is shown and the form stays filled in.
		host.steps("click:#btn_right_small;type:#comm_author_name=Ann;type:#comm_author_email=ann@example.com;type:#comment_content=Welcome, Ana!;click:Submit");
		assertEquals("Duplicate comment: you have already said that.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof WPAddCommentActivity);
		assertEquals("Welcome, Ana!", text(host, "comment_content"));
		// A refusal with another error code, for an address with a subdomain, digits, a hyphen and capitals.
		host.steps("type:#comm_author_email=Ann.Lee@Mail-2.harbour.example;type:#comment_content=See you soon");
		// A refusal that uses error code 2, not 0, must also show its message and keep the form
		// open.
		StubServer.setReply("wp/1", "<errors><error>2</error><errorMessage>Comments are closed.</errorMessage></errors>");
		try {
			host.steps("click:Submit");
		} finally {
			StubServer.setReply("wp/1", null);
		}
		assertEquals("Comments are closed.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof WPAddCommentActivity);
	}

	@Test
	public void articleXmlRules() {
		// The stray article after </articles> must not be counted, and the guid " 9 " is read
		// trimmed.
		String xml = "<r><articles><max_num_pages>3</max_num_pages><error>1</error><errorMessage/><cid>7</cid>"
				+ "<categories><category><categoryID>7</categoryID><categoryName>Recipes</categoryName></category></categories>"
				+ "<article><guid> 9 </guid><title>T</title><description>S</description><featureImage>u</featureImage></article>"
				+ "</articles><article><guid>10</guid></article></r>";
		// The second argument is passed as null here.
		ArticlesInfo info = WPArticlesParser.parseArticles(xml, null);
		assertEquals(3, info.getMaximumNoPages());
		assertEquals("7", info.getCategoryId());
		assertEquals(1, info.getArticleList().size());
		assertEquals("9", info.getArticleList().get(0).getGuid());
		assertEquals("S", info.getArticleList().get(0).getSynopsis());
		assertEquals("u", info.getArticleList().get(0).getFeatureImageSmall());
		ArrayList<HashMap<String, String>> categories = WPArticlesParser.parseArticleCategories(xml);
		assertEquals(1, categories.size());
		assertEquals("Recipes", categories.get(0).get("categoryName"));
		// The page count is read untrimmed, and an article may not close before <articles> opens.
		assertNull(WPArticlesParser.parseArticles(xml.replace(">3<", "> 3<"), null));
		assertNull(WPArticlesParser.parseArticles("<x><article><guid>1</guid></article><articles/></x>", null));

		// Only the first article is read: its CDATA description comes back as is, and the later
		// "later" is ignored.
		Article article = WPArticlesParser.parseArticleDetails("<articles><article><description><![CDATA[<p>x</p>]]></description>"
				+ "<featureImage>big</featureImage><commentCount>2</commentCount><galleryimages><image><caption>c</caption>"
				+ "<path>p</path></image></galleryimages></article><article><description>later</description></article></articles>", new Article());
		assertEquals("<p>x</p>", article.getDescription());
		assertEquals("big", article.getFeatureImageBig());
		assertEquals(2, article.getCommentCount());
		assertEquals("p", article.getGalleryImageList().get(0).getDetailImageUrl());
		assertTrue(article.isGImagesAvailable());
		// Unlike the guid, the comment count is not trimmed, so " 2" makes the whole parse null.
		assertNull(WPArticlesParser.parseArticleDetails("<article><commentCount> 2</commentCount></article>", new Article()));
	}

	@Test
	public void commentXmlRules() {
		String xml = "<articleComments><max_num_comment_pages>2</max_num_comment_pages><error>1</error><errorMessage/><comments>"
				+ "<comment><commentID>1</commentID><commentAuthor> Maya </commentAuthor><commentDate>2024-03-02 08:15</commentDate>"
				+ "<commentContent>Hi</commentContent></comment></comments><comment><commentAuthor>Late</commentAuthor></comment></articleComments>";
		// The stray comment after </comments> is skipped, the author " Maya " is trimmed, and the
		// error element is kept as the string "1".
		CommentInfo info = WPArticlesParser.parseArticleComments(xml);
		assertTrue(info.isValidParse());
		assertEquals(2, info.getMaxNumCommentPages());
		assertEquals("1", info.getError());
		assertEquals(1, info.getCommentsList().size());
		assertEquals("Maya", info.getCommentsList().get(0).getCommentAuthor());
		assertEquals("Hi", info.getCommentsList().get(0).getCommentContent());
		// Reading stops at </comments>; an unreadable page count marks the parse invalid.
		assertFalse(WPArticlesParser.parseArticleComments(xml.replace(">2<", ">two<")).isValidParse());

		// The error and message inside <errors> are returned, "0" and "No", not the later
		// <error>1</error>.
		HashMap<String, String> answer = WPArticlesParser.parseArticleAddComments("<r><errors><error>0</error><errorMessage>No</errorMessage></errors><error>1</error></r>");
		assertEquals("0", answer.get("error"));
		assertEquals("No", answer.get("errorMessage"));
	}

	private Host blog() throws Exception {
		// Every UI test starts from here: launch, log in, then open Blog under More.
		return new Host().launch().login("owner1@harbour-kitchen.example", "harbour123").steps("click:More;click:Blog");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Holds the network info saved by online(false), so that online(true) can put it back.
	 */
	private static NetworkInfo network;

	/** The phone goes off line, or back on line. */
	private static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	private static Object fragment(Host host) {
		// The blog's fragment is registered under the tag "Wordpress" in the tab activity.
		return ((BelviNorTabActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Wordpress");
	}

	private static List<String> articles(Host host) {
		return titles(((WPArticlesListFragment) fragment(host)).getListView());
	}

	/** Titles of the articles shown, without the search row. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The list holds header and footer views, so its data is read from the wrapped
		// ArticlesAdapter.
		List<Article> shown = ((ArticlesAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getListData();
		// Entry 0 is the search row, so titles start from index 1.
		for (Article a : shown.subList(1, shown.size())) {
			titles.add(a.getTitle());
		}
		return titles;
	}

	private static List<String> authors(Host host) {
		ListView list = (ListView) host.top().findViewById(android.R.id.list);
		// Unwraps the header adapter the same way for comments. No row is skipped here.
		CommentsAdapter adapter = (CommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> authors = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			authors.add(((Comment) adapter.getItem(i)).getCommentAuthor());
		}
		return authors;
	}

	private static String text(Host host, String id) {
		return ((TextView) host.top().findViewById(ALCUtils.getResourceId("id", id))).getText().toString();
	}

	/** The page the web view was given to show. */
	private static String page(View webView) throws Exception {
		// The web view was given a file URI, whose contents are read back as UTF-8.
		return new String(Files.readAllBytes(Paths.get(URI.create(shadowOf((android.webkit.WebView) webView).getLastLoadedUrl()))), "UTF-8");
	}

	/** Someone else comments on the site meanwhile. */
	private static void postComment(String guid, String author, String body) throws Exception {
		// Posts to the stub site directly, as someone else using the site would, not through the
		// app.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServerSetting.start() + "wp/1/post_comment.php").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The body is form-encoded with spaces as "+", and the email comes already encoded with
		// %40.
		out.write(("aid=" + guid + "&author=" + author + "&email=kim%40example.com&body=" + body.replace(' ', '+')).getBytes("UTF-8"));
		out.close();
		// The stub's reply must carry <error>1</error>, the code the parser tests show with no
		// refusal.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<error>1</error>"));
	}
}
