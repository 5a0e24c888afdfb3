/*
 * Runs a paged article search: the query in the search field is sent when the keyboard's search
 * action fires, and the results are appended to a list with a footer that offers further pages.
 * performSearch resets the page counters and the list. requestToGetSearchedArticles fills the
 * server URL template and starts an HttpConnection, and SearchedArticlesHandler parses each reply
 * and passes successful pages to updateSearchArticlesList. Those steps and the footer's click
 * listener share searchArticlesCurrentPage, searchArticlesTotalPages and isArticlesLoading.
 * Tapping a result stores it in GlobalVariables and opens the detail screen, while cancel and back
 * finish the activity with result code 1.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed for SearchedArticlesHandler, a non-static inner Handler that
 * keeps a reference to this activity while a request is pending.
 */
@SuppressLint("HandlerLeak")
public class WPArticleSearchActivity extends FragmentActivity {
	
	private final String LOGID = "WPArticleSearchActivity";
	private Context mContext;
	private View mSearchMainLayout;
	private AlertUtils mAlertUtils;
	private ListView mArticleListView;
	private View loadingView;
	private ProgressBar mArticleLoadingSpinner;
	private View mFooterView;
	private TextView mArticleLoadingText;
	private ArticlesInfo mArticlesInfo;
	private List<Article> mSearchResultArticleList;
	private ArticlesAdapter mSearchResultsArticleAdapter;
	private HttpConnection mHttpConnection;
	private EditText searchField;
	private TextView noResults;
	private ImageButton clearButton;
	private ImageButton cancelButton;
	/**
	 * mSearchAPI is a format string taken from the launching intent and may be null when the extra
	 * is absent. mSearchQuery holds the last submitted trimmed query, so footer clicks reuse it
	 * for later pages even if the field text has changed since.
	 */
	private String mSearchAPI = "", mSearchQuery = "";
	private boolean isArticlesLoading = false; 
	/**
	 * The next page to request, starting at 1. It advances only after a page succeeds and more
	 * pages remain, so a failed page is requested again on retry. The total stays 0 until the
	 * first successful response.
	 */
	private int searchArticlesCurrentPage = 1;
	private int searchArticlesTotalPages = 0;
	/**
	 * Footer states passed to setArticleListFooterStatus.
	 */
	public static final int LOAD_MORE_ARTICLES = 0;
    public static final int LOADING_ARTICLES = 1;
    public static final int NO_MORE_ARTICLES = 2;
    private LinearLayout mMainLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate");
		// The theme is set before setContentView so the inflated views take the translucent,
		// title-less style.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(ALCUtils.getResourceId("layout", "activity_wparticle_search"));
		
		mContext = this;
		mAlertUtils = new AlertUtils(mContext);
		// When this extra is missing the value is null, and performSearch then shows the
		// no-results toast instead of sending a request.
		mSearchAPI = getIntent().getStringExtra("search_api");
		
