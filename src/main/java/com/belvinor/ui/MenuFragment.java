/*
 * Shows a restaurant's menu either as a grid of categories or as a sectioned list of items, and
 * keeps it in step with the server through a cached JSON file. onResume picks requestMenuLoad or
 * requestMenuReload, and both lead to requestToGetMenusVersionForRestaurantID. That method reads
 * the cache, renders it on a first load, and then asks the server for a version response, which
 * MenusVersionRequestHandler compares with the cache. On a mismatch, or when there is no cache,
 * requestToGetMenusForRestaurantID fetches the full menu, MenusRequestHandler parses it, and
 * updateMenu saves it and renders it. The flags isCacheMenuJsonFileExits, isPullToRefresh,
 * isGridPullToRefresh and isLoadingInProgress carry state between these steps, and every finished
 * request ends with checkAndStartMenuDetailActivity.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MenuInfo;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.adapter.MenuCategoryAdapter;
import com.belvinor.ui.adapter.SectionListAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.ui.widget.SectionListView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Silences lint about the non-static inner Handler classes below, which hold an implicit reference
 * to this fragment while a request is pending.
 */
@SuppressLint("HandlerLeak")
public class MenuFragment extends Fragment implements BelviNorTabActivity.ThemeUpdateListener
{
	private final String 	LOGID						= "MenuFragment";
	
	public static final String CAT_ID 					= "cat_id";
	public static final String CAT_TITLE 				= "cat_title";
	/**
	 * Bundle keys that startSubMenuActivity uses to pass a tapped category's id and title to
	 * SubMenuFragment.
	 */
	public static final String MENU_CAT_ID 				= "menu_cat_id";
	public static final String MENU_CAT_TITLE 			= "menu_cat_title";
	/**
	 * Tag values stored on the shared header button by updateCartButtonVisibility; the click
	 * listener compares them case-insensitively.
	 */
	public static final String RELOAD_BUTTON 			= "reload";
	public static final String CART_BUTTON 				= "cart";
	
	private PullToRefreshGridView mPullRefreshGridView;

	private SectionListView 	mMenuSectionListView;
	private GridView 			mCategoryGridView;
	
	private LinearLayout 		mMainLayout;
	private LinearLayout 		loadingView;
	private FrameLayout 		mMenuFrame;
	
	private TextView 			noMenuText, cartBadge;
	private ImageButton 		reloadAndCartButton;
	
	private HttpConnection 				mHttpConnection;
	private JSONResponseParseHandler 	mJsonResponseParseHandler;
	private SectionListAdapter 			mSectionListAdapter;
	private MenuCategoryAdapter 		mMenuCategoryAdapter;
	private MenuAdapter 				mMenuAdapter;
	
	/**
	 * The last parsed menu, from either the cache or the server; null until the first successful
	 * parse, and read by the click handlers, the cart badge and the scanned-item lookup.
	 */
	private MenuInfo 			mMenuInfo;
	/**
	 * The raw cached JSON, re-read on every version request so it can be compared with the
	 * server's version response.
	 */
	private String 				cacheResponse;
	
	private boolean 			isCacheMenuJsonFileExits 			= false;
	/**
	 * Set by a list pull and cleared by OnPullToRefreshListener.updateUI, or by
	 * notifyMenuSectionListPullToRefreshComplete when that throws; onReloadClick does nothing
	 * while it is set.
	 */
	private boolean 			isPullToRefresh 					= false;
	/**
	 * Set by a grid pull and cleared by notifyGridViewPullToRefreshComplete; while it is set,
	 * MenusRequestHandler also records the refresh time.
	 */
	private boolean 			isGridPullToRefresh 				= false;
	/**
	 * True from a handler's code 0 until that request ends; requestMenuReload skips a new request
	 * while it is set.
	 */
	private boolean 			isLoadingInProgress 				= false;
	
