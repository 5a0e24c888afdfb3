/*
 * Shows an about page in the WebView, kept in a local cache and refreshed from the server. Each
 * request first reads the cached JSON and checks for the cached HTML file, then fetches JSON whose
 * version is compared with the cached one. On a change, or with nothing cached, updateAboutusInfo
 * stores the new JSON and fetches the HTML page it links to, which is themed, written to the cache
 * and loaded. The shared flag isCacheAboutusHtmlFileExists decides whether the spinner and toasts
 * appear and whether the version check applies.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.AboutUs;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

/**
 * The Handler subclasses below are non-static inner classes that keep a reference to the fragment;
 * this annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class AboutUsFragment extends BaseWebViewFragment{
	
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	
	private final String LOGID = "AboutUsFragment";
	/**
	 * Cached JSON read at the start of each request, before updateAboutusInfo can overwrite the
	 * cache, so the handler compares the server version against the previous one.
	 */
	private String cacheResponse;
	/**
	 * True while a cached page exists or is shown; when true, codes 0, 1 and 3 skip the spinner or
	 * toast, and a server response reloads the HTML only on a version change.
	 */
	private boolean isCacheAboutusHtmlFileExists = false;
	
	public AboutUsFragment() {
		super();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setHeaderButtons(){
		((BelviNorTabActivity)getActivity()).resetHeaderButtons();
		//Reload 
		ImageButton mReloadButton = ((BelviNorTabActivity)getActivity()).getHeaderRightSmallButton();
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable","ic_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReloadClick();
			}
		});
	}
	
	/**
	 * Created on first use and reused, so every JSON request shares one connection whose handler
	 * is replaced on each request.
	 */
	private HttpConnection getHttpConnection(){
		if(mHttpConnection == null){
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}
	
	private JSONResponseParseHandler getJSONResponseParseHandler(){
		if(mJsonResponseParseHandler  == null){
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		}
		return mJsonResponseParseHandler;
	}
	
	private class AboutusRequestHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// Code 0 shows the spinner and code 2 carries the JSON string in obj; codes 1 and 3
			// hide the spinner and show different toasts, each toast only when no cached page is
			// displayed.
			switch (msg.what) {
			
			case 0:
				if(!isCacheAboutusHtmlFileExists){
					showLoadingView(true);
				}
			break;
			
			case 1:
				showLoadingView(false);
				if(!isCacheAboutusHtmlFileExists){
					AlertUtils.showToast(getActivity(), 4);
				}
			break;
			
			case 2:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---About Us---\n"+mServerResponse+"\n---End---");
				AboutUs mServerAboutUs = getJSONResponseParseHandler().parseAboutResponse(mServerResponse);
				if(isCacheAboutusHtmlFileExists){
					AboutUs mCacheAboutUs = cacheResponse != null ? getJSONResponseParseHandler().parseAboutResponse(cacheResponse) : null;
					if(mServerAboutUs != null){
						// The HTML is refetched on a version change or when the cached JSON is
						// missing or unreadable; otherwise the already-loaded cached page stays.
						if(mCacheAboutUs == null || !mCacheAboutUs.getVersion().equalsIgnoreCase(mServerAboutUs.getVersion())){
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updateAboutusInfo(mServerAboutUs, mServerResponse);
						}else{
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}
					}else{
						ALCUtils.debugLog(LOGID, "---About us response error---");
					}
				}else{
					ALCUtils.debugLog(LOGID, "---File not exits in cache---");
					if(mServerAboutUs != null){
						updateAboutusInfo(mServerAboutUs, mServerResponse);
					}else{
						ALCUtils.debugLog(LOGID, "---About us response error---");
						// With no cache and an unparsable response, no HTML fetch will follow, so
						// the spinner is hidden here.
						showLoadingView(false);
					}
				}
			break;
			
			case 3:
				showLoadingView(false);
				if(!isCacheAboutusHtmlFileExists){
					AlertUtils.showToast(getActivity(), 2);
				}
			break;
			
			}
		}
	}
	
	/**
	 * Handles the HTML download: code 2 passes the page text on to be themed and cached, while
	 * codes 1 and 3 behave as in the JSON handler. There is no code 0 case, so the spinner stays
	 * as the JSON request left it.
	 */
	private class AboutusHtmlRequestHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				showLoadingView(false);
				if(!isCacheAboutusHtmlFileExists){
					AlertUtils.showToast(getActivity(), 4);
				}
			break;
			
			case 2:
				String mServerResponse = (String) msg.obj;
				updateHtmlFontColorAndLoadIntoWebview(mServerResponse);
			break;
			
			case 3:
				showLoadingView(false);
				if(!isCacheAboutusHtmlFileExists){
					AlertUtils.showToast(getActivity(), 2);
				}
			break;
			
			}
		}
	}
	
	
	private void requestToGetAboutusForRestaurantID(String requestType){
		ALCUtils.debugLog(LOGID, "requestToGetAboutusForRestaurantID() - "+requestType);
		
		cacheResponse   = FileLoader.getCacheJSONResponseFileAsString(FileCache.ABOUTUS_JSON(getActivity()));
		
		// The flag is recomputed from disk on every request, so a deleted cache file is noticed
		// even if an earlier call set the flag to true.
		if(FileLoader.isFileAvailable(FileCache.ABOUTUS_HTML())){
			isCacheAboutusHtmlFileExists = true;
		}else{
			isCacheAboutusHtmlFileExists = false;
		}
		
		// Load shows the cached page at once if one exists; Reload comes after onResume has
		// already loaded the page, so it only refreshes the flag and sends the request.
		if(requestType.equalsIgnoreCase("Load")){
			if(isCacheAboutusHtmlFileExists){
				ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
				loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
			}
		}else if(requestType.equalsIgnoreCase("BReload")){
			// BReload clears the flag after the disk check, so a reload with a cached page still
			// shows the spinner, shows toasts on codes 1 and 3, and reloads the HTML from any
			// parsed response whatever its version.
			isCacheAboutusHtmlFileExists = false;
		}else if(requestType.equalsIgnoreCase("Reload")){
		}
		
		getHttpConnection().setHandler(new AboutusRequestHandler());
		getHttpConnection().get(String.format("%sv2/aboutus.php?rid=%s",ALCSettings.getApiURL(),GlobalVariables.getInstance().getRestaurantId()));
	}
	
	private void requestToGetAboutusHtml(String htmlLink){
		// A separate connection is used so the HTML reply goes to AboutusHtmlRequestHandler
		// without replacing the handler on the shared JSON connection.
		HttpConnection mHttpConnection = new HttpConnection(getActivity());
		mHttpConnection.setHandler(new AboutusHtmlRequestHandler());
		mHttpConnection.get(htmlLink);
	}
	
	private void updateAboutusInfo(AboutUs mAboutUs,String mServerResponse){
		// The new JSON is cached before the HTML is fetched, so the next request compares against
		// this version even if the HTML download fails.
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.ABOUTUS_JSON(getActivity()));
		if(mAboutUs.getAboutURL().length() > 0){
			requestToGetAboutusHtml(mAboutUs.getAboutURL());
		}else{
			ALCUtils.debugLog(LOGID, "---No Aboutus url---");
			// With an empty link, an empty page in the background colour is written as the cached
			// HTML and shown, so later requests find a cached page.
			FileLoader.cacheJSONResponseAsFile(String.format("<html><body bgcolor=\"%s\"></body></html>"
					,ALCUtils.getColorString(ALCSettings.BG_COLOR) ),FileCache.ABOUTUS_HTML());
			loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
			showLoadingView(false);
		}
	}
	
	
	private void updateHtmlFontColorAndLoadIntoWebview(String mServerResponse){
		ALCUtils.debugLog(LOGID, "updateHtmlFontColorAndLoadIntoWebview()");
		// The downloaded page's placeholders are replaced with the configured background colour,
		// font colour and a font file URL under the app's raw resources before caching.
		String cacheFileString = mServerResponse.replace("%BodyBGColor%"
			,ALCUtils.getColorString(ALCSettings.BG_COLOR)).replace("%BodyFontColor%"
			,ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR))
				.replace("%BodyFont%","file:///android_res/raw/"+ALCSettings.DESCRIPTION_FONT_FILE_NAME);
		FileLoader.cacheJSONResponseAsFile(cacheFileString,FileCache.ABOUTUS_HTML());
		
		// Marks the cache as present, so later resumes load the file first and toasts are
		// suppressed.
		isCacheAboutusHtmlFileExists = true;
		showLoadingView(false);
		loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
	}
	
	private void loadWebViewWithUrl(String mUrl){
		// Exceptions from the load are printed and swallowed, so callers carry on; in
		// updateAboutusInfo, for example, the spinner is still hidden afterwards.
		try{
			getWebView().loadUrl(mUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onReloadClick(){
		showLoadingView(true);
		requestToGetAboutusForRestaurantID("BReload");
		// getArguments() must be non-null here for the tab name lookup.
		GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
	}
	
	@Override
	public void onThemeUpdateListener() {
		super.onThemeUpdateListener();
		// A theme change forces a full refetch, so the HTML is themed again with the new colours.
		requestToGetAboutusForRestaurantID("BReload");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// Returning from the detail view skips one refresh and clears the global flag, so the next
		// resume reloads as usual.
		if(!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT){
			// The flag reflects this fragment's last request; on a first resume it is false, and
			// Load then checks the disk itself.
			if(isCacheAboutusHtmlFileExists){
				loadWebViewWithUrl(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()));
				requestToGetAboutusForRestaurantID("Reload");
			}else{
				requestToGetAboutusForRestaurantID("Load");
			}
		}else{
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID,"onPause()");
	}
}
