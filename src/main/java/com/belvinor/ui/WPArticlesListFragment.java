/*
 * Shows a paged list of articles, loaded in two stages: a config request returns a server and path
 * templates (WPAPI), and article pages are then requested with them. onResume starts the chain
 * through requestToGetWPAPIs. Its WPAPIsHandler reply feeds updateWPAPIs, which issues the article
 * request. ArticleByCategoryHandler parses each page, and updateArticlesList appends it and
 * advances the page counter. Paging counters, the current category and the refresh, footer-click
 * and loading flags are fields shared by these steps and both handlers. The config reply and page
 * 1 of articles are cached to files, and the cached page is shown when a non-footer article
 * request fails.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both Handler subclasses are inner classes tied to this fragment, and each drops replies once
 * getActivity() is null.
 */
@SuppressLint("HandlerLeak")
public class WPArticlesListFragment extends BaseListFragment {
	private static String LOGID = "WPArticlesListFragment";
	//Articles Related
	private List<Article> mArticleList;
	/**
	 * Replaced on each successful parse, then given a synthetic Latest entry at index 0 and passed
	 * to the activity's right slide menu.
	 */
	private List<HashMap<String, String>> mArticleCategoryList;
	/**
	 * Result of the last article parse; its maximum page count drives paging and, when the view is
	 * rebuilt, the footer state.
	 */
	private ArticlesInfo mArticlesInfo;
	private WPAPI mWPAPI;
	/**
	 * 1-based number of the next page to request; updateArticlesList advances it after a page
	 * arrives while more pages remain.
	 */
	private int articlesCurrentPage = 1;
	private int articlesTotalPages = 0;
	/**
	 * Last page shown, kept so onActivityCreated can restore the footer; e.g. after page 2 of 3 it
	 * holds 2, so the footer offers more.
	 */
	private int currentArticlePageCheck = 1;
	/**
	 * This sentinel makes requestToGetArticlesByCategory use the latest-articles path instead of
	 * the category path.
	 */
	private String currentCategoryID="_LATEST_ARTICLES_";//default will be category "Latest"

	// Cache Related
	private String cacheWPAPIResponse = null;
	private String cacheArticleResponse = null;

	// Flags
	private boolean isPullToRefresh = false;
	/**
	 * Marks an article request started from the footer, so a failure restores the footer instead
	 * of falling back to cached articles.
	 */
	private boolean isFromFooterClick = false;
	/**
	 * True while an article request is pending; a footer click is ignored while it is set.
	 */
	private boolean isArticlesLoading = false;
	/**
	 * Set by requestToGetWPAPIs before each config request; WPAPIsHandler reads it to decide
	 * whether the new config must be compared with the one already held.
	 */
	private boolean isCacheWPAPIJsonFileExits = false;
	
	// View's
	private View mFooterView;
	private TextView mArticleLoadingText;
	private ProgressBar mArticleLoadingSpinner;
	
	public static final String SEARCH_API = "search_api";

	// List View Footer Status
	public static final int LOAD_MORE_ARTICLES = 0;
	public static final int LOADING_ARTICLES = 1;
	public static final int NO_MORE_ARTICLES = 2;

	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setting Pull To Refresh Event Listener
		((RefreshableListView) getListView()).setOnUpdateTask(new OnPullToRefreshListener());
		
		getListView().setDivider(null); // To Remove the divider line between Items.
		
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_articles_mssg")));
		
		// Footer initialization
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflater.inflate(ALCUtils.getResourceId("layout","list_footer"), null, false);
		// Added once per view; the third argument makes the footer selectable so
		// OnViewClickListener receives its clicks.
		getListView().addFooterView(mFooterView, null, true);

		mArticleLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mArticleLoadingSpinner.setVisibility(View.GONE);
		
		mArticleLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mArticleLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		mFooterView.setOnClickListener(new OnViewClickListener());
		