	/**
	 * Never reassigned in this class, so every request sends cid=0.
	 */
	private int 				menuCategoryId 						= 0;
	/**
	 * Scroll positions saved on item click and restored with setSelection when the adapters are
	 * rebuilt, so returning from a detail screen keeps the user's place.
	 */
	private int 				firstSectionVisibleItem 			= 0;
	private int 				firstGridVisibleItem 				= 0;
	/**
	 * True from onActivityCreated until onDestroyView; it gates the full-menu fetch that follows a
	 * grid pull.
	 */
	private boolean 			isFragmentCreated 					= false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_menu"), container, false);
		
		// Fields outlive the view while the fragment sits on the back stack, so this reset keeps a
		// flag left by an earlier view's request from blocking requestMenuReload.
		isLoadingInProgress = false;
		setupViews(v);
		
		return v;
	}
	
	private void setupViews(View v)
	{
		loadingView = v.findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mMainLayout = v.findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mMenuFrame = v.findViewById(ALCUtils.getResourceId("id", "menu_frame"));
		noMenuText = v.findViewById(ALCUtils.getResourceId("id", "no_menu_text"));
		noMenuText.setText("No Item Added");
		
		mPullRefreshGridView = v.findViewById(ALCUtils.getResourceId("id", "category_grid"));
		
		// The stored time defaults to an empty string, so no label is shown until
		// setUpdatedCurrentTime has run once after a grid pull.
		if(getLastUpdatedTime().length() > 0)
			mPullRefreshGridView.setLastUpdatedLabel("Last Updated: " + getLastUpdatedTime());
		
		// Item clicks and the adapter go on the inner GridView, not on the pull-to-refresh
		// wrapper.
		mCategoryGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				if(getLastUpdatedTime().length() > 0)
					mPullRefreshGridView.setLastUpdatedLabel("Last Updated: " + getLastUpdatedTime());
				
				// Set before the request so that onReloadClick is ignored meanwhile and
				// MenusRequestHandler knows to close the grid spinner.
				isGridPullToRefresh = true;
				
				// "BReload" clears isCacheMenuJsonFileExits, so the version handler always falls
				// through to a full menu fetch instead of comparing versions.
				requestToGetMenusVersionForRestaurantID("BReload");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {}
		});
		
		mMenuSectionListView = v.findViewById(ALCUtils.getResourceId("id", "section_list_view"));
		mMenuSectionListView.setOnUpdateTask(new OnPullToRefreshListener());
		
		// Also installs both item-click listeners, so each theme re-application sets them again.
		setupThemeToViews();
	}
	
	/**
	 * Runs on every onResume because the header belongs to the activity: it resets the header,
	 * then takes back the right button and the badge. updateCartButtonVisibility and showCartBadge
	 * dereference these two views, so they depend on this having run first.
	 */
	private void setHeaderButtons()
	{
		((BelviNorTabActivity)getActivity()).resetHeaderButtons();
		
		// Initialize Right Header Buttons
		reloadAndCartButton = ((BelviNorTabActivity)getActivity()).getHeaderRightSmallButton();
		// The button starts with no tag, which the click listener treats as reload until
		// updateCartButtonVisibility tags it.
		reloadAndCartButton.setVisibility(View.VISIBLE);
		
		reloadAndCartButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Until a menu has loaded the tag is unset and the button shows the reload icon.
				String cartBtnTag = v.getTag() != null ? (String) v.getTag() : RELOAD_BUTTON;
				
				if(cartBtnTag.equalsIgnoreCase(RELOAD_BUTTON))
				{
					onReloadClick();
				}
				else if(cartBtnTag.equalsIgnoreCase(CART_BUTTON))
				{
					// The cart page URL is built from the current restaurant id and opened in the
					// activity's detail web view.
					String cartUrl = ALCSettings.getCartWebpageURL(GlobalVariables.getInstance().getRestaurantId());
					((BelviNorTabActivity) getActivity()).startDetailWebViewActivity(cartUrl, "webview_type_cart");
				}
			}
		});
		
		cartBadge = ((BelviNorTabActivity)getActivity()).getHeaderCartBadge();
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);
		// Registered here rather than in onCreateView because it needs the host activity;
		// onDestroy removes it again.
		isFragmentCreated = true;
		((BelviNorTabActivity)getActivity()).setThemeUpdateListener(this);
	}
    
    /**
     * Applies the current theme colours and font, and wires the item clicks for both the list and
     * the grid.
     */
    private void setupThemeToViews()
    {
    	ALCUtils.debugLog(LOGID,"setupThemeToViews()");
    	
    	mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
    	
    	noMenuText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		noMenuText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		
		mMenuSectionListView.setDivider(null);
		mMenuSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3)
			{
				// Saves the scroll position before leaving, so the next rebuild in onResume can
				// restore it.
				if(mMenuSectionListView != null)
					firstSectionVisibleItem = mMenuSectionListView.getFirstVisiblePosition();
				
				// Closes any list pull spinner that is still running before another fragment is
				// pushed.
				notifyMenuSectionListPullToRefreshComplete();
				
				// Only SubMenu rows open a detail screen; any other row type in the list is
				// ignored.
				if(adapterView.getItemAtPosition(position) instanceof SubMenu)
				{
					SubMenu subMenu = (SubMenu) adapterView.getItemAtPosition(position);
					// The cart flag is copied from the whole menu onto the item, because the
					// detail screen only receives the item through GlobalVariables.
					subMenu.setUsingCart(mMenuInfo.isUsingCart());
					GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
					
					startMenuDetailActivity();
				}
			}
		});
		
		
		mCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3)
			{
				if(mCategoryGridView != null)
					firstGridVisibleItem = mCategoryGridView.getFirstVisiblePosition();
				
				notifyGridViewPullToRefreshComplete();
				
				// Only MenuCategory cells open the next level; that screen gets the category's id
				// and title.
				if(adapterView.getItemAtPosition(position) instanceof MenuCategory)
				{
					MenuCategory menuCat = (MenuCategory) adapterView.getItemAtPosition(position);
					
					startSubMenuActivity(menuCat.getCategoryId(), menuCat.getTitle());
				}
			}
		});
    }
    
    /**
     * Chooses the layout from the category type: "M" shows the category grid, "S" shows the
     * sectioned item list, and any other value only hides the spinner and leaves the previous
     * views as they were.
     */
    private void setAdapterToMenu()
    {
    	ALCUtils.debugLog(LOGID,"setAdapterToMenu()");
    	
    	updateCartButtonVisibility();
    	
    	if(mMenuInfo.getCategoryType().equalsIgnoreCase("M"))
    	{
    		mMenuSectionListView.setVisibility(View.GONE);
    		noMenuText.setVisibility(View.GONE);
    		mMenuSectionListView.hideSectionHeaderView();
    		mCategoryGridView.setVisibility(View.VISIBLE);
    		
    		// Dropping the list adapters matters because onResume tests mSectionListAdapter first;
    		// leaving it set would send a grid menu down the list branch.
    		mMenuAdapter = null;
    		mSectionListAdapter = null;
    		
    		setAdapterToCategoryMenuList();
    	}
    	else if(mMenuInfo.getCategoryType().equalsIgnoreCase("S"))
    	{
    		mCategoryGridView.setVisibility(View.GONE);
    		noMenuText.setVisibility(View.GONE);
    		mMenuSectionListView.setVisibility(View.VISIBLE);
    		
    		// The grid adapter is dropped, but the grid keeps whatever adapter it had; it is only
    		// hidden.
    		mMenuCategoryAdapter = null;
    		
    		setAdapterAndItsSectionsToMenuList();
    	}
    	else
    	{
    		showLoadingView(false);
    	}
    }
    
    /**
     * Builds a fresh category adapter over the parsed list, or shows the "No Item Added" text when
     * the list is empty.
     */
    private void setAdapterToCategoryMenuList()
    {
    	ALCUtils.debugLog(LOGID,"setAdapterToCategoryMenuList()");
    	
    	showLoadingView(false);
    	
    	List<MultiTierMenu> multiTierList = mMenuInfo.getMultiTierMenuList();
    	
    	if(multiTierList.size() > 0)
    	{
    		mMenuFrame.setVisibility(View.VISIBLE);
    		mMenuCategoryAdapter = new MenuCategoryAdapter(getActivity(), multiTierList);
    		mCategoryGridView.setAdapter(mMenuCategoryAdapter);
    		
    		// A saved position of 0 needs no call, since the grid already starts at the top.
    		if(firstGridVisibleItem > 0)
    			mCategoryGridView.setSelection(firstGridVisibleItem);
    	}
    	else
    	{
    		noMenuText.setVisibility(View.VISIBLE);
    		mMenuFrame.setVisibility(View.GONE);
    	}
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void setAdapterAndItsSectionsToMenuList()
    {
    	ALCUtils.debugLog(LOGID,"setAdapterAndItsSectionsToMenuList()");
    	
    	showLoadingView(false);
    	
    	List<MultiTierMenu> multiTierList = mMenuInfo.getMultiTierMenuList();
    	
    	if(multiTierList.size() > 0)
    	{
    		mMenuFrame.setVisibility(View.VISIBLE);
    		// The same MenuAdapter is reused and refilled through getMenuAdapter, but a new
    		// SectionListAdapter is wrapped around it on every call.
    		getMenuAdapter().setListData(multiTierList);
    		getMenuAdapter().setIsShowDividers(true);
    		
    		mSectionListAdapter = new SectionListAdapter(getActivity().getLayoutInflater(), getMenuAdapter());
    		mMenuSectionListView.setAdapter(mSectionListAdapter);
    		
    		if(firstSectionVisibleItem > 0)
    			mMenuSectionListView.setSelection(firstSectionVisibleItem);
    	}
    	else
    	{
    		noMenuText.setVisibility(View.VISIBLE);
    		mMenuFrame.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Lazily creates the item adapter once, so its list data and divider setting survive rebuilds.
     */
    private MenuAdapter getMenuAdapter()
    {
		if (mMenuAdapter == null)
		{
			mMenuAdapter = new MenuAdapter(getActivity());
		}
		
		return mMenuAdapter;
    }
    
    /**
     * Ignored while either pull-to-refresh is running, so the two cannot overlap. Otherwise it
     * shows the spinner and forces a full fetch with "BReload".
     */
    public void onReloadClick()
    {
    	if(isPullToRefresh == false && isGridPullToRefresh == false)
    	{
    		showLoadingView(true);
    		requestToGetMenusVersionForRestaurantID("BReload");
    		
    		// Needs fragment arguments that carry "tab_name"; the same key is passed on to detail
    		// fragments.
    		GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
    	}
    }
    
    /**
     * Stops the grid spinner only if a grid pull started it, and clears the flag even if
     * onRefreshComplete throws.
     */
    private void notifyGridViewPullToRefreshComplete()
    {
    	ALCUtils.debugLog(LOGID,"notifyGridViewPullToRefreshComplete()");
    	
    	try
		{
			if(isGridPullToRefresh)
			{
				mPullRefreshGridView.onRefreshComplete();
				isGridPullToRefresh = false;
			}
		}
    	catch (Exception e)
    	{
			isGridPullToRefresh = false;
			e.printStackTrace();
		}
    }
    
    /**
     * Unlike the grid version, this does not clear isPullToRefresh on success;
     * OnPullToRefreshListener.updateUI does that.
     */
    private void notifyMenuSectionListPullToRefreshComplete()
    {
    	try
		{
			if(isPullToRefresh)
			{
				mMenuSectionListView.onUpdateComplete();
			}
		}
    	catch (Exception e)
    	{
			isPullToRefresh = false;
			e.printStackTrace();
		}
    }
    
	/**
	 * One lazily created connection serves the version requests; each call replaces its handler.
	 */
	private HttpConnection getHttpConnection()
	{
		if(mHttpConnection == null)
			mHttpConnection = new HttpConnection(getActivity());
		
		return mHttpConnection;
	}
	
	private JSONResponseParseHandler getJSONResponseParseHandler()
	{
		if(mJsonResponseParseHandler == null)
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		
		return mJsonResponseParseHandler;
	}
	
	/**
	 * requestType selects the path. "Load" renders any cache at once and still checks the version.
	 * "BReload" forgets the cache so a full fetch always follows. "Reload" keeps the cache flag,
	 * so an unchanged version means no download. For example, "Reload" with a non-empty cache and
	 * a matching version ends in MenusVersionRequestHandler without a second request.
	 */
	private void requestToGetMenusVersionForRestaurantID(String requestType)
	{
		ALCUtils.debugLog(LOGID,"requestToGetMenusVersionForRestaurantID() - " + requestType);
		
		// isCacheMenuJsonFileExits is true only when the cache file reads as a non-empty string;
		// a missing file (null) clears it, so a flag left from an earlier call is not trusted.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.MENU_JSON(getActivity()));
		
		if(cacheResponse != null)
		{
			if(cacheResponse.length() > 0)
			{
				isCacheMenuJsonFileExits = true;
			}
			else
			{
				isCacheMenuJsonFileExits = false;
			}
		}
		else
		{
			isCacheMenuJsonFileExits = false;
		}
		
		if(requestType.equalsIgnoreCase("Load"))
		{	
			if(isCacheMenuJsonFileExits == true)
			{
				ALCUtils.debugLog(LOGID,"--- Cache Menu Load ---");

	    		// The cached menu is shown straight away while the version request runs, so the
	    		// user does not wait on the network.
	    		mMenuInfo = getJSONResponseParseHandler().parseMenuResponse(cacheResponse);
	    		
	    		updateCartButtonVisibility();
	    		setAdapterToMenu();
			}
		}
		else if(requestType.equalsIgnoreCase("BReload"))
		{
			// Only the flag is cleared; the cached file itself stays until a full fetch overwrites
			// it.
			isCacheMenuJsonFileExits = false;
		}
		else if(requestType.equalsIgnoreCase("Reload"))
		{
			
		}
		
		getHttpConnection().setHandler(new MenusVersionRequestHandler());
		
		// This request carries ver=T, unlike the full-menu URL below; MenusVersionRequestHandler
		// passes its response to isServerAndCacheVersionSame together with the cache.
		getHttpConnection().get(String.format("%sv2/menus.php?rid=%s&cid=%d&api_ver=3&ver=T", 
				ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), menuCategoryId));
	}
	
	private void requestToGetMenusForRestaurantID()
	{
		ALCUtils.debugLog(LOGID,"requestToGetMenusForRestaurantID()");
		
		// A grid pull-to-refresh fetches the full menu only while the view is live
		// (isFragmentCreated); otherwise it just closes the grid spinner. All other callers always
		// fetch.
		if(isGridPullToRefresh)
		{
			if(isFragmentCreated)
			{
				// A separate connection is made here so its handler does not replace
				// MenusVersionRequestHandler on the shared one.
				HttpConnection httpConnection = new HttpConnection(getActivity());
				httpConnection.setHandler(new MenusRequestHandler());
				httpConnection.get(String.format("%sv2/menus.php?rid=%s&cid=%d&api_ver=3", 
						ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), menuCategoryId));
			}
			else
			{
				notifyGridViewPullToRefreshComplete();
			}
		}
		else
		{
			HttpConnection httpConnection = new HttpConnection(getActivity());
			httpConnection.setHandler(new MenusRequestHandler());
			httpConnection.get(String.format("%sv2/menus.php?rid=%s&cid=%d&api_ver=3", 
					ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), menuCategoryId));
		}
	}
	
	/**
	 * Handles the version request's messages: code 0 marks loading, code 2 carries the response,
	 * and codes 1 and 3 end the request without one.
	 */
	private class MenusVersionRequestHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				isLoadingInProgress = true;
				break;
			// The spinners close. The toast only appears when there is no cache, since a cached
			// menu is still on screen.
			case 1:
				notifyGridViewPullToRefreshComplete();
				notifyMenuSectionListPullToRefreshComplete();
				showLoadingView(false);
				
				if(!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 3);
				
				checkAndStartMenuDetailActivity();
				isLoadingInProgress = false;
				break;
			case 2:
				// Server response received in msg.obj
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID,"---Menus:---\n" + serverResponse + "\n---End---");
				
				if (isCacheMenuJsonFileExits)
				{
					ALCUtils.debugLog(LOGID,"---File already exits in Cache---");
					
					// On a mismatch the cached menu file is deleted and the full menu is
					// requested; on a match nothing is downloaded and the request ends here.
					if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse))
					{
						ALCUtils.debugLog(LOGID,"---Both version's are not same---");
						FileLoader.deleteCacheJSONHasFileNameStr("menu");
						
						requestToGetMenusForRestaurantID();
					}
					else
					{
						ALCUtils.debugLog(LOGID,"---Both version's are same---");
						showLoadingView(false);
						checkAndStartMenuDetailActivity();
						isLoadingInProgress = false;
					}
				}
				else
				{
					ALCUtils.debugLog(LOGID,"---File not exits in cache---");
					requestToGetMenusForRestaurantID();
				}
				
				break;
			case 3:
				showLoadingView(false);
				
				notifyGridViewPullToRefreshComplete();
				notifyMenuSectionListPullToRefreshComplete();
				
				if(!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 2);
				
				checkAndStartMenuDetailActivity();
				isLoadingInProgress = false;
				break;
			}
		}
	}
	
	/**
	 * Handles the full-menu request: it parses code 2's response and renders it, and ends the
	 * request on any code other than 0.
	 */
	private class MenusRequestHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case 0:
				isLoadingInProgress = true;
				break;
			case 2:
				// Server response received in msg.obj
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID,"---Menus---\n" + serverResponse + "\n---End---");
				// A null result means the response could not be parsed; the old menu and the cache
				// are then kept.
				MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(serverResponse);
				
				if(menuInfo != null)
				{
					updateMenu(serverResponse, menuInfo);
				}
				else
				{
					ALCUtils.debugLog(LOGID,"Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				
				// Only a grid pull records the refresh time; that time appears as the label on the
				// next grid pull.
				if(isGridPullToRefresh)
				{
					notifyGridViewPullToRefreshComplete();
					setUpdatedCurrentTime();
				}
				notifyMenuSectionListPullToRefreshComplete();
				checkAndStartMenuDetailActivity();
				isLoadingInProgress = false;
				break;
			case 1:
				
				notifyGridViewPullToRefreshComplete();
				notifyMenuSectionListPullToRefreshComplete();
				showLoadingView(false);
				
				if(!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 3);
				
				checkAndStartMenuDetailActivity();
				isLoadingInProgress = false;
				break;
			case 3:
				
				showLoadingView(false);
				notifyGridViewPullToRefreshComplete();
				notifyMenuSectionListPullToRefreshComplete();
				
				if(!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 2);
				
				checkAndStartMenuDetailActivity();
				isLoadingInProgress = false;
				break;
			}
		}
	}
	
	/**
	 * Writes the response to the cache before rendering, so the next "Load" shows this menu at
	 * once.
	 */
	private void updateMenu(String mServerResponse, MenuInfo menuInfoObj)
	{
		ALCUtils.debugLog(LOGID,"---updateMenu()---");
		
		FileLoader.cacheJSONResponseAsFile(mServerResponse, FileCache.MENU_JSON(getActivity()));
		this.mMenuInfo = menuInfoObj;
		setAdapterToMenu();
		
		isLoadingInProgress = false;
	}
	
	/**
	 * Called by the host activity; it re-applies the theme, redraws the list rows and clears the
	 * global flag that asked for the update.
	 */
	public void updateTheme()
	{
		ALCUtils.debugLog(LOGID,"updateTheme()");
		setupThemeToViews();
		if(mSectionListAdapter != null)
		{
			mSectionListAdapter.notifyDataSetChanged();
		}
		GlobalVariables.getInstance().isMenuThemeUpdatedRequired = false;
	}
	
	/**
	 * Switches the shared header button between cart and reload, according to the menu's cart
	 * flag. With no menu loaded, the button keeps its current icon and tag.
	 */
	private void updateCartButtonVisibility()
	{
		if(mMenuInfo != null)
		{
			if(mMenuInfo.isUsingCart())
			{
				reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
				reloadAndCartButton.setTag(CART_BUTTON);
			}
			else
			{
				reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_reload"));
				reloadAndCartButton.setTag(RELOAD_BUTTON);
			}
		}
		
		updateCartBadge();
	}
    
    /**
     * A count of -1 hides the badge. For example, CART_COUNT=3 with a cart-enabled menu shows "3",
     * while a missing key or a menu without a cart gives -1.
     */
    private void updateCartBadge()
    {
    	SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
    	int cartCount = -1;
    	
    	if(mMenuInfo != null)
    	{
    		if (sharedPreference.contains("CART_COUNT") && mMenuInfo.isUsingCart())
    			cartCount = sharedPreference.getInt("CART_COUNT", -1);
    		else
    			cartCount = -1;
    		
    		ALCUtils.debugLog(LOGID,"cartCount - " + cartCount);
    		showCartBadge(cartCount);
    	}
    }
    
    /**
     * Zero and negative counts both hide the badge.
     */
    private void showCartBadge(int value)
    {
    	if(value > 0)
    	{
    		cartBadge.setText(String.valueOf(value));
    		cartBadge.setVisibility(View.VISIBLE);
        }
        else
        {
        	cartBadge.setVisibility(View.GONE);
        }
    }
    
    /**
     * The tapped or scanned item is not in the bundle; the detail fragment reads it from
     * GlobalVariables.
     */
    private void startMenuDetailActivity()
	{
		Bundle bundle = new Bundle();
		bundle.putString("tab_name", getArguments().getString("tab_name"));
		bundle.putBoolean("is_favorite", false);
		((BelviNorTabActivity) getActivity()).pushDetailFragment(MenuDetailFragment.class, bundle);
	}
	
	private void startSubMenuActivity(String catId, String catTitle)
	{
		Bundle bundle = new Bundle();
		bundle.putString("tab_name", getArguments().getString("tab_name"));
		bundle.putString(MENU_CAT_ID, catId);
		bundle.putString(MENU_CAT_TITLE, catTitle);
		((BelviNorTabActivity) getActivity()).pushDetailFragment(SubMenuFragment.class, bundle);
	}
	
	private void showLoadingView(boolean value)
	{
		if(value)
			loadingView.setVisibility(View.VISIBLE);
		else
			loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Decides between a fresh load and a background check. If either adapter already holds rows,
	 * the current menu stays on screen and "Reload" checks the version. Otherwise the spinner
	 * shows and "Load" renders the cache first.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		ALCUtils.debugLog(LOGID,"onResume()");
		
		setHeaderButtons();
		
		if(mSectionListAdapter != null)
		{
			if(mSectionListAdapter.getCount() > 0)
			{
				// The list is rebuilt from the stored menu so the saved scroll position is applied
				// again.
				if(mMenuInfo != null && mMenuInfo.getMultiTierMenuList() != null)
					setAdapterAndItsSectionsToMenuList();
				
				requestMenuReload();
				updateCartButtonVisibility();
			}
			else
			{
				requestMenuLoad();
			}
		}
		else
		{
			if(mCategoryGridView != null)
			{
				// getCount is 0 when the grid has no adapter yet, which routes a first visit to
				// requestMenuLoad.
				if(mCategoryGridView.getCount() > 0)
				{
					requestMenuReload();
					updateCartButtonVisibility();
				}
				else
				{
					requestMenuLoad();
				}
			}
			else
				requestMenuLoad();
		}
	}
	
	@Override
	public void onThemeUpdateListener()
	{
		setupThemeToViews();
	}
	
	private void requestMenuReload()
	{
		ALCUtils.debugLog(LOGID,"requestMenuReload()");
		// A background reload is skipped while another request is still marked as in progress.
		if(!isLoadingInProgress)
			requestToGetMenusVersionForRestaurantID("Reload");
	}
	
	private void requestMenuLoad()
	{
		ALCUtils.debugLog(LOGID,"requestMenuLoad() - Menu not available");
		showLoadingView(true);
		requestToGetMenusVersionForRestaurantID("Load");
	}
	
	/**
	 * Clears the selection first, so the caller sees null when nothing matches. For an "M" menu,
	 * an item with only the scanned id is built, because the grid holds categories, not items. For
	 * an "S" menu, the first top-level SubMenu whose id matches, ignoring case, is selected.
	 */
	private void setSelectedSubMenuFromSubMenuId(String subMenuId)
	{
		GlobalVariables.getInstance().setSelectedSubMenu(null);
		
		// With no menu loaded (e.g. the first request failed) there is nothing to search.
		if(mMenuInfo == null)
			return;
		
		if(mMenuInfo.getCategoryType().equalsIgnoreCase("M"))	// If Multi-Tier Object found
    	{
			SubMenu submenu = new SubMenu();
			submenu.setMenuID(subMenuId);
			submenu.setFromQRSCan(true);
			submenu.setImageDate("");
			submenu.setPrice("");
			submenu.setSpecialPrice("");
			submenu.setTitle("");
			submenu.setMediaURL("");
			submenu.setThumbnailImageURL("");
			submenu.setOriginalImageURL("");
			
			GlobalVariables.getInstance().setSelectedSubMenu(submenu);
    	}
		else if(mMenuInfo.getCategoryType().equalsIgnoreCase("S"))	// If Sub-Menu Object found
    	{
			List<MultiTierMenu> multiTierList = mMenuInfo.getMultiTierMenuList();
			
			// Only the top-level entries of the list are searched.
			for(int j = 0; j < multiTierList.size(); j++)
			{
				if(multiTierList.get(j) instanceof SubMenu)
				{
					SubMenu subMenuObject = (SubMenu) multiTierList.get(j);
					
					if(subMenuObject.getMenuID().equalsIgnoreCase(subMenuId))
					{
						GlobalVariables.getInstance().setSelectedSubMenu(subMenuObject);
						return;
					}
				}
			}
    	}
	}
	
	/**
	 * Runs after every request outcome so that a pending scanned item opens once the menu is
	 * known. The scanned id is cleared on every path, so each scan is handled only once.
	 */
	private void checkAndStartMenuDetailActivity()
	{
		String scannedItemId = GlobalVariables.getInstance().getScannedItemId();
		if(scannedItemId != null)
		{
			if(ALCUtils.checkConnection(getActivity()))
			{
				setSelectedSubMenuFromSubMenuId(scannedItemId);
				
				SubMenu submenu = GlobalVariables.getInstance().getSelectedSubMenu();
				
				if(submenu != null)
				{
					startMenuDetailActivity();
				}
				else
				{
					AlertUtils.showToast(getActivity(), "Scanned Item Not Found");
				}
				
				GlobalVariables.getInstance().setScannedItemId(null);
			}
			else
			{
				AlertUtils.showToast(getActivity(), 2);
				GlobalVariables.getInstance().setScannedItemId(null);
			}
		}
	}
	
	private String getLastUpdatedTime()
	{
		// An empty string means no grid refresh has been recorded yet.
		return ALCUtils.getSharedPreference().getString("grid_menu_last_updated_time", "");
    }
	
	private void setUpdatedCurrentTime()
	{
		// Day-first, 24-hour format with an English locale, so the label does not depend on the
		// device language.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    	Calendar mCalendar = Calendar.getInstance();
    	
    	String strTimeDate = mSimpleDateFormat.format(mCalendar.getTime()).toString();
		ALCUtils.setStringPreference("grid_menu_last_updated_time", strTimeDate);
	}
	
	@Override
	public void onDestroyView()
	{
		// Cleared before the view goes away, so a grid pull response that arrives later skips the
		// full fetch and only closes the spinner.
		isFragmentCreated = false;
		super.onDestroyView();
		ALCUtils.debugLog(LOGID,"onDestroyView()");
	}
	
	@Override
	public void onDestroy()
	{
		// Unregisters this fragment from the activity so it receives no more theme callbacks.
		super.onDestroy();
		((BelviNorTabActivity)getActivity()).setThemeUpdateListener(null);
	}
	
	/**
	 * Bridges the list's pull gesture to the same forced refresh that the grid pull uses.
	 */
	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask
	{
		@Override
		public void onUpdateStart()
		{
			// The flag is set before the request, so onReloadClick is ignored until updateUI
			// clears it.
			isPullToRefresh = true;
			
			requestToGetMenusVersionForRestaurantID("BReload");
		}

		@Override
		public void updateBackground()
		{
			
		}

		@Override
		public void updateUI()
		{
			isPullToRefresh = false;
		}
	}
	
}
