/*
 * Builds the slide-out menu: it inflates its own layout with a header and a divider line, then
 * gives the ListView a CategoryAdapter. getLeftMenuListAdapter creates that adapter lazily, so
 * every later call reuses the same instance. setAndUpdateLeftSlideMenuInfo reapplies the theme
 * colours from GlobalVariables, reloads the tab list and marks the selected tab, while
 * setSelection and refreshMenu only change the selection or redraw. Tapping an item passes its Tab
 * to the hosting BelviNorTabActivity, so the fragment must be attached to that activity.
 */
package com.belvinor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.adapter.CategoryAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

/**
 * Custom LeftMenuListFragment to display ListView.
 *
 */
public class LeftMenuListFragment extends ListFragment {

	private static final String LOGID = LeftMenuListFragment.class.getSimpleName();

	/**HEADER*/
	private TextView header;
	private View headerBottomLine;
	private ThemeInfo themeInfo;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_slide_menu"), container, false);

		/**HEADER*/
		header = view.findViewById(ALCUtils.getResourceId("id", "header"));
		headerBottomLine = view.findViewById(ALCUtils.getResourceId("id", "header_bottom_line"));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With no divider and a transparent cache hint, scrolling does not paint a solid fill over
		// the themed list background.
		getListView().setDivider(null);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setAdapter(getLeftMenuListAdapter());
	}

	
	
	/*
	 * Update the slide menu items and select the requested tab.
	 */
	public void setAndUpdateLeftSlideMenuInfo(String selectedTabType) {
		ALCUtils.debugLog(LOGID, "setAndUpdateLeftSlideMenuInfo()");

		/**THEME*/
		updateTheme();
		// Theme, tab list and selection are all updated before the single notifyDataSetChanged, so
		// one redraw shows every change.
		getLeftMenuListAdapter().setTabListInfo();
		getLeftMenuListAdapter().setSelectedCategoryID(selectedTabType);
		getLeftMenuListAdapter().notifyDataSetChanged();

	}

	public void setSelection (String selectedTabType) {

		getLeftMenuListAdapter().setSelectedCategoryID(selectedTabType);
		getLeftMenuListAdapter().notifyDataSetChanged();
	}



	/*
	 * Method to update the theme/design information.
	 */
	private void updateTheme() {

		// Needs the header views from onCreateView and a ThemeInfo in GlobalVariables, so it must
		// run after the view exists. The list background and the header share the SlideHeaderBG
		// colour.
		themeInfo = GlobalVariables.getInstance().getThemeInfo();

		getListView().setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));

		/**HEADER*/
		header.setText(ALCUtils.getApplicationName(getActivity()));
		header.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
		header.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
		header.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE); 
		headerBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
	}


	/*
	 * Method to get Category Adapter
	 */
	private CategoryAdapter getLeftMenuListAdapter() {
		// Lazy creation gives every caller the same adapter, including the one onActivityCreated
		// puts on the ListView.
		if (getListAdapter() == null) {
			setListAdapter(new CategoryAdapter(getActivity()));
		}
		return (CategoryAdapter) getListAdapter();
	}


	/**
	 * CLICK EVENT ON MENU RESPECTIVE MENU ITEM
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// switch the content to the tab clicked
		((BelviNorTabActivity) getActivity()).switchSlideMenuContent((Tab) lv.getItemAtPosition(position));
	}


	
	/*
	 * Method to refresh slide menu items, notify CategoryAdapter to 
	 * re-draw slide menu items.
	 */
	public void refreshMenu() {
		ALCUtils.debugLog(LOGID, "refreshMenu()");
		getLeftMenuListAdapter().notifyDataSetChanged();

	}

	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}


	/*
	 * Holder for Slide Menu Cells.
	 */
	public static class ViewHolder {

		LinearLayout cellContainer;
		ImageView categoryIcon;
		TextView categoryName;
		TextView categoryBadge;
		View cellTopDivider;
		View cellBottomDivider;
	}

}
