/*
 * Shows a themed list of categories in a side menu and reports taps back to the hosting tab
 * activity. The list is filled from outside with either Rss objects or category maps, together
 * with the id of the item to highlight. Each setter stores the data and its selection, reapplies
 * the theme, then loads and refreshes the adapter, which is created on first use. If no theme is
 * available yet, onResume tries again. The header and root views found in onCreateView must exist
 * before any setter runs, because the theme step writes to them.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Rss;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.adapter.CategoryAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RightSlideMenuListFragment extends ListFragment {
	private static String LOGID = RightSlideMenuListFragment.class
			.getSimpleName();

	private LinearLayout rootLayout;
	private View headerBottomLine;
	private TextView header;

	private ThemeInfo themeInfo;
	/**
	 * Stays true until a theme has been applied, and onResume retries updateTheme while it is
	 * true.
	 */
	private boolean isThemeUpdateRequired = true;

	/** List of category objects */
	private List<Rss> mRssCatList = new ArrayList<Rss>();
	/**
	 * Each map describes one category, and tap handling reads its id under the key "categoryID".
	 */
	private List<HashMap<String, String>> mWpCategoryList = new ArrayList<HashMap<String, String>>();

	/**
	 * The RSS list and the map list each keep their own highlight id, so each setter restores its
	 * own selection.
	 */
	private String rssSelectionId = "";
	private String wpSelectionId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ALCUtils.debugLog(LOGID, "onCreateView()");
		View view = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_slide_menu"),
				container, false);
		header = view.findViewById(ALCUtils.getResourceId("id",
				"header"));
		headerBottomLine = view.findViewById(ALCUtils.getResourceId("id",
				"header_bottom_line"));

		rootLayout = view.findViewById(ALCUtils.getResourceId(
				"id", "category_root_view"));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no divider and a zero cache colour hint, the background colour set in updateTheme
		// shows through the list.
		getListView().setDivider(null);
		getListView().setCacheColorHint(0);
		getListView().setAdapter(getRightMenuListAdapter());
		updateTheme();
	}

	public void setAndUpdateRSSInfoToRightSlideMenu(String selectionID,
			List<Rss> rssCatList) {
		ALCUtils.debugLog(LOGID, "setAndUpdateRSSInfoToRightSlideMenu()");
		this.mRssCatList = rssCatList;
		this.rssSelectionId = selectionID;
		// The theme is reapplied on every update, so a theme that arrived after the view was set
		// up is picked up here as well.
		updateTheme();
		setRssInfo();
	}

	/**
	 * Method sets right side menu info to adapter
	 */
	public void setRssInfo() {
		getRightMenuListAdapter().setRSSListInfo(mRssCatList);
		getRightMenuListAdapter().setSelectedCategoryID(rssSelectionId);
		getRightMenuListAdapter().notifyDataSetChanged();
	}

	public void setWPInfo() {
		getRightMenuListAdapter().setWPCategoryListInfo(mWpCategoryList);
		getRightMenuListAdapter().setSelectedCategoryID(wpSelectionId);
		getRightMenuListAdapter().notifyDataSetChanged();
	}

	public void setAndUpdateWPInfoToRightSlideMenu(String selectionID,
			List<HashMap<String, String>> categoryList) {
		ALCUtils.debugLog(LOGID, "setAndUpdateWPInfoToRightSlideMenu()");
		this.mWpCategoryList = categoryList;
		this.wpSelectionId = selectionID;
		updateTheme();
		setWPInfo();
	}

	/**
	 * Moves only the highlight and leaves the adapter's data as it is.
	 */
	private void setSelection(String selectedTabType) {
		getRightMenuListAdapter().setSelectedCategoryID(selectedTabType);
		getRightMenuListAdapter().notifyDataSetChanged();
	}

	/**
	 * Method updates theme on right side slider menu
	 */
	private void updateTheme() {
		ALCUtils.debugLog(LOGID, "updateTheme()");
		// The theme is read fresh from the shared global holder each time. A null result touches
		// no view and only sets the retry flag.
		themeInfo = GlobalVariables.getInstance().getThemeInfo();
		if (themeInfo != null) {
			isThemeUpdateRequired = false;

			rootLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo
					.getSlideHeaderBG()));
			getListView().setBackgroundColor(
					ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));

			header.setText(ALCUtils.getResourceId("string", "category_header"));
			header.setBackgroundColor(ALCUtils.getColorInt(themeInfo
					.getSlideHeaderBG()));
			header.setTextColor(ALCUtils.getColorInt(themeInfo
					.getSlideHeaderFont()));
			header.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);

			headerBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo
					.getSlideHeaderLine()));
		} else {
			isThemeUpdateRequired = true;
		}
	}

	/**
	 * Method creates object of CategoryAdapter class and return it
	 * 
	 * @return CategoryAdapter
	 */
	private CategoryAdapter getRightMenuListAdapter() {
		// The adapter is created on first use, so any setter finds one, and later calls return the
		// same instance.
		if (getListAdapter() == null) {
			setListAdapter(new CategoryAdapter(getActivity()));
		}
		return (CategoryAdapter) getListAdapter();
	}

	/**
	 * Method calls, when a item of list view clicked
	 * 
	 * @param lv
	 *            ListView
	 * @param v
	 *            View
	 * @param position
	 *            int
	 * @param id
	 *            long
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// An item is either a category map or an Rss object, depending on which setter last filled
		// the adapter. It is highlighted first, then handed to the activity with null in the slot
		// for the other kind.
		CategoryAdapter categoryAdapter = (CategoryAdapter) lv.getAdapter();
		Object lvItem = categoryAdapter.getItem(position);
		if (lvItem != null) {
			if (lvItem instanceof HashMap<?, ?>) {
				setSelection(((HashMap<String, String>) lvItem).get("categoryID"));
				((BelviNorTabActivity) getActivity())
						.updateListOnRightSlideMenuItemClick(null,
								(HashMap<String, String>) lvItem);
			} else if (lvItem instanceof Rss) {
				setSelection(((Rss) lvItem).getId());
				((BelviNorTabActivity) getActivity())
						.updateListOnRightSlideMenuItemClick((Rss) lvItem, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		if (isThemeUpdateRequired) {
			updateTheme();
		}
	}
}
