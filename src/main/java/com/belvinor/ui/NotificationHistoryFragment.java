/*
 * Shows a restaurant's notification history in a pull-to-refresh list and lets the user switch
 * push notifications on or off. On each resume, the fragment wires up the header reload button,
 * the pull listener and the push buttons, then calls requestToGetNotificationHistory. That method
 * may first fill the list from a cached JSON file, and it always sends a GET for the current
 * history. NotificationRequestHandler receives the request's progress and result and parses the
 * body. It replaces the list and the cache file only when there was no cache to compare against or
 * the server version differs. isCacheNotificationJsonFileExits, cacheResponse and isPullToRefresh
 * carry state from the request step to the handler.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Notification;
import com.belvinor.ui.adapter.NotificationHistoryAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

@SuppressLint("HandlerLeak")
public class NotificationHistoryFragment extends BaseListFragment {
	 
	/**
	 * Arguments for resetPushButtons, naming which button is shown as the current state.
	 */
	private static final int STATE_ON = 1;
	private static final int STATE_OFF = 2;

	private static String LOGID="NotificationHistoryActivity";
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	/**
	 * True when a cached body was read for the current request. The handler then shows no loading
	 * view on start and updates only on a version change. It is forced false for BReload so the
	 * response always replaces both the list and the cache.
	 */
	private boolean isCacheNotificationJsonFileExits = false;
	private String cacheResponse = null;
	/**
	 * True from the start of a pull refresh until the list calls updateUI. While it is set, the
	 * reload button does nothing and each request outcome ends the pull animation.
	 */
	private boolean isPullToRefresh=false;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showPushNotificationBar();
		setEmptyText(getString(ALCUtils.getResourceId("string","no_notification_mssg")));
		
	}
	
	/**
	 * Runs on every resume. It first resets the tab activity's header buttons, then installs this
	 * fragment's pull listener and its reload and push click handlers.
	 */
	private void setHeaderButtons(){
		((BelviNorTabActivity)getActivity()).resetHeaderButtons();
		((RefreshableListView) getListView()).setOnUpdateTask(new OnPullToRefreshListener());
		ImageButton mReloadButton = ((BelviNorTabActivity)getActivity()).getHeaderRightSmallButton();
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onReloadClick();
			}
		});
		Button pushOnButton = getPushOnButton();
		pushOnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPushOnClick();
			}
		});
		Button pushOffButton = getPushOffButton();
		pushOffButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPushOffClick();
			}
		});
		
	}
	
	/**
	 * Hides the loading view and hands the parsed list to the adapter, which is created on first
	 * use.
	 */
	private void setAdapterToNotificationList(Notification mNotification){
		
		ALCUtils.debugLog(LOGID, "setAdapterToNotificationList()");
		showLoadingView(false);
		// An empty list clears the rows shown before and shows the empty text.
		if(mNotification.getNotificationList().size()>0)
		{	
			getNotificationHistoryAdapter().setListData(mNotification.getNotificationList());
			getNotificationHistoryAdapter().notifyDataSetChanged();
			showEmptyTextView(false);
		}
		else{
			getNotificationHistoryAdapter().setListData(mNotification.getNotificationList());
			getNotificationHistoryAdapter().notifyDataSetChanged();
			showEmptyTextView(true);
		}
	}
	
	/**
	 * Created lazily. The first call, onResume's count check, installs an empty adapter whose
	 * count of 0 selects the Load path.
	 */
	private NotificationHistoryAdapter getNotificationHistoryAdapter(){
		if(getListAdapter() == null){
			setListAdapter(new NotificationHistoryAdapter(getActivity()));
		}
		return (NotificationHistoryAdapter)getListAdapter();
	}
	
	private HttpConnection getHttpConnection(){
		if(mHttpConnection == null){
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}
	private JSONResponseParseHandler getJSONResponseParseHandler(){
		if(mJsonResponseParseHandler == null){
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		}
		return mJsonResponseParseHandler;
	}
	
	
	/**
	 * requestType is Load, Reload or BReload. Load shows the cache at once if present. Reload
	 * means rows are already shown, so the cache is read only for the version check. BReload
	 * ignores the cache, so the response is always applied. Every type ends by sending the GET,
	 * whose outcome arrives in NotificationRequestHandler. Example: a first visit with a cached
	 * file shows the cached rows, and the server body replaces them only if its version differs.
	 */
	private void requestToGetNotificationHistory(String requestType){
		
		ALCUtils.debugLog(LOGID, "requestToGetNotificationHistory() - " +requestType);
		
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.NOTIFICATION_JSON(getActivity()));
		if(cacheResponse!=null){
			isCacheNotificationJsonFileExits=true;
		}
		else{
			isCacheNotificationJsonFileExits=false;
		}
		if(requestType.equalsIgnoreCase("Load")){
			if(isCacheNotificationJsonFileExits){
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
				setAdapterToNotificationList(getJSONResponseParseHandler().parseNotificationHistory(cacheResponse));
			}
		}
		else if(requestType.equalsIgnoreCase("Reload")){
			
		}
		else if(requestType.equalsIgnoreCase("BReload")){
			// Clearing the flag after the cache read makes the handler show the loading view. The
			// response then takes the no-cache branch, which ends a pull refresh and rewrites the
			// cache.
			isCacheNotificationJsonFileExits=false;
		}
		getHttpConnection().setHandler(new NotificationRequestHandler());
		getHttpConnection().get(String.format("%sv2/notification_history.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));					
	}
	
	/**
	 * Shows the list first, then saves the raw server body so the next Load can display it and
	 * compare versions.
	 */
	private void updateNotificationHistory(String mServerResponse, Notification notificationObj) {
		setAdapterToNotificationList(notificationObj);
		FileLoader.cacheJSONResponseAsFile(mServerResponse,FileCache.NOTIFICATION_JSON(getActivity()));
	}
	
	/**
	 * Does nothing outside a pull refresh. If ending the pull animation throws, the flag is
	 * cleared so the reload button responds again.
	 */
	private void notifyPullToRefreshComplete(){
		try{
			if(isPullToRefresh)			
				((RefreshableListView) getListView()).onUpdateComplete();
		}catch(Exception ex){
			isPullToRefresh=false;
			ex.printStackTrace();
		}
	}
	
	/**
	 * Push on button click.
	 */
	public void onPushOnClick(){
		ALCUtils.debugLog(LOGID, "onPushOnClick()");
		// Demo builds leave both push buttons unchanged and send no subscription change.
		if(!ALCSettings.IS_DEMO_APP){
			resetPushButtons(STATE_ON);
			((BelviNorTabActivity)getActivity()).subscribePushNotification();
		}
	}
	
	/**
	 * Push off button click.
	 */
	public void onPushOffClick(){
		ALCUtils.debugLog(LOGID, "onPushOffClick()");
		if(!ALCSettings.IS_DEMO_APP){
			resetPushButtons(STATE_OFF);
			((BelviNorTabActivity)getActivity()).unSubscribePushNotification();
		}
	}
	
	/**
	 * Reset push buttons.
	 *
	 * @param state the state
	 * 
	 */
	private void resetPushButtons(int state){
		// The chosen state's button is disabled with white text. The other stays enabled in the
		// title colour, so only a change of state can be clicked.
		switch(state){
		case STATE_ON:
			getPushOnButton().setEnabled(false);
			getPushOffButton().setEnabled(true);
			getPushOnButton().setTextColor(Color.WHITE);
			getPushOffButton().setTextColor(ALCSettings.TITLE_FONT_COLOR);
			break;
		case STATE_OFF:
			getPushOffButton().setEnabled(false);
			getPushOnButton().setEnabled(true);
			getPushOffButton().setTextColor(Color.WHITE);
			getPushOnButton().setTextColor(ALCSettings.TITLE_FONT_COLOR);
			break;
		}
	}
	
	public void onReloadClick(){
		ALCUtils.debugLog(LOGID, "onReloadClick()");
		// Ignored while a pull refresh runs, so this button and a pull never start overlapping
		// requests.
		if(!isPullToRefresh){
			showLoadingView(true);
			requestToGetNotificationHistory("BReload");
			GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// When the list already has rows, the cache is not shown again and is used only to check
		// for a newer version.
		if(getNotificationHistoryAdapter().getCount() > 0){
			requestToGetNotificationHistory("Reload");
		}
		else{
			requestToGetNotificationHistory("Load");
		}
		if(!ALCSettings.IS_DEMO_APP){
			if(((BelviNorTabActivity)getActivity()).isAppSubscribedToPushNotification())
				resetPushButtons(STATE_ON);
			else
				resetPushButtons(STATE_OFF);
		}
	}
	
	/**
	 * Message 0 starts a request, and 2 carries the body in msg.obj. Messages 1 and 3 end the
	 * request with a toast (codes 3 and 2). Each ending path hides the loading view. A body that
	 * parses to null leaves the list as it was.
	 */
	private class NotificationRequestHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			String mServerResponse;
			switch(msg.what){
				case 0:
					if(!isCacheNotificationJsonFileExits){
						showLoadingView(true);
					}
					break;
				case 1:
					notifyPullToRefreshComplete();
					showLoadingView(false);
					AlertUtils.showToast(getActivity(), 3);
					break;
				case 2:
					mServerResponse = (String)msg.obj;
					ALCUtils.debugLog(LOGID, "---Notification:---\n"+mServerResponse+"\n"+"---End---");

					showLoadingView(false);
					Notification notificationObj = getJSONResponseParseHandler().parseNotificationHistory(mServerResponse);
					if(notificationObj!=null){
						// When a cache exists, an equal version leaves both list and file
						// untouched. This branch does not end a pull refresh, but a pull always
						// arrives with the flag cleared by BReload.
						if(isCacheNotificationJsonFileExits){
							if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(mServerResponse, cacheResponse)){
								ALCUtils.debugLog(LOGID, "--Both version are not same--");
								updateNotificationHistory(mServerResponse, notificationObj);
							}
							else{
								ALCUtils.debugLog(LOGID, "--Both version are same--");
							}
						}
						else{
							ALCUtils.debugLog(LOGID, "--File doesn't exits in cache--");
							notifyPullToRefreshComplete();
							updateNotificationHistory(mServerResponse, notificationObj);
						}
					}
					else{
						ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
						notifyPullToRefreshComplete();
					}
				break;
				case 3:
					notifyPullToRefreshComplete();
					showLoadingView(false);
					AlertUtils.showToast(getActivity(), 2);
					break;
			}
		}
	}
	
	/**
	 * A pull forces a BReload request, and updateUI clears the pull flag once the list has
	 * finished its update.
	 */
	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask{

		public void onUpdateStart() {
			isPullToRefresh=true;
			requestToGetNotificationHistory("BReload");
		}
		
		public void updateBackground() {
		}

		public void updateUI() {
			isPullToRefresh=false;
		}
		
	}
	
}
