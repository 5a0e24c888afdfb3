/*
 * Shows one level of a restaurant's menu for a category id, showing cached data at once and then
 * checking the server for a newer version. On load it reads the cached JSON file for the category
 * and shows it if present, then asks the server for the menu version. MenusVersionRequestHandler
 * either keeps the cache when the versions match or fetches the full menu through
 * MenusRequestHandler, which caches the raw reply and rebinds the adapter. Tapping a sub-menu
 * opens its detail screen, and tapping a category pushes another instance of this fragment for
 * that category. A header button shared with the activity switches between reload and cart.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SubMenuFragment extends BaseListFragment {
	private final String LOGID = "SubMenuFragment";

	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	private MenuInfo mMenuInfo;
	private String cacheResponse;
	/**
	 * True only when a non-empty cached file was read. Error replies show a toast only while it is
	 * false, so no network error toast appears while cached content is on screen.
	 */
	private boolean isCacheMenuJsonFileExits = false;

	/**
	 * The default "0" is replaced in onActivityCreated by the saved state or the fragment
	 * arguments.
	 */
	private String menuCategoryId = "0";
	private String menuCategoryTitle = "";

	/**
	 * Set while a pull-to-refresh is running. It blocks the header reload and tells each reply
	 * handler to close the refresh indicator.
	 */
	private boolean isPullToRefresh = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state uses the keys cat_id and cat_title written in onSaveInstanceState. A fresh
		// start reads menu_cat_id and menu_cat_title from the arguments, as set by
		// startSubMenuActivity.
		if (savedInstanceState != null) {
			menuCategoryId = savedInstanceState.getString("cat_id");
			menuCategoryTitle = savedInstanceState.getString("cat_title");
		} else {
			menuCategoryId = getArguments().getString("menu_cat_id");
			menuCategoryTitle = getArguments().getString("menu_cat_title");
		}

		((RefreshableListView) getListView())
				.setOnUpdateTask(new OnPullToRefreshListener());
		setEmptyText("No Menu Added");
		showLoadingView(true);
		setHeaderButtons();
		// "Load" mode shows any cached menu before the server reply arrives.
		requestToGetMenusVersionForRestaurantID("Load");
	}

	private TextView cartBadge;
	private ImageButton reloadAndCartButton;

	/**
	 * The header button belongs to the activity, which resets it, so it is rebound here and again
	 * in onResume. Its tag, set in updateCartButtonVisibility, decides whether a tap reloads or
	 * opens the cart page.
	 */
	private void setHeaderButtons() {
		((BelviNorTabActivity) getActivity()).resetHeaderButtons();
		reloadAndCartButton = ((BelviNorTabActivity) getActivity())
				.getHeaderRightSmallButton();
		reloadAndCartButton.setVisibility(View.VISIBLE);
		reloadAndCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String btnTag = (String) v.getTag();
				if (btnTag.equalsIgnoreCase("reload"))
					onReloadClick();
				else if (btnTag.equalsIgnoreCase("cart")) {
					String URL = ALCSettings.getCartWebpageURL(GlobalVariables
							.getInstance().getRestaurantId());
					((BelviNorTabActivity) getActivity())
							.startDetailWebViewActivity(URL,
									"webview_type_cart");
				}
			}
		});
		cartBadge = ((BelviNorTabActivity) getActivity()).getHeaderCartBadge();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		notifyPullToRefreshComplete();
		if (lv.getItemAtPosition(position) instanceof SubMenu) {
			SubMenu subMenu = (SubMenu) lv.getItemAtPosition(position);
			// The sub-menu takes the whole menu's cart flag. It reaches the detail screen through
			// the global holder, not through the bundle.
			subMenu.setUsingCart(mMenuInfo.isUsingCart());
			GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
			startMenuDetailActivity();
		} else if (lv.getItemAtPosition(position) instanceof MenuCategory) {
			MenuCategory menuCat = (MenuCategory) lv
					.getItemAtPosition(position);
			startSubMenuActivity(menuCat.getCategoryId(), menuCat.getTitle());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("cat_id", menuCategoryId);
		outState.putString("cat_title", menuCategoryTitle);
		super.onSaveInstanceState(outState);
	}

	/**
	 * If the tier list is missing or empty, the empty text is shown instead and the adapter keeps
	 * whatever data it already had.
	 */
	private void setAdapterToMenuList() {
		ALCUtils.debugLog(LOGID, "setAdapterToMenuList()");
		showLoadingView(false);
		updateCartButtonVisibility();
		List<MultiTierMenu> multiTierList = mMenuInfo.getMultiTierMenuList();
		if (multiTierList != null && multiTierList.size() > 0) {
			getMenuAdapter().setListData(multiTierList);
			getMenuAdapter().notifyDataSetChanged();
			showEmptyTextView(false);
		} else {
			showEmptyTextView(true);
		}
	}

	private MenuAdapter getMenuAdapter() {
		if (getListAdapter() == null)
			setListAdapter(new MenuAdapter(getActivity()));
		return (MenuAdapter) getListAdapter();
	}

	private void onReloadClick() {
		// Ignored while a pull-to-refresh is running, so two version requests never start from
		// these two paths at once.
		if (isPullToRefresh == false) {
			showLoadingView(true);
			requestToGetMenusVersionForRestaurantID("BReload");
			GAUtils.trackDetailEvent(
					getArguments().getString("tab_name"),
					menuCategoryTitle, "Reload");
		}
	}

	private void notifyPullToRefreshComplete() {
		try {
			if (isPullToRefresh)
				((RefreshableListView) getListView()).onUpdateComplete();
		} catch (Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}

	private HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(
					getActivity());
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * Method checks whether a cache file exists for the requested category id
	 * and shows it on load, then requests the menu version from server.
	 */
	private void requestToGetMenusVersionForRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenusVersionForRestaurantID() ---");
		/** Cache JSON data **/
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(String.format(FileCache.SUBMENU_JSON(getActivity()), menuCategoryId));
		// A missing file (null) or an empty string counts as no cache.
		if (cacheResponse != null) {
			if (cacheResponse.length() > 0) {
				isCacheMenuJsonFileExits = true;
			} else {
				isCacheMenuJsonFileExits = false;
			}
		} else {
			isCacheMenuJsonFileExits = false;
		}

		/** Set adapter if cache data exits **/
		if (requestType.equalsIgnoreCase("Load")) {
			if (isCacheMenuJsonFileExits) {
				mMenuInfo = getJSONResponseParseHandler().parseMenuResponse(cacheResponse);
				setAdapterToMenuList();
			}
		} else if (requestType.equalsIgnoreCase("BReload")) {
			isCacheMenuJsonFileExits = false;
		} else if (requestType.equalsIgnoreCase("Reload")) {
		}

		/** Request to server **/
		getHttpConnection().setHandler(new MenusVersionRequestHandler());
		getHttpConnection().get(String.format("%sv2/menus.php?rid=%s&cid=%s&api_ver=3&ver=T", 
				ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), menuCategoryId));
	}

	/**
	 * Method requests to server to fetch Menu information for requested
	 * restaurant and category id
	 */
	private void requestToGetMenusForRestaurantID() {
		ALCUtils.debugLog(LOGID, "--- requestToGetMenusForRestaurantID()---");
		// A new connection is used for the full menu, so the shared connection keeps its version
		// handler.
		HttpConnection mHttpconnection = new HttpConnection(getActivity());
		mHttpconnection.setHandler(new MenusRequestHandler());
		mHttpconnection.get(String.format(
				"%sv2/menus.php?rid=%s&cid=%s&api_ver=3",
				ALCSettings.getApiURL(), GlobalVariables.getInstance()
						.getRestaurantId(), menuCategoryId));
	}

	/**
	 * Method caches JSON response and set that object to adapter
	 * 
	 * @param mServerResponse
	 *            String
	 */
	private void updateMenu(String mServerResponse, MenuInfo menuInfoObj) {
		ALCUtils.debugLog(LOGID, "---updateMenu()---");

		/** Cache JSON data **/
		FileLoader.cacheJSONResponseAsFile(
				mServerResponse,
				String.format(FileCache.SUBMENU_JSON(getActivity()),
						menuCategoryId));

		/** Set adapter **/
		mMenuInfo = menuInfoObj;
		setAdapterToMenuList();
	}

	private void startMenuDetailActivity() {
		Bundle bundle = ((BelviNorTabActivity) getActivity())
				.getCommonBundle(getArguments().getString("tab_name"));
		bundle.putBoolean("is_favorite", false);
		((BelviNorTabActivity) getActivity()).pushDetailFragment(
				MenuDetailFragment.class, bundle);
	}

	private void startSubMenuActivity(String catId, String catTitle) {
		Bundle bundle = new Bundle();
		bundle.putString("tab_name",
				getArguments().getString("tab_name"));
		bundle.putString("menu_cat_id", catId);
		bundle.putString("menu_cat_title", catTitle);
		((BelviNorTabActivity) getActivity()).pushDetailFragment(
				SubMenuFragment.class, bundle);
	}

	/**
	 * If no menu has been parsed yet, the button keeps its previous icon and tag.
	 */
	private void updateCartButtonVisibility() {
		if (mMenuInfo != null) {
			if (mMenuInfo.isUsingCart()) {
				reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
				reloadAndCartButton.setTag("cart");
			} else {
				reloadAndCartButton.setImageResource(ALCUtils.getResourceId("drawable", "ic_reload"));
				reloadAndCartButton.setTag("reload");
			}
		}
		updateCartBadge();
	}

	private void updateCartBadge() {
		SharedPreferences prefs = ALCUtils.getSharedPreference();
		// Stays -1, which hides the badge, unless the menu uses a cart and a count has been saved.
		// For example, a saved 3 shows "3" and a saved 0 hides the badge.
		int cartCount = -1;
		if (mMenuInfo != null) {
			if (prefs.contains("CART_COUNT")) {
				if (mMenuInfo.isUsingCart()) {
					cartCount = prefs.getInt("CART_COUNT", -1);
				}
			}
			ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
			showCartBadge(cartCount);
		}
	}
	
	private void showCartBadge(int value) {
		if (value > 0) {
			cartBadge.setText(String.valueOf(value));
			cartBadge.setVisibility(View.VISIBLE);
		} else {
			cartBadge.setVisibility(View.GONE);
		}
	}

	private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {
		@Override
		public void onUpdateStart() {
			// Pull-to-refresh takes the same path as the header reload: the cache is ignored when
			// deciding whether to fetch.
			isPullToRefresh = true;
			requestToGetMenusVersionForRestaurantID("BReload");
		}

		@Override
		public void updateBackground() {
		}

		@Override
		public void updateUI() {
			// Clearing the flag here lets the header reload work again once the list has finished
			// refreshing.
			isPullToRefresh = false;
		}
	};

	private class MenusRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the user has left the list has no screen to fill.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 1:
				// Cases 1 and 3 end loading the same way and differ only in the toast code, which
				// is shown only when no cache is on screen.
				notifyPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 3);
				break;
			case 2:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Menus:---\n" + mServerResponse
						+ "\n---End---");
				// If parsing returns null, the previous list and cache file stay as they were and
				// only the spinner is hidden.
				MenuInfo menuInfoObj = getJSONResponseParseHandler().parseMenuResponse(mServerResponse);
				if (menuInfoObj != null) {
					updateMenu(mServerResponse, menuInfoObj);
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
				}
				notifyPullToRefreshComplete();
				break;
			case 3:
				notifyPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 2);
				break;
			default:
				break;
			}
		};
	};

	private class MenusVersionRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// As above: no full request is started for a list the user has left.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 1:
				showLoadingView(false);
				notifyPullToRefreshComplete();
				if (!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 3);
				break;
			case 2:
				String mServerResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Menus Version:---\n" + mServerResponse + "\n---Response End---");
				// When a cached file exists and the versions match, the list already on screen is
				// kept. When they differ, cached menu files are deleted and the full menu is
				// fetched.
				if (isCacheMenuJsonFileExits) {
					ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
					if (getJSONResponseParseHandler().isServerAndCacheVersionSame(
							mServerResponse, cacheResponse)) {
						ALCUtils.debugLog(LOGID, "---Both version's are same---");
						showLoadingView(false);
					} else {
						// Send request
						ALCUtils.debugLog(LOGID, "---Both version's are not same---");
						FileLoader.deleteCacheJSONHasFileNameStr("menu");
						requestToGetMenusForRestaurantID();
					}
				} else {
					// Send request
					ALCUtils.debugLog(LOGID, "---File not exits in cache---");
					requestToGetMenusForRestaurantID();
				}
				break;
			case 3:
				showLoadingView(false);
				notifyPullToRefreshComplete();
				if (!isCacheMenuJsonFileExits)
					AlertUtils.showToast(getActivity(), 2);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// The header is rebound on every resume. The badge is refreshed only once the list has
		// items, because it reads the cart flag from the loaded menu.
		if (getMenuAdapter().getCount() > 0) {
			updateCartBadge();
		}
		GAUtils.trackDetailPageView(getArguments().getString(
				"tab_name"), menuCategoryTitle);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}
}
