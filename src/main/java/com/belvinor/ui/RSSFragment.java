/*
 * Shows a list of RSS items for one selected category, fetched in two stages. A first request gets
 * the category list as JSON, which is cached in a file and compared with the server's version. The
 * chosen category's feed URL is then fetched, parsed and shown as rows by RSSAdapter. The chosen
 * category id is kept in shared preferences, and onResume, pull-to-refresh and updateRssList all
 * re-enter this flow. Both stages report back through Handler subclasses that switch on
 * HttpConnection message codes, and several boolean fields carry state between the request methods
 * and those handlers.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.RSSInfo;
import com.belvinor.parse.Rss;
import com.belvinor.rss.RssFeed;
import com.belvinor.rss.RssItem;
import com.belvinor.rss.RssReader;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.SAXException;

@SuppressLint("HandlerLeak")
public class RSSFragment extends BaseListFragment {
	
	private final String LOGID = "RSSFragment";
	
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	private RssFeed mRssFeed;
	private AlertDialog mAlertDialog;
	
	/**
	 * Shared-preference key for the selected category id; updateRssList writes it and
	 * getLastSelectedRssItem reads it, falling back to the first category.
	 */
	private String LAST_SELECTED_CAT_ID = "LAST_SELECTED_CAT_ID";
	/**
	 * Fallback passed to getString when no id is stored yet; unless some category id equals it
	 * ignoring case, getLastSelectedRssItem then takes the first category.
	 */
	private String DEFAULT_SELECTED_CAT_ID = "DEFAULT_SELECTED_CAT_ID\t";
	
	/**
	 * Set by requestToGetRSSLink from whether the cached category JSON could be read; when true,
	 * RSSLinkHandler skips the loading view and applies a server reply only if its version differs
	 * from the cache.
	 */
	private boolean isCacheRssJsonFileExits = false;
	/**
	 * Starts true and only noRssLinks changes it, to false; after that the link request's
	 * DID_START no longer shows the loading view.
	 */
	private boolean isRssUrlExits = true;
	
	/**
	 * Cached category JSON as read by the last requestToGetRSSLink, or null; kept so
	 * RSSLinkHandler can compare it with the server reply.
	 */
	private String cacheResponse = null;
	
	/**
	 * True while a pull-to-refresh is running, so only then does notifyPullToRefreshComplete tell
	 * the list view to end its refresh state.
	 */
	private boolean isPullToRefresh = false;
	
	public RSSFragment() {
		
	}

	/**
	 * Hooks pull-to-refresh once the list view exists; getListView must return a
	 * RefreshableListView or the cast fails.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((RefreshableListView) getListView()).setOnUpdateTask(new OnPullToRefreshListener());
	}
	
	/**
	 * Resets the host activity's header, then shows its right button as the opener of the right
	 * side menu; the host must be a BelviNorTabActivity. Runs on every onResume so the header
	 * matches this tab.
	 */
	private void setHeaderButtons() {
		
		((BelviNorTabActivity)getActivity()).resetHeaderButtons();
		
		ImageButton mRightSlideMenu = ((BelviNorTabActivity)getActivity()).getHeaderRightButton();
		mRightSlideMenu.setImageResource(ALCUtils.getResourceId("drawable", "btn_right_slider"));
		mRightSlideMenu.setVisibility(View.VISIBLE);
		mRightSlideMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BelviNorTabActivity)getActivity()).showRightSideMenu();
			}
		});
		
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		
		RssItem rssItem = (RssItem) listView.getItemAtPosition(position);
		
		// Opens an item only with a connection and a non-empty link; with no network a toast is
		// shown, and with an empty link an alert.
		if(ALCUtils.checkConnection(getActivity())) {
			if(rssItem.getLink() != null && rssItem.getLink().length() > 0) {
				((BelviNorTabActivity)getActivity()).startDetailWebViewActivity(((RssItem) listView.getItemAtPosition(position)).getLink(), "webview_type_rss");
				// onResume reads this flag when the user comes back and skips refetching the list.
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
			} else {
				displayAlert_Positive(ALCUtils.getResourceId("string", "invalid_detail_webview"));
			}
		} else {
			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
		}
		
		// Tracked for every tap, whether or not the detail view opened.
		GAUtils.trackDetailPageView(getArguments().getString("tab_name"), rssItem.getTitle());
		
	}
	
	/**
	 * Switches category: if the new id differs from the stored one, ignoring case, the list is
	 * emptied first so the old category's items are not shown while the new feed loads. The id is
	 * then stored and the feed fetched directly, without refetching the category list.
	 */
	public void updateRssList(Rss rss) {

		String previousCat = ALCUtils.getSharedPreference().getString(LAST_SELECTED_CAT_ID, DEFAULT_SELECTED_CAT_ID);

		if(!rss.getId().equalsIgnoreCase(previousCat)) {
			setAdapterToRSSList(new ArrayList<RssItem>());
		} 
		
		ALCUtils.setStringPreference(LAST_SELECTED_CAT_ID, rss.getId());
		
		requestToGetRSSInfo(rss.getUrl());
		
	}
	
	/**
	 * Adapter over the current feed's items; a null list counts as empty. setListData only swaps
	 * the reference, so callers must then call notifyDataSetChanged, as setAdapterToRSSList does.
	 */
	public class RSSAdapter extends BaseAdapter {
		
		private ArrayList<RssItem> mRSSItemList;
		private LayoutInflater inflater=null;
		private Activity activity;
        private ImageLoader imageLoader;
		
		public RSSAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}
		
		public void setListData(ArrayList<RssItem> rssItemList) {
			mRSSItemList = rssItemList;
		}
		 
		public int getCount() {
			return mRSSItemList != null ? mRSSItemList.size() : 0;
		}
	    
		public Object getItem(int position) {
			return mRSSItemList.get(position);
		}
	 
		public long getItemId(int position) {
			return position;
		}
		
	    /**
	     * Reuses convertView and its ViewHolder when given, so the findViewById lookups run only
	     * when a row is first inflated. Every field is then reset from the item, since a recycled
	     * row still carries the previous item's text, image and visibility.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	        View view = convertView;
	        ViewHolder holder;
	        
	        if(convertView == null) {
	        	
	        	view = inflater.inflate(ALCUtils.getResourceId("layout", "rss_list_snippet"), null);
	        	
	            holder = new ViewHolder();
	            holder.rssTitle = (TextView) view.findViewById(ALCUtils.getResourceId("id", "rss_title"));
	            holder.rssDescription = (TextView) view.findViewById(ALCUtils.getResourceId("id", "rss_description"));
	            holder.rssDate = (TextView) view.findViewById(ALCUtils.getResourceId("id", "rss_date"));
	            holder.rssThumb = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail"));
	            holder.rss_thumbnail_layer = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer"));
	            
	            view.setTag(holder);
	            
	        } else {
	        	holder = (ViewHolder) view.getTag();
	        }
	        
	        RssItem mRssItem = mRSSItemList.get(position);
	        
	        //Thumbnail
	        if(mRssItem.getThumbnail().length() > 0 && !mRssItem.getThumbnail().endsWith(".mp3")) {
	        	
	        	// Thumbnails are shown only for a non-empty URL not ending in .mp3; otherwise the
	        	// whole thumbnail layer is hidden.
	        	holder.rss_thumbnail_layer.setVisibility(View.VISIBLE);
				Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
	        	// Cache file name built from the thumbnail URL by FileCache.createRssFileName and
	        	// wrapped as rss_<name>.png; the same name is used to check the cache, tag the
	        	// view and load the image.
	        	String rssImageName = String.format("rss_%s.png", FileCache.createRssFileName(mRssItem.getThumbnail()));
	            // Blank image first, so a recycled row never shows the previous item's thumbnail;
	            // if the file is not cached yet and a loading image exists, that image replaces it
	            // until DisplayImage delivers.
	            holder.rssThumb.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
	            
	            if(!imageLoader.isFileExits(rssImageName) && loadingThumb != null) {
	            	holder.rssThumb.setImageBitmap(loadingThumb);
	            }
	            
	            holder.rssThumb.setTag(rssImageName);
				imageLoader.DisplayImage(mRssItem.getThumbnail(), this.activity, holder.rssThumb, rssImageName, new SimpleImageLoadingListener());
	        	
	        } else {
	        	holder.rss_thumbnail_layer.setVisibility(View.GONE);
	        }
	        
	        //Title
	        holder.rssTitle.setText(mRssItem.getTitle()); // title
	        // Colour, size and typeface come from ALCSettings and are reapplied on every bind, as
	        // recycled rows keep old styling.
	        holder.rssTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
	        holder.rssTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	        holder.rssTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
	        
	        //Description
	        if(mRssItem.getDescription() != null) {
	        	// Strips HTML tags with a lazy match that also spans newlines, e.g. "<p>Hi\n</p> "
	        	// becomes "Hi"; content is used only when description is null, and an empty string
	        	// when both are null.
	        	holder.rssDescription.setText(mRssItem.getDescription().replaceAll("<(.|\n)*?>", "").trim());
	        } else if(mRssItem.getContent() != null) {
	        	holder.rssDescription.setText(mRssItem.getContent().replaceAll("<(.|\n)*?>", "").trim());
	        } else {
	        	holder.rssDescription.setText("");
	        }
	        
	        holder.rssDescription.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
	        holder.rssDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	        holder.rssDescription.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
	        
	        //Date
	        holder.rssDate.setText(getDateString(mRssItem.getPubDate()));
	        holder.rssDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
	        holder.rssDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	        
	        return view;
	    }
	    
	    /**
	     * Returns an empty string for a null date. A date whose system-formatted day equals
	     * today's is shown as time only, e.g. 3:05 PM; any other date keeps the system date
	     * format.
	     */
	    @SuppressLint("SimpleDateFormat")
		private String getDateString(Date pubDate) {
	    	
	    	String dateString = "";
	    	
	    	if(pubDate != null) {
	    		
	    		dateString = DateUtils.systemFormatDate(pubDate);
	    		
	    		String todayDateStr = DateUtils.systemFormatDate(new Date());
	    		
	    		if(todayDateStr.equals(dateString)) {
	    			SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
	    			dateString = dateFormat.format(pubDate);
	    		}
	    		
	    	}
	    	
	    	return dateString;
	    	
	    }
	    
	    /**
	     * Row views looked up once per inflated row and kept in the row's tag.
	     */
	    public class ViewHolder {
	    	public TextView rssTitle;
	        public TextView rssDescription;
	        public TextView rssDate;
	        public ImageView rssThumb;
	        public LinearLayout rss_thumbnail_layer;
	    }
	    
	}
	
	/**
	 * Creates the adapter on first use, so callers may read it before any data arrives; getCount
	 * is then 0.
	 */
	private RSSAdapter getRSSAdapter() {
		if(getListAdapter() == null) {
			setListAdapter(new RSSAdapter(getActivity()));
		}
		return (RSSAdapter) getListAdapter();
	}
	
	/**
	 * Hides the loading view and replaces the adapter's data; an empty list clears the rows.
	 */
	private void setAdapterToRSSList(ArrayList<RssItem> mRSSItemList) {
		showLoadingView(false);
		getRSSAdapter().setListData(mRSSItemList);
		getRSSAdapter().notifyDataSetChanged();
	}

	/**
	 * One shared connection for category-list requests, created lazily; requestToGetRSSLink sets
	 * its handler before each get.
	 */
	private HttpConnection getHttpConnection() {
		if(mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}	

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if(mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		}
		return mJsonResponseParseHandler;
	}
	
	/**
	 * Fetches the category list for this restaurant. Load shows the cached JSON at once when it
	 * exists, Reload only keeps it to compare with the server reply, and BReload ignores it so the
	 * reply is always applied and the loading view shown. Any other value acts like Reload, and
	 * the server request is sent in every case.
	 */
	private void requestToGetRSSLink(String reqType) {
		
		ALCUtils.debugLog(LOGID, "requestToGetRSSLink(): " + reqType);
		
		// Read fresh on each call, so the flag below reflects the cache file as it is now.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.RSS_JSON(getActivity()));
		
		if(cacheResponse != null) {
			isCacheRssJsonFileExits = true;
		} else {
			isCacheRssJsonFileExits = false;
		}
		
		if(reqType.equalsIgnoreCase("Load")) {
			
			if(isCacheRssJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
				RSSInfo rssInfoCache = getJSONResponseParseHandler().parseRSSResponse(cacheResponse);
				updateRssInfo(cacheResponse, rssInfoCache, true);
			}
			
		} else if(reqType.equalsIgnoreCase("Reload")) {
			//Call Server
		} else if(reqType.equalsIgnoreCase("BReload")) {	
			isCacheRssJsonFileExits = false;
		}
		
		getHttpConnection().setHandler(new RSSLinkHandler());
		// ALCSettings.getApiURL() is followed directly by v2/rss.php, so that base must end with a
		// path separator.
		getHttpConnection().get(String.format("%sv2/rss.php?rid=%s&api_ver=3", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));
		
	}
	
	private void requestToGetRSSInfo(String mRSSLink){
		
		ALCUtils.debugLog(LOGID, "requestToGetRSSInfo(): " + mRSSLink);
		
		// A new connection per call rather than the shared one, so this request keeps
		// RSSInfoHandler while link requests set RSSLinkHandler on the shared connection.
		HttpConnection _httpConnection = new HttpConnection(getActivity());
		_httpConnection.setHandler(new RSSInfoHandler());
		
		_httpConnection.get(mRSSLink);
		
	}
	
	/**
	 * Applies a parsed category list. isInitialCache marks data read from the cache file: it is
	 * then not written back, and the invalid-feed alert is suppressed. A non-empty list picks the
	 * stored category or the first, gives the list to the right slide menu and fetches that
	 * category's feed.
	 */
	private void updateRssInfo(String response, RSSInfo rssInfo, boolean isInitialCache) {
		
		ALCUtils.debugLog(LOGID, "updateRssInfo()");
		
		if(!isInitialCache) {
			FileLoader.cacheJSONResponseAsFile(response, FileCache.RSS_JSON(getActivity()));
		}
			
		if(rssInfo.getRssList() != null) {
			
			int rssListSize = rssInfo.getRssList().size();
			if(rssListSize > 0) {
				
				Rss lastRssItem = getLastSelectedRssItem(rssInfo);
				String firstURL = lastRssItem.getUrl();
				String firstCatId = lastRssItem.getId();
				
				((BelviNorTabActivity)getActivity()).setRightSlideRSSInfo(firstCatId, rssInfo.getRssList());
				
				if(isValidURL(firstURL)) {
					requestToGetRSSInfo(firstURL);
				} else {
					noRssLinks(isInitialCache);
				}
				
			} else {
				((BelviNorTabActivity)getActivity()).setRightSlideRSSInfo("", rssInfo.getRssList());
				// With zero categories the rows are cleared and noRssLinks(false) always alerts,
				// even for cached data.
				setAdapterToRSSList(new ArrayList<RssItem>());
				noRssLinks(false);
			}
			
		} else {
			noRssLinks(isInitialCache);
		}
		
	}
	
	/**
	 * Ends loading and refresh when there is no usable feed URL; the alert is skipped for cache
	 * loads because the server request follows in requestToGetRSSLink.
	 */
	private void noRssLinks(boolean isInitialCacheLoad) {
		isRssUrlExits = false;
		if(!isInitialCacheLoad) {
			displayAlert_Positive(ALCUtils.getResourceId("string", "invaild_rss_feed"));
		}
		showLoadingView(false);
		notifyPullToRefreshComplete();
		ALCUtils.debugLog(LOGID, "No RSS Links or Invalid Rss url");
	}	
	
	/**
	 * Finds the category whose id matches the stored one ignoring case; if none does, takes the
	 * first and stores its id. Needs a non-empty list, which updateRssInfo checks first.
	 */
	private Rss getLastSelectedRssItem(RSSInfo rssInfo) {
		
		String lastSelectedId = ALCUtils.getSharedPreference().getString(LAST_SELECTED_CAT_ID, DEFAULT_SELECTED_CAT_ID);
		Rss selectedRssItem = null;
		
		for (Rss rss : rssInfo.getRssList()) {
			if(rss.getId().equalsIgnoreCase(lastSelectedId)) {
				selectedRssItem = rss;
				break;
			}
		}
		
		//If equal rss item not found taking default first rss item
		if(selectedRssItem == null) {
			selectedRssItem = rssInfo.getRssList().get(0);
			ALCUtils.setStringPreference(LAST_SELECTED_CAT_ID, selectedRssItem.getId());
		}
		
		return selectedRssItem;
	}

	/**
	 * Any non-empty string passes; the URL's format is not checked.
	 */
	private boolean isValidURL(String url){
		return (url != null && url.length() > 0);
	}
	
	/**
	 * Ends the list's refresh state only during a pull-to-refresh; an exception from getListView
	 * or onUpdateComplete clears the flag, so later calls skip it.
	 */
	private void notifyPullToRefreshComplete() {
		try{
			if(isPullToRefresh) {
				((RefreshableListView) getListView()).onUpdateComplete();
			}
		}catch(Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}
	
	//------------------------------------------HANDLERS---->
	
	private class RSSLinkHandler extends Handler {
		
		/**
		 * Handles the category-list reply from the shared connection.
		 */
		public void handleMessage(Message msg) {
			 
	       // A reply that comes after the fragment has left its activity is dropped.
	       if(getActivity() == null) return;
	       switch(msg.what) {
	       
	       	case HttpConnection.DID_START:
	       		// The loading view is shown only when there is no cache to display and no earlier
	       		// missing-URL result.
	       		if(isRssUrlExits && !isCacheRssJsonFileExits) {
	       			showLoadingView(true);
	       		}
	       		break;
	   
	       	case HttpConnection.DID_SUCCEED:
	       		
	       		String RSSResponseMsg = (String) msg.obj;

	       		ALCUtils.debugLog(LOGID, "---RSS:---\n" + RSSResponseMsg + "\n---End---");

	       		RSSInfo rssInfoServer = getJSONResponseParseHandler().parseRSSResponse(RSSResponseMsg);
	       		
	       		// A reply that fails to parse leaves the list as it was; it only ends the loading
	       		// view and the refresh.
	       		if(rssInfoServer != null) {

	       			// With a cache, only a reply whose version differs from it is applied and
	       			// written to the cache file.
	       			if(isCacheRssJsonFileExits) {
	       				
	       				if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(RSSResponseMsg, cacheResponse)) {
          					 ALCUtils.debugLog(LOGID, "---Both RSS are different---");
          					updateRssInfo(RSSResponseMsg, rssInfoServer, false);
          				} else {
          					ALCUtils.debugLog(LOGID, "---Both RSS are Same: Doing nothig---");
          				}

	       			} else {
	       				ALCUtils.debugLog(LOGID, "---RSS Cache don't exits ---");
           				updateRssInfo(RSSResponseMsg, rssInfoServer, false);
	       			}
	       			
	       		} else {
	       			showLoadingView(false);
	       			notifyPullToRefreshComplete();
	       		}
	           
	       		break;
	       	
	       	// Errors end the refresh and the loading view and show a toast; the list keeps its
	       	// current rows.
	       	case HttpConnection.DID_ERROR:
	       		notifyPullToRefreshComplete();
	       		showLoadingView(false);
	   			AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
	   			break;
	   			
	       	case HttpConnection.NO_NETWORK_CONNECTIVITY:
	       		notifyPullToRefreshComplete();
	       		showLoadingView(false);
	   			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
	   			break;

	       }
	    }
	}
	
	private class RSSInfoHandler extends Handler {
		
		/**
		 * Handles one category's feed reply: parses the XML with RssReader and shows its items.
		 */
		public void handleMessage(Message msg) {
			 
	       switch(msg.what) {
	       
	       	case HttpConnection.DID_START:
	       		showLoadingView(true);
	       		break;
	   
	       	case HttpConnection.DID_SUCCEED:
	       		
	       		String RSSInfoMsg = (String) msg.obj;
	       		ALCUtils.debugLog(LOGID, "---RSS---\n" + RSSInfoMsg + "\n---End---");
	       		
	       		try {
	       			// Any of the three parse failures leaves mRssFeed null, which leads to the
	       			// format-error toast and keeps the current rows.
	       			mRssFeed = RssReader.read(RSSInfoMsg);
	       		} catch (MalformedURLException e) {
	       			e.printStackTrace();
	       			mRssFeed = null;
	       		} catch (SAXException e) {
	       			e.printStackTrace();
	       			mRssFeed = null;
	       		} catch (IOException e) {
	       			e.printStackTrace();
	       			mRssFeed = null;
	       		}
	       		
	       		// The refresh is ended before the rows change, on success and failure alike.
	       		notifyPullToRefreshComplete();
	       		
	       		if(mRssFeed != null) {
	       			setAdapterToRSSList(mRssFeed.getRssItems());
	       		} else {
	       			showLoadingView(false);
	       			AlertUtils.showToast(getActivity(), AlertUtils.RSS_FORMAT_ERROR);
	       		}

	       		break;
	       	
	       	case HttpConnection.DID_ERROR:
	       		notifyPullToRefreshComplete();
	       		showLoadingView(false);
	   			AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
	   			break;
	   			
	       	case HttpConnection.NO_NETWORK_CONNECTIVITY:
	       		notifyPullToRefreshComplete();
	       		showLoadingView(false);
	   			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
	   			break;

	       }
	    }
	}
	
	/**
	 * Pull-to-refresh runs a BReload of the category list; updateUI clears the flag when the list
	 * view finishes its update.
	 */
	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {
		
		public void onUpdateStart() {
			isPullToRefresh = true;
			requestToGetRSSLink("BReload");
		}
		
		public void updateBackground() {
			//Nothing to do
		}
		
		public void updateUI() {
			isPullToRefresh = false;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// Coming back from an item's detail view only clears the flag, so nothing is refetched;
		// otherwise it reloads when rows exist and loads from the cache first when the list is
		// empty.
		if(!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
			
			if(getRSSAdapter().getCount() > 0) {
				requestToGetRSSLink("Reload");
			} else {
				requestToGetRSSLink("Load");
			}
			
		} else {
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
		
		// Closes the last alert shown by displayAlert_Positive; only the latest dialog's reference
		// is kept.
		if(mAlertDialog != null)
			mAlertDialog.dismiss();
	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ALCUtils.debugLog(LOGID, "onDestroyView()");
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		
	}
	
	
	/** Shows an alert with the given message and an OK button */
	private void displayAlert_Positive(int msgResourceID) {
		
		// The dialog is stored in mAlertDialog so onPause can dismiss it; its OK button only
		// cancels it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msgResourceID);
		builder.setPositiveButton(ALCUtils.getResourceId("string", "button_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {	
				dialog.cancel();
			}
		});

		mAlertDialog = builder.create();
		mAlertDialog.show();
		
	}
	
	
	
}
