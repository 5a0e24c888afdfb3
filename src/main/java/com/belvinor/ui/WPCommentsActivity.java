/*
 * Shows one article's comments as a paged list with pull-to-refresh, a "show more" footer and an
 * add-comment button. setupViews builds the views and asks for page 1. Each request creates an
 * HttpConnection whose result arrives as a Message in ArticleCommentsHandler, which parses it; on
 * success, updateArticleCommentsList appends the page and advances currentPage. Two flags
 * coordinate this: isCommentLoading blocks footer loads and the add button while a request is
 * open, and isPullToRefresh makes a successful response clear the list first. A successful add
 * restarts from page 1.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.ganalytics.TrackedActivity;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Comment;
import com.belvinor.parse.CommentInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.CommentsAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

/**
 * ArticleCommentsHandler is a non-static inner Handler subclass, and the annotation silences the
 * lint warning raised for that.
 */
@SuppressLint("HandlerLeak")
public class WPCommentsActivity extends TrackedActivity {

	private final String LOGID = "WPCommentsActivity";

	private Context mContext;

	private LinearLayout headerLayout;
	private TextView headerTitle;
	private TextView headerSubTitle;
	private View headerTitleLayout;
	private ImageButton btnAddComment;

	private RelativeLayout mainLayout;
	private View footerView;
	private View loadingView;

	/**
	 * Read from the ARTICLE_ID_EXTRA extra in setupViews, then used for every request and passed
	 * on to WPAddCommentActivity.
	 */
	private String mArticleID = "";

	private RefreshableListView mCommentListView;
	private ProgressBar mCommentLoadingSpinner;
	private TextView mCommentLoadingText;
	private TextView mNoCommentsText;
	private CommentsAdapter mCommentAdapter;
	private ArrayList<Comment> mCommentList;

	private CommentInfo mCommentsInfo;
	private HttpConnection mHttpConnection;

	private WPAPI wpAPI;

	/**
	 * Next page to request. It starts at 1, rises only after a page arrives while more pages
	 * remain, and returns to 1 on a successful refresh or a newly added comment.
	 */
	private int currentPage = 1;
	/**
	 * Stays 0 until a response parses successfully, then holds the page count that response
	 * reports.
	 */
	private int totalPages = 0;

	/**
	 * Set when a request starts and cleared by every handler outcome; the footer and the add
	 * button do nothing while it is true.
	 */
	private boolean isCommentLoading = false;
	/**
	 * True from onUpdateStart until updateUI of the refresh listener; it changes how a successful
	 * response is applied.
	 */
	private boolean isPullToRefresh = false;

	/**
	 * Extra keys that WPCommentDetailActivity reads back.
	 */
	public static final String AUTHOR = "author";
	public static final String COMMENT = "comment";
	public static final String DATE = "date";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		setContentView(ALCUtils.getResourceId("layout", "wparticles_layout"));
		getWindow().setBackgroundDrawable(null);
	