		// Avoid duplicate Articles
		if (mArticleList == null) {
			setAdapterToArticleList();
			resetArticleList();
		} else if (mArticleList.size() == 0) {
			setAdapterToArticleList();
			resetArticleList();
		} else {
			// Equal page counts mean the last page is shown and the footer is hidden; fewer shown
			// pages than the maximum bring back "show more".
			if (mArticlesInfo != null) {
				if (mArticlesInfo.getMaximumNoPages() == currentArticlePageCheck) {
					setArticleListFooterStatus(NO_MORE_ARTICLES);
				} else if (mArticlesInfo.getMaximumNoPages() > currentArticlePageCheck) {
					setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}
			}
		}
		mArticleCategoryList = new ArrayList<HashMap<String, String>>();//to avoid NullPointerException
	}
	
	/*
	 * Setting Header Buttons.
	 */
	private void setHeaderButtons() {
		((BelviNorTabActivity) getActivity()).resetHeaderButtons();
		// The header's right button opens the slide menu that receives the category list.
		ImageButton mRightSlideMenu = ((BelviNorTabActivity) getActivity()).getHeaderRightButton();
		mRightSlideMenu.setImageResource(ALCUtils.getResourceId("drawable", "btn_right_slider"));
		mRightSlideMenu.setVisibility(View.VISIBLE);
		mRightSlideMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BelviNorTabActivity) getActivity()).showRightSideMenu();
			}
		});
	}
	
	private void setAdapterToArticleList() {
		ALCUtils.debugLog(LOGID, "setAdapterToArticleList()");
		// A fresh list is handed to the adapter, in article mode, each time this runs.
		mArticleList = new ArrayList<Article>();
		getArticlesAdapter().setListData(mArticleList);
		getArticlesAdapter().setAdapterType(ArticlesAdapter.TYPE_ARTICLE);
		getArticlesAdapter().notifyDataSetChanged();
	}
	
	private ArticlesAdapter getArticlesAdapter() {
		// The adapter is created lazily on first use, so any method may call this before the list
		// is set up.
		if (getListAdapter() == null) {
			setListAdapter(new ArticlesAdapter(getActivity()));
		}
		return (ArticlesAdapter) getListAdapter();
	}
	
	/*
	 * Clears the list and add temp Article Object
	 */
	private void resetArticleList(){
		ALCUtils.debugLog(LOGID, "resetArticleList()");
		mArticleList.clear();
		// The empty Article kept at index 0 is why onResume and updateArticlesList treat an
		// adapter count of 1 as no articles loaded.
		mArticleList.add(new Article());
		getArticlesAdapter().notifyDataSetChanged();
		// The footer stays hidden and the loading view shown until the first page's reply arrives.
		setArticleListFooterStatus(NO_MORE_ARTICLES);
		showLoadingView(true);
	} 
	
	private void notifyPullToRefreshComplete() {
		// Ends the spinner only while a refresh is in progress; if that call throws, the flag is
		// cleared so later calls skip it.
		try {
			if (isPullToRefresh)((RefreshableListView) getListView()).onUpdateComplete();
		} catch (Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Makes the next onResume skip reloading when the user comes back from the detail view.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		notifyPullToRefreshComplete();
		// The chosen article reaches the detail fragment through the global singleton; the bundle
		// carries only the tab name.
		GlobalVariables.getInstance().setSelectedArticle((Article) lv.getItemAtPosition(position));
		Bundle bundle = new Bundle();
		bundle.putString("tab_name", getArguments().getString("tab_name"));
		((BelviNorTabActivity) getActivity())
		.pushDetailFragment(WPArticleDetailFragment.class, bundle);
	}

	/*
	 * Loads the articles from the selected category.
	 */
	public void updateWPList(HashMap<String, String> wpCategory) {
		// Uses the same "categoryID" key as addLatestArticleIntoCategories, so the Latest entry
		// maps back to the sentinel.
		String selectedCategoryID = wpCategory.get("categoryID");
		currentCategoryID = selectedCategoryID;
		// A new category starts again at page 1 with the list cleared to its placeholder.
		articlesCurrentPage = 1;
		resetArticleList();
		requestToGetArticlesByCategory(selectedCategoryID, articlesCurrentPage);
	}

	/*
	 * Article Search UI
	 */
	public void onSearchFieldClick() {
		notifyPullToRefreshComplete();
		((BelviNorTabActivity) getActivity()).showHeaderView(false);
		((BelviNorTabActivity) getActivity()).showTabBar(false);
		// Both flags are set so that coming back from search does not trigger a reload in
		// onResume.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		Intent mSearchIntent = new Intent(getActivity() , WPArticleSearchActivity.class);
		mSearchIntent.putExtra("tab_name", getArguments().getString("tab_name"));
		
		if(mWPAPI != null){
			// The search URL is the config's server joined with its search path.
			mSearchIntent.putExtra(SEARCH_API, mWPAPI.getServer()+mWPAPI.getSearch());
		}else{
			mSearchIntent.putExtra("SEARCH_API", "");
		}
		// onActivityResult checks only resultCode, not this request code.
		startActivityForResult(mSearchIntent, 1);
	}

	/*
	 * Request's WP server url.
	 */
	private void requestToGetWPAPIs(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetWPAPIs()");
		// A null result means no cached config exists.
		cacheWPAPIResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.WPAPI_JSON(getActivity()));
		if (cacheWPAPIResponse != null) {
			isCacheWPAPIJsonFileExits = true;
		} else {
			isCacheWPAPIJsonFileExits = false;
		}
		if (requestType.equalsIgnoreCase("Load")) {
			// With a cached config, articles are requested at once instead of waiting for the
			// network; the request below still runs, and WPAPIsHandler requests again only if the
			// server changed or a refresh is in progress.
			if (isCacheWPAPIJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
				mWPAPI = getJSONResponseParseHandler().parseWPAPIsResponse(cacheWPAPIResponse);
				GlobalVariables.getInstance().setWPAPIs(mWPAPI);
				requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
			}
		} else if (requestType.equalsIgnoreCase("Reload")) {
		}
		mHttpConnection = new HttpConnection(new WPAPIsHandler(), getActivity());
		// The config is fetched on every call, from the API base URL plus v2/wordpress.php with
		// the restaurant id as rid.
		mHttpConnection.get(String.format(String.format("%sv2/wordpress.php?rid=%s",ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId())));
		return;
	}

	/*
	 * Request server to get articles based on the selected category.
	 */
	private void requestToGetArticlesByCategory(String categoryId, int pageNum) {
		ALCUtils.debugLog(LOGID, "requestToGetArticlesByCategory(): " + categoryId + "/" + articlesCurrentPage);
		mHttpConnection = new HttpConnection(new ArticleByCategoryHandler(), getActivity());
		if (mWPAPI != null) {
			// Cleared by updateArticlesList or by the handler's failure paths.
			isArticlesLoading = true;
			// The latest template takes only the page number; the category template takes the
			// category id and then the page, e.g. category "7", page 2.
			if (categoryId.equalsIgnoreCase("_LATEST_ARTICLES_")) {
				mHttpConnection.get(String.format(String.format(
						mWPAPI.getServer()+ mWPAPI.getLatest(), pageNum)));
			} else {
				mHttpConnection.get(String.format(mWPAPI.getServer()
						+ mWPAPI.getArticles(), categoryId, pageNum));
			}
		} else {
			mHttpConnection.get("");
		}
		return;
	}
	
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		// Created lazily and reused; only the Load path uses it, while WPAPIsHandler builds its
		// own parser.
		if (mJsonResponseParseHandler == null) mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		return mJsonResponseParseHandler;
	}
	
	/*
	 * Caches the new WP server object.
	 */
	private void updateWPAPIs(String sResponse, WPAPI sWPAPI) {
		ALCUtils.debugLog(LOGID, "updateWPAPIs() ");
		// Saved so the next Load can start from this config without waiting.
		FileLoader.cacheJSONResponseAsFile(sResponse, FileCache.WPAPI_JSON(getActivity()));
		GlobalVariables.getInstance().setWPAPIs(sWPAPI);
		mWPAPI = sWPAPI;
		// A refresh always asks for page 1; otherwise the page counter is used, which is 1 after
		// any reset.
		requestToGetArticlesByCategory(currentCategoryID, isPullToRefresh ? 1 : articlesCurrentPage);
	}
	
	/*
	 * When the HTTP request fails Local Cache data need to parse and update the Articles UI.
	 */
	private void updateArticlesListWithCacheData() {
		// The cached text is page 1 of the articles, written by ArticleByCategoryHandler.
		cacheArticleResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.ARTICLE_XML(getActivity()));
		if(cacheArticleResponse != null){
			mArticlesInfo = WPArticlesParser.parseArticles(cacheArticleResponse, getActivity());
			if (mArticlesInfo.getError().equalsIgnoreCase("1")) { // No Errors
				mArticleCategoryList = WPArticlesParser.parseArticleCategories(cacheArticleResponse);
				addLatestArticleIntoCategories();
				((BelviNorTabActivity) getActivity()).setRightSlideWPInfo(mArticlesInfo.getCategoryId(), mArticleCategoryList);
				updateArticlesList();
			}
		}
	}

	/*
	 * Manages the Articles list UI.
	 */
	private void updateArticlesList() {
		ALCUtils.debugLog(LOGID, "updateArticlesList()");
		// Total page count from the response; compared below with the next page to request.
		articlesTotalPages = mArticlesInfo.getMaximumNoPages();
		if (mArticleList != null && mArticlesInfo.getArticleList().size() > 0) {
			showEmptyTextView(false);// Disable No Article(s) Found TextView
			for (Article a : mArticlesInfo.getArticleList()) {
				mArticleList.add(a);
			}
			getArticlesAdapter().notifyDataSetChanged();
			isArticlesLoading = false;
			// E.g. 3 pages and page 1 arrives: 3 > 1, so the counter becomes 2, the check 1 and
			// "show more" appears; after page 3 the counter 3 equals the total and the footer is
			// hidden.
			if (articlesTotalPages > articlesCurrentPage) {
				articlesCurrentPage += 1;
				currentArticlePageCheck = (articlesCurrentPage - 1);
				setArticleListFooterStatus(LOAD_MORE_ARTICLES);
			} else if (articlesTotalPages == articlesCurrentPage) {
				setArticleListFooterStatus(NO_MORE_ARTICLES);
				currentArticlePageCheck = articlesTotalPages;
			}
		} else {// No more Articles
			isArticlesLoading = false;
			// Only the placeholder is in the list: no Articles to show
			if (getArticlesAdapter().getCount() <= 1) showEmptyTextView(true);// Enable No Article(s) Found TextView
			setArticleListFooterStatus(NO_MORE_ARTICLES);
		}
		ALCUtils.debugLog(LOGID, "totalPages : " + articlesTotalPages	+ " , currentPage : " + articlesCurrentPage);
	}

	/*
	 * Manages WP Category SlideMenu button clicks.
	 */
	public void onShowWpCategoryMenuClick(View v) {
		notifyPullToRefreshComplete();
	}

	/*
	 * Manages the footer UI.
	 */
	private void setArticleListFooterStatus(int loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);
		// The label is made visible first, so LOAD_MORE and LOADING only need to set its text.
		mArticleLoadingText.setVisibility(View.VISIBLE);
		switch (loadType) {
		case LOAD_MORE_ARTICLES: {
			mFooterView.setVisibility(View.VISIBLE);
			mArticleLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mArticleLoadingSpinner.setVisibility(View.GONE);
		}
			break;
		case LOADING_ARTICLES: {
			mFooterView.setVisibility(View.VISIBLE);
			mArticleLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mArticleLoadingSpinner.setVisibility(View.VISIBLE);
		}
			break;
		case NO_MORE_ARTICLES: {
			// Hiding the whole footer also stops footer clicks until a state that shows it again.
			mFooterView.setVisibility(View.GONE);
		}
			break;
		}
		return;
	}

	/*
	 * Add Latest Category and the Start of categories list.
	 */
	private void addLatestArticleIntoCategories() {
		HashMap<String, String> category = new HashMap<String, String>();
		category.put("categoryName", "Latest");
		category.put("categoryID", "_LATEST_ARTICLES_");
		// Both callers assign a freshly parsed list just before this runs, so Latest appears only
		// once.
		mArticleCategoryList.add(0, category); // Adding Latest Category to List
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALCUtils.debugLog(LOGID, "onActivityResult()");
		// The search activity's result code 1 brings back the header hidden by onSearchFieldClick.
		if(resultCode == 1){
			((BelviNorTabActivity) getActivity()).showHeaderView(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();

		if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
			// A count above 1 means real articles beyond the placeholder, so only the config is
			// refreshed; otherwise the loading view is shown and Load may start from the cached
			// config.
			if (getArticlesAdapter().getCount() > 1) {
				ALCUtils.debugLog(LOGID, "Articles already available");
				requestToGetWPAPIs("Reload");
			} else {
				ALCUtils.debugLog(LOGID, "Articles not available");
				showLoadingView(true);
				requestToGetWPAPIs("Load");
			}
		}else {
			// The flag is used once, so the resume after that reloads as usual.
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
		
		// The tab bar hidden for search is shown again through a Runnable posted with a 300 ms
		// delay.
		new View(getActivity()).postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            ((BelviNorTabActivity) getActivity()).showTabBar(true);
	        }
	    }, 300);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	// Pull to refresh the Articles List
	// Updates latest articles
	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {
		public void onUpdateStart() {
			// Page 1 is requested for the refresh (updateWPAPIs); ArticleByCategoryHandler resets the
			// paging and clears the list only when the new first page arrives, so old items and
			// their paging stay as they are until then, and after a failure.
			isPullToRefresh = true;
			requestToGetWPAPIs("Reload");
		}

		public void updateBackground() {
		}

		public void updateUI() {
			isPullToRefresh = false;
		}
	}// End of RefreshTask
	
	private class OnViewClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The footer is the only view given this listener.
			if(v == mFooterView){
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mArticleLoadingText.getText().toString();
				// The footer state is read from its text: only the "show more" state accepts
				// clicks, so the loading state ignores them.
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text")))) {
					if (!isArticlesLoading) {
						setArticleListFooterStatus(LOADING_ARTICLES);
						isFromFooterClick = true;
						// articlesCurrentPage already holds the next page to fetch.
						requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
					}
				}
			}
		}
	}
	
	// Handlers
	private class WPAPIsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) return;
			switch (msg.what) {
			// The start of the request is only logged.
			case HttpConnection.DID_START: { // request started
				ALCUtils.debugLog(LOGID, "---WPAPIsHandler : DID_START---");
			}
				break;
			case HttpConnection.DID_SUCCEED: { // request succeeded
				String sResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---WPAPI:---\n" + sResponse + "\n---End---");
				JSONResponseParseHandler jsonParse = new JSONResponseParseHandler(getActivity());
				WPAPI sWPAPI = jsonParse.parseWPAPIsResponse(sResponse);
				if (sWPAPI != null) {
					if (sWPAPI.getServer().length() > 0) {
						if (isCacheWPAPIJsonFileExits) {
							// Compares the new server with the one held in mWPAPI.
							if (sWPAPI.getServer().equalsIgnoreCase(mWPAPI.getServer())) {
								ALCUtils.debugLog(LOGID, "Both version's are same");
								// With the same server, the articles were already requested on
								// Load, so only a refresh needs a new article request.
								if (isPullToRefresh) updateWPAPIs(sResponse, sWPAPI);// Updates articles
							} else {
								ALCUtils.debugLog(LOGID,"WP server api is changed");
								// A changed server sends the list back to Latest, page 1, before
								// the new config is saved and used.
								currentCategoryID = "_LATEST_ARTICLES_";
								articlesCurrentPage = 1;
								resetArticleList();
								updateWPAPIs(sResponse, sWPAPI);
							}
						} else {
							ALCUtils.debugLog(LOGID, "WP cache doesn't exits");
							// Without a cached config this reply is the first one, so it is saved
							// and articles are requested.
							updateWPAPIs(sResponse, sWPAPI);
						}
					} else {
						ALCUtils.debugLog(LOGID, "No WP server url");
						AlertUtils.showToast(getActivity(),
								getString(ALCUtils.getResourceId("string",
										"invaild_wp_url")));
						// Without a server no article request is made; the loading view and
						// refresh spinner are stopped.
						showLoadingView(false);
						notifyPullToRefreshComplete();
					}
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
					notifyPullToRefreshComplete();
				}
			}
				break;
			case HttpConnection.DID_ERROR: { // request failed
				AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
				showLoadingView(false);
				notifyPullToRefreshComplete();
			}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY: { // no network connectivity
				AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
				showLoadingView(false);
				notifyPullToRefreshComplete();
			}
				break;
			}
		}// End of handleMessage
	}// End of WPAPIsHandler class

	private class ArticleByCategoryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) return;
			switch (msg.what) {
			// DID_START is not handled, so the start of an article request changes nothing.
			case HttpConnection.DID_SUCCEED: { // request succeeded
				String sResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Article:---\n" + sResponse + "\n---End---");
				mArticlesInfo = WPArticlesParser.parseArticles(sResponse, getActivity());
				if (mArticlesInfo != null) {
					if (mArticlesInfo.getError().equalsIgnoreCase("1")) {// No Errors
						// A refresh clears the old list only now that the new page 1 has arrived.
						if (isPullToRefresh) {
							articlesCurrentPage = 1;
							resetArticleList();
							notifyPullToRefreshComplete();
						}
						mArticleCategoryList = WPArticlesParser.parseArticleCategories(sResponse);// Maintain WP Category List
						addLatestArticleIntoCategories();
						((BelviNorTabActivity) getActivity()).setRightSlideWPInfo(mArticlesInfo.getCategoryId(), mArticleCategoryList);
						// Only page 1 is cached, which is what updateArticlesListWithCacheData
						// falls back to.
						if (articlesCurrentPage == 1) {
							FileLoader.cacheJSONResponseAsFile(sResponse, FileCache.ARTICLE_XML(getActivity()));
						}
						updateArticlesList();
					} else if (currentCategoryID.equalsIgnoreCase("_LATEST_ARTICLES_") && (isPullToRefresh || articlesCurrentPage == 1)) {
						// A WP error on Latest, page 1 itself ends the loading.
						AlertUtils.showToast(getActivity(), mArticlesInfo.getErrorMessage());
						isArticlesLoading = false;
						notifyPullToRefreshComplete();
					} else { // WP Error message
						// Any other WP error sends the list back to Latest, page 1: the list is
						// cleared and a new request issued.
						AlertUtils.showToast(getActivity(), mArticlesInfo.getErrorMessage() + ". Loading Latest articles.");
						currentCategoryID = "_LATEST_ARTICLES_";
						articlesCurrentPage = 1;
						resetArticleList();
						requestToGetArticlesByCategory(currentCategoryID, articlesCurrentPage);
					}
					// Runs after the success branch and both WP-error branches alike.
					showLoadingView(false);
					isFromFooterClick = false;
				} else {
					// An unparsable reply restores "show more" after a footer click and clears the
					// loading and footer flags.
					if (isFromFooterClick) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
					isArticlesLoading = false;
					isFromFooterClick = false;
					showLoadingView(false);
					notifyPullToRefreshComplete();
				}
			}
				break;
			case HttpConnection.DID_ERROR: { // request failed
				ALCUtils.debugLog(LOGID, "---DID_ERROR---");
				// A failed refresh keeps the old list, a failed first load shows cached page 1,
				// and a failed footer load restores "show more".
				if (isPullToRefresh) {
					notifyPullToRefreshComplete();
				} else if (!isFromFooterClick) {
					updateArticlesListWithCacheData();
				}
				// The server-error toast is shown only when a config is known.
				if (mWPAPI != null)AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
				if (isFromFooterClick) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				isArticlesLoading = false;
				isFromFooterClick = false;
				showLoadingView(false);
			}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY: { // no network connectivity
				ALCUtils.debugLog(LOGID, "---NO_NETWORK_CONNECTIVITY---");
				if (isPullToRefresh) {
					notifyPullToRefreshComplete();
				} else if (!isFromFooterClick) {
					updateArticlesListWithCacheData();
				}
				// Same steps as DID_ERROR, except that the no-network toast is always shown.
				AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
				if (isFromFooterClick) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				isArticlesLoading = false;
				isFromFooterClick = false;
				showLoadingView(false);
			}
				break;
			}
		}// End of handleMessage
	}// End of ArticleByCategoryHandler class
}