		setupViews();
		
	}

	private void setupViews() {
				
		mMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mArticleListView = (ListView) findViewById(android.R.id.list);
		
		noResults = (TextView) findViewById(ALCUtils.getResourceId("id", "no_articles"));
		noResults.setText(getResources().getString(ALCUtils.getResourceId("string", "no_results")));
		noResults.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		noResults.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		clearButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_clear"));
		cancelButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_cancel"));
		
		mSearchMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "search_main_layout"));
		mSearchMainLayout.setBackgroundDrawable(ALCUtils.getWPSearchAndNotificationBarGradient());
		mSearchMainLayout.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		
		searchField = (EditText) findViewById(ALCUtils.getResourceId("id", "article_search"));
		searchField.addTextChangedListener(new SearchFieldWatcher());
		searchField.setOnEditorActionListener(new SoftKeyListener());
		
		// The list begins with one blank Article, which performSearch re-adds after each clear, so
		// fetched articles are appended after it.
		mSearchResultArticleList = new ArrayList<Article>();
		mSearchResultArticleList.add(new Article());
		
		/* For creating footer-view */
		mFooterView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);

		// The footer is added before setAdapterToSearchResultArticleList sets the adapter, which
		// older ListView versions require for addFooterView.
		mArticleListView.addFooterView(mFooterView, null, true);
		mArticleLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mArticleLoadingSpinner.setVisibility(View.GONE);
		mArticleLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mArticleLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// Paging is driven by the footer's own click listener, kept separate from the item click
		// listener below.
		mFooterView.setOnClickListener(new OnViewClickListener());
		
		mArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {

				// The chosen article is handed over through the shared GlobalVariables instance
				// rather than the intent. Only the tab name travels as an extra.
				GlobalVariables.getInstance().setSelectedArticle((Article) adapter
						.getAdapter().getItem(position));

				Intent articleDetailIntent = new Intent(getApplicationContext(),
						WPArticleSearchDetailActivity.class);
				articleDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
				startActivity(articleDetailIntent);
			}
			
			
		});
		
		showSoftKeyboard();
		setAdapterToSearchResultArticleList();
	}

	/**
	 * Method to set adapter to ListView 
	 */
	private void setAdapterToSearchResultArticleList() {

		ALCUtils.debugLog(LOGID, "setAdapterToSearchResultArticleList()");

		// The adapter wraps the same list object the other methods edit, so after a change they
		// only call notifyDataSetChanged instead of setting a new adapter.
		mSearchResultsArticleAdapter = new ArticlesAdapter(this);
		mSearchResultsArticleAdapter.setListData(mSearchResultArticleList);
		mSearchResultsArticleAdapter.setAdapterType(ArticlesAdapter.TYPE_SEARCH);
		mArticleListView.setAdapter(mSearchResultsArticleAdapter);
		
	}

	/**
	 * Perform search operation 
	 */
	private void performSearch() {
		
		// The keyboard is hidden first, even when the search then stops at a missing URL template,
		// no connection or an empty query.
		hideSoftKeyboard();

		if (mSearchAPI != null) {
			if (ALCUtils.checkConnection(mContext)) {
				
				mSearchQuery = searchField.getText().toString().trim();
				if(mSearchQuery.length()>0) {
				
					showInitialArticleLoadingView(true);
					// A new search starts over from page 1 and empties the results down to the
					// blank first entry, so pages from an earlier query are not mixed in.
					searchArticlesCurrentPage = 1;
					searchArticlesTotalPages = 0;
					mSearchResultArticleList.clear();
					mSearchResultArticleList.add(new Article());
					requestToGetSearchedArticles(mSearchQuery, searchArticlesCurrentPage);
				
				}
				else {

		    		mAlertUtils.showToast("Please enter some value for search");
		    		
		    	}
				
			} else {
				mAlertUtils.showToast(AlertUtils.NO_NETWORK);
			}
		} else {
			mAlertUtils.showToast("No results found. Try different keyword.");
		}
	}

	/**
	 * Method to get Searched Articles From Server
	 */
	private void requestToGetSearchedArticles(String query, int pageNum) {

		ALCUtils.debugLog(LOGID, "requestToGetSearchedArticles() ");
		// Footer clicks are ignored while this is true. It returns to false when the response
		// or its failure arrives.
		isArticlesLoading = true;
		
		// A new connection and handler are created for each request, whether it is page 1 or a
		// later page.
		mHttpConnection = new HttpConnection(new SearchedArticlesHandler(), getApplicationContext());
		// mSearchAPI is used as a format string: the first placeholder receives the URL-encoded query
		// and the second receives the page number, so the server URL must keep that order. For
		// example, a format ending in "?s=%s&page=%d" with "lemon tart" and 2 requests
		// "?s=lemon%20tart&page=2".
		mHttpConnection.get(String.format(mSearchAPI, Uri.encode(query), pageNum));

	}

	private class SearchedArticlesHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			// HttpConnection reports progress through message.what. Code 0 is logged as the start,
			// and code 2 carries the response body as a String in obj. Codes 1 and 3 end the load,
			// hide the loading view, offer a failed further page again and show a toast.
			switch (message.what) {
			case HttpConnection.DID_START:

				ALCUtils.debugLog(LOGID,"---SearchedArticlesHandler : DID_START---");

				break;
			case HttpConnection.DID_SUCCEED:
				// The flag is cleared before parsing so the footer can request again whatever the
				// outcome.
				isArticlesLoading = false;
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Article Search:---\n" + serverResponse + "\n---Response End---");
				
				mArticlesInfo = WPArticlesParser.parseArticles(serverResponse, mContext);
				
				if (mArticlesInfo != null) {
					
					// An error value of "1", compared ignoring case, leads to the branch that
					// shows results. Any other value leads to the toast below.
					if(mArticlesInfo.getError().equalsIgnoreCase("1")) {
											
						// A page count above zero means results exist. Zero or less shows the
						// no_search_results text instead and hides the footer.
						if(mArticlesInfo.getMaximumNoPages() > 0) {
							mArticleListView.setVisibility(View.VISIBLE);
							noResults.setVisibility(View.GONE);
							updateSearchArticlesList();
						} else {
							// No search articles found
							setArticleListFooterStatus(NO_MORE_ARTICLES);
							noResults.setVisibility(View.VISIBLE);
							noResults.setText(getString(ALCUtils.getResourceId("string", "no_search_results")));
						}
					} 
					else {
						
						mAlertUtils.showToast("No results found. Try different keyword.");
						// A failed further page offers "show more" again.
						if (searchArticlesCurrentPage > 1) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
					}
				} else {

					mAlertUtils.showToast("No results found. Try different keyword.");
					if (searchArticlesCurrentPage > 1) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				}

				// The full-screen loading view is hidden after every parsed reply, whichever
				// branch ran.
				showInitialArticleLoadingView(false);
				break;
			case HttpConnection.DID_ERROR:
				isArticlesLoading = false;
				if (searchArticlesCurrentPage > 1) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				showInitialArticleLoadingView(false);
				mAlertUtils.showToast(AlertUtils.SERVER_ERROR);
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				isArticlesLoading = false;
				if (searchArticlesCurrentPage > 1) setArticleListFooterStatus(LOAD_MORE_ARTICLES);
				showInitialArticleLoadingView(false);
				mAlertUtils.showToast(AlertUtils.NO_NETWORK);
				break;
			}
		}
	}

	/**
	 * Method to update search article list
	 */
	private void updateSearchArticlesList() {

		ALCUtils.debugLog(LOGID, "updateSearchArticlesList()");

		// The total from the latest reply replaces the stored one, so the server's count on each
		// page decides whether more pages follow.
		searchArticlesTotalPages = mArticlesInfo.getMaximumNoPages();
		
		if (mSearchResultArticleList != null && mArticlesInfo.getArticleList().size() > 0) {
			
			for (Article a : mArticlesInfo.getArticleList()) {
				mSearchResultArticleList.add(a);
			}

			mSearchResultsArticleAdapter.notifyDataSetChanged();
			
			// Worked example with 3 pages: after page 1, current becomes 2 and the footer offers
			// more. After page 2, current becomes 3. After page 3, total equals current and the
			// footer is hidden, so the counter names the page the footer will fetch next.
			if(searchArticlesTotalPages > searchArticlesCurrentPage) {
				searchArticlesCurrentPage++;
				setArticleListFooterStatus(LOAD_MORE_ARTICLES);
			} else if (searchArticlesTotalPages == searchArticlesCurrentPage) {
				setArticleListFooterStatus(NO_MORE_ARTICLES);
			}			
			
		} else {
			// No more articles available
			setArticleListFooterStatus(NO_MORE_ARTICLES);
		}
		
		ALCUtils.debugLog(LOGID, "totalPages : " + searchArticlesTotalPages + " , currentPage : " + searchArticlesCurrentPage);
		
	}
	
	/**
	 * on View items click Listener for footer
	 */
	private class OnViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The footer text doubles as its state. A request is made only when the text matches
            // the show_more_text string, so clicks while it reads the loading text, or while
            // isArticlesLoading is true, do nothing.
            if (v == mFooterView) {
            	ALCUtils.debugLog(LOGID, "Footer Click()");
                final String footerText = mArticleLoadingText.getText().toString();
                if (footerText.equalsIgnoreCase(mContext.getResources().getString(ALCUtils.getResourceId("string", "show_more_text"))) 
                		&& !isArticlesLoading) {
                	setArticleListFooterStatus(LOADING_ARTICLES);
                    // updateSearchArticlesList has already advanced searchArticlesCurrentPage, so
                    // this fetches the page after the last one shown.
                    requestToGetSearchedArticles(mSearchQuery, searchArticlesCurrentPage);
                }
            }

        }
    }
	
	/**
     * This method is used to set the footer message for more list
     * @param loadType
     */
    private void setArticleListFooterStatus(int loadType) {
        ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + loadType);
        // The text view is made visible for every state, while NO_MORE_ARTICLES hides the whole
        // footer instead.
        mArticleLoadingText.setVisibility(View.VISIBLE);
        switch (loadType) {
            case LOAD_MORE_ARTICLES:
               
            	mFooterView.setVisibility(View.VISIBLE);
                // setText with a resource id loads the string, which is the same text the footer
                // click compares against.
                mArticleLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
                mArticleLoadingSpinner.setVisibility(View.GONE);
                break;
            case LOADING_ARTICLES:
                
            	mFooterView.setVisibility(View.VISIBLE);
                mArticleLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
                mArticleLoadingSpinner.setVisibility(View.VISIBLE);
                break;
            case NO_MORE_ARTICLES:
               
            	mFooterView.setVisibility(View.GONE);
                break;
        }
    }	
	
	/**
	 * Method to handle search clear operation
	 * 
	 * @param v
	 */
	public void onClearClick(View v) {

		// Clearing the field also triggers SearchFieldWatcher, which hides the no-results text and
		// the list and restores the transparent background.
		searchField.setText("");
		clearButton.setVisibility(View.GONE);
		mArticleListView.setVisibility(View.GONE);
		
		// The list is emptied without restoring the blank first entry. performSearch re-adds that
		// entry before its next request.
		mSearchResultArticleList.clear();

	}
	
	/**
	 * Method to handle search Cancel Operation On Button Click
	 * 
	 * @param v
	 */
	public void onCancelClick(View v) {
		
		// The activity returns result code 1 with an intent naming WPArticlesListFragment, which
		// reaches the caller when this screen was started for a result.
		Intent articleIntent = new Intent(this, WPArticlesListFragment.class);
		setResult(1, articleIntent);
		hideSoftKeyboard();
		finish();
	}
		
	private class SearchFieldWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {

			// Any text shows the clear button, the default no_results message and the solid
			// background color. An empty field hides them, hides the list and switches back to the
			// transparent search background.
			if (cs.length()>0) {

				clearButton.setVisibility(View.VISIBLE);
                noResults.setVisibility(View.VISIBLE);
                noResults.setText(getResources().getString(ALCUtils.getResourceId("string", "no_results")));
                mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
			} else {

				clearButton.setVisibility(View.GONE);
				noResults.setVisibility(View.GONE);
                mMainLayout.setBackgroundColor(getResources().getColor(ALCUtils.getResourceId("color", "search_transparent_bg")));
                mArticleListView.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void afterTextChanged(Editable innerField) {
		
		}

	}

	private void hideSoftKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

	}

	private void showSoftKeyboard() {
		// The request is posted on the field with a 200 ms delay, so it runs after setupViews
		// returns rather than while the layout is still being built.
		searchField.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(searchField, 0);
			}
		}, 200);
	}

	private class SoftKeyListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {

			boolean handled = false;
			
			// Only the keyboard's search action starts a search and is reported as handled. Other
			// actions return false, so their default handling still applies.
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				performSearch();
				handled = true;
			}

			return handled;
		}
	}
	
	/**
	 * Shows or hides the full-screen loading view used for the first page. Later pages show their
	 * progress in the footer instead.
	 */
	private void showInitialArticleLoadingView(boolean show) {

		if (show) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        ALCUtils.debugLog(LOGID, "onKeyDown()");

        // back key handling for SDK versions without onBackPressed dispatch
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        // super.onKeyDown still runs after the manual dispatch, so the key event keeps its default
        // handling as well.
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onBackPressed() {

        ALCUtils.debugLog(LOGID, "onBackPressed()");
        // Back takes the same path as the cancel button, so it hides the keyboard and sets result
        // 1 before finishing.
        onCancelClick(null);

    }
	
	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");

	}
}