		mContext = this;
		wpAPI = GlobalVariables.getInstance().getWPAPIs();
		setupViews();
	}

	private void setupViews() {
		ALCUtils.debugLog(LOGID, "setupViews()");

		headerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		headerTitleLayout =  (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_title_layout"));
		headerTitleLayout.setVisibility(View.VISIBLE);
		
		headerSubTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_sub_title"));
		headerSubTitle.setVisibility(View.GONE);
		
		headerTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_text"));
		headerTitle.setText(getResources().getString(ALCUtils.getResourceId("string", "title_comment")));
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		
		// getExtras returns null when the intent carries none, so the launching intent must carry
		// extras.
		mArticleID = getIntent().getExtras().getString("ARTICLE_ID_EXTRA"); 

		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "article_main_layout"));
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		// Full-screen loading indicator, shown by setAdapterToCommentsList and hidden by every
		// handler outcome.
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));

		btnAddComment = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right_small"));
		btnAddComment.setImageResource(ALCUtils.getResourceId("drawable", "btn_write_comment"));
		btnAddComment.setVisibility(View.VISIBLE);
		btnAddComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCommentLoading){
					GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"),mArticleID,"Add Comment");
					Intent addComment = new Intent(getApplicationContext(), WPAddCommentActivity.class);
					addComment.putExtra("ARTICLE_ID_EXTRA", mArticleID);
					// Request code 0 is what onActivityResult checks to reload the list after a
					// comment is added.
					startActivityForResult(addComment, 0); 
				}
			}
		});
		
		mNoCommentsText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_articles"));
		mNoCommentsText.setText(getResources().getString(ALCUtils.getResourceId("string", "no_comments")));
		mNoCommentsText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mNoCommentsText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		mNoCommentsText.setVisibility(View.GONE);

		mCommentListView = (RefreshableListView) findViewById(android.R.id.list);
		mCommentListView.setOnUpdateTask(new OnPullToRefreshListener());
		mCommentList = new ArrayList<Comment>();
		// The footer is added before setAdapterToCommentsList sets the adapter, since ListView on
		// older Android versions rejects footers added after an adapter.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ALCUtils.getResourceId("layout", "list_footer"), null, true);
		mCommentListView.addFooterView(footerView);
		mCommentLoadingSpinner = (ProgressBar) footerView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mCommentLoadingText = (TextView) footerView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mCommentLoadingSpinner.setVisibility(View.GONE);
		mCommentLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		footerView.setOnClickListener(new OnViewClickListener());
		mCommentListView.setOnItemClickListener(new ListItemClickListener());
		setAdapterToCommentsList();

		// Page 1 is requested only once the adapter exists, because the handler appends into
		// mCommentList and notifies mCommentAdapter.
		requestToGetArticleComments(mArticleID, currentPage);
	}

	private void setAdapterToCommentsList() {
		ALCUtils.debugLog(LOGID, "setAdapterToCommentsList()");

		mCommentAdapter = new CommentsAdapter(this);
		mCommentAdapter.setListData(mCommentList); 
		mCommentListView.setAdapter(mCommentAdapter);

		setFooterStatus(2);
		showInitialArticleLoadingView(true);
	}

	private void requestToGetArticleComments(String articleId, int page) {
		ALCUtils.debugLog(LOGID, "requestToGetArticleComments() " + page);
		isCommentLoading = true;
		mHttpConnection = new HttpConnection(new ArticleCommentsHandler(), getApplicationContext());
		// The URL is the server prefix followed by the comments pattern, filled by String.format
		// with the article id as first argument and the page as second.
		mHttpConnection.get(String.format(wpAPI.getServer() + wpAPI.getComments(), articleId , page));
	}

	private class ArticleCommentsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {

			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Response Start---\n" + serverResponse + "\n---Response End---");

				// A null result and one that fails isValidParse both go to updateParseErrorView.
				mCommentsInfo = WPArticlesParser.parseArticleComments(serverResponse);
				if(mCommentsInfo != null) {
					if(mCommentsInfo.isValidParse())
					{
						// An error value of "1", in any case, is the success path; any other value
						// is treated as no comments.
						if(mCommentsInfo.getError().equalsIgnoreCase("1")){

							// A refresh always asks for page 1, so the old pages are dropped here
							// before updateArticleCommentsList appends the new page 1 and sets the
							// footer again.
							if(isPullToRefresh){
								currentPage = 1;
								mCommentList.clear();
								mCommentAdapter.notifyDataSetChanged();
								setFooterStatus(1);
								mCommentListView.onUpdateComplete();
							}

							updateArticleCommentsList();

						}else{
							isCommentLoading = false;
							mNoCommentsText.setVisibility(View.VISIBLE);
							// A failed "show more" offers it again; a failed refresh ends.
							if(mCommentLoadingSpinner.getVisibility() == View.VISIBLE) setFooterStatus(0);
							if(isPullToRefresh) mCommentListView.onUpdateComplete();
						}


						// Reached on both branches of a valid parse, so the first-load overlay
						// goes away once the server answers with parsable data.
						showInitialArticleLoadingView(false);
					}else {
						updateParseErrorView();
					}
				}else {
					updateParseErrorView();
				}
				break;

			case HttpConnection.DID_ERROR:
				// Network failures never change totalPages or currentPage, so a later "show more"
				// asks for the same page again.
				isCommentLoading = false;
				// A failed "show more" offers it again.
				if(mCommentLoadingSpinner.getVisibility() == View.VISIBLE) setFooterStatus(0);

				showInitialArticleLoadingView(false);

				if(isPullToRefresh){
					mCommentListView.onUpdateComplete();
				}

				AlertUtils.showToast(mContext, AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				isCommentLoading = false;
				if(mCommentLoadingSpinner.getVisibility() == View.VISIBLE) setFooterStatus(0);

				if(isPullToRefresh){
					mCommentListView.onUpdateComplete();
				}

				showInitialArticleLoadingView(false);
				AlertUtils.showToast(mContext, AlertUtils.NO_NETWORK); 
				break;
			}
		}	
	}

	private void updateParseErrorView() {

		// currentPage has already advanced past the last loaded page. Example: totalPages 3 and
		// currentPage 2 gives 3 > 1, so "show more" offers a retry. Before any load, 0 == 0 hides
		// the footer. A failed refresh leaves the footer as it was, and ends.
		if (isPullToRefresh) {
			mCommentListView.onUpdateComplete();
		} else if (totalPages > (currentPage - 1)) {
			setFooterStatus(0);
		} else if (totalPages == (currentPage - 1)) {
			setFooterStatus(2);
		}
		// Clearing the flag lets the footer and the add button work again.
		isCommentLoading = false;
		showInitialArticleLoadingView(false);

		AlertUtils.showToast(mContext, AlertUtils.PARSE_ERROR);
	}

	/**
	 * Example: with totalPages 3 and currentPage 1, page 1 is appended, currentPage moves to 2 and
	 * "show more" appears; when page 3 arrives with currentPage 3, the equal case hides the
	 * footer. If totalPages is below currentPage, neither branch runs and the footer keeps its
	 * state.
	 */
	private void updateArticleCommentsList() {

		totalPages = mCommentsInfo.getMaxNumCommentPages(); 

		if(mCommentList != null && mCommentsInfo.getCommentsList().size() > 0) {

			mNoCommentsText.setVisibility(View.GONE);

			for(Comment comment : mCommentsInfo.getCommentsList()) {
				mCommentList.add(comment); 
			}

			mCommentAdapter.notifyDataSetChanged();
			isCommentLoading = false;

			if (totalPages > currentPage) {
				currentPage++;
				setFooterStatus(0);
			} else if (totalPages == currentPage) {
				setFooterStatus(2);
			}
		} else {
			// An empty page shows the no-comments text only when nothing is listed yet; with
			// earlier pages present, list and footer stay as they are.
			isCommentLoading = false;
			if(mCommentAdapter.getCount() == 0) {
				setFooterStatus(2);
				mNoCommentsText.setVisibility(View.VISIBLE);
			}
		}

		ALCUtils.debugLog(LOGID, "totalPages : " + totalPages + " , currentPage : " + currentPage);
	}

	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Comment comment = (Comment) parent.getAdapter().getItem(pos);
			Intent commentDetail = new Intent(WPCommentsActivity.this,WPCommentDetailActivity.class);
			commentDetail.putExtra(COMMENT, comment.getCommentContent());
			commentDetail.putExtra(DATE, comment.getCommentDate());
			commentDetail.putExtra(AUTHOR, comment.getCommentAuthor());
			startActivity(commentDetail);
		}
	}	

	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {

		@Override
		public void onUpdateStart() {
			// The flag is set before the request so that a successful response clears the list
			// instead of appending to it.
			isPullToRefresh = true;
			requestToGetArticleComments(mArticleID, 1);
		}

		@Override
		public void updateBackground() {

		}

		@Override
		public void updateUI() {
			isPullToRefresh = false;
		}
	}

	private class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ALCUtils.debugLog(LOGID, "Footer Click()");

			String footerText = mCommentLoadingText.getText().toString();
			// Comparing the shown text means taps count only while the footer shows the "show
			// more" string, not while it shows loading.
			if(footerText.equalsIgnoreCase(mContext.getResources().getString(ALCUtils.getResourceId("string", "show_more_text")))) {

				if(!isCommentLoading) {
					// Switching to the spinner first also lets the error paths, which check the
					// spinner's visibility, restore "show more".
					setFooterStatus(1);
					requestToGetArticleComments(mArticleID, currentPage);
				}
			}
		}
	}

	// 0: "show more" text, 1: loading spinner, 2: footer hidden
	private void setFooterStatus(int whatToShow) {
		ALCUtils.debugLog(LOGID, "setArticleLoadingView() : " + whatToShow);

		// Values other than 0, 1 and 2 leave the footer unchanged.
		if(whatToShow == 0) {
			footerView.setVisibility(View.VISIBLE);
			mCommentLoadingText.setText(getResources().getString(ALCUtils.getResourceId("string", "show_more_text")));
			mCommentLoadingSpinner.setVisibility(View.GONE);
		} else if(whatToShow == 1) {
			footerView.setVisibility(View.VISIBLE);
			mCommentLoadingText.setText(getResources().getString(ALCUtils.getResourceId("string", "loading_text")));
			mCommentLoadingSpinner.setVisibility(View.VISIBLE);
		} else if(whatToShow == 2) {
			footerView.setVisibility(View.GONE);
		}
	}

	private void showInitialArticleLoadingView(boolean visible) {

		if(visible) {
			loadingView.setVisibility(View.VISIBLE); 
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {

				AlertUtils.showToast(mContext, "Comment Added");
				// A fresh list and adapter replace the old ones, hiding the footer and showing the
				// overlay, and then page 1 is fetched again so the new comment can appear.
				mCommentList = new ArrayList<Comment>();
				setAdapterToCommentsList();
				currentPage = 1;	
				requestToGetArticleComments(mArticleID, currentPage);
			}
		}
	}


}
