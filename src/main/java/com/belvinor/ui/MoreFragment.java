/*
 * Shows the extra tabs from the global more-tab list as a grid of icon, title and badge. A click
 * records the chosen tab in GlobalVariables and asks the host BelviNorTabActivity to switch to it,
 * offsetting the grid position by four. onResume rebuilds the adapter when the grid is empty or
 * when a theme or badge update flag is set, and updateTheme clears both flags after rebuilding.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {

	private final String LOGID = "MoreTabActivity";
	private GridView mMoreGridView;
	private GridAdapter mGridAdapter;
	private ArrayList<Tab> moreTabList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_more"), container, false);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		mMoreGridView = view.findViewById(ALCUtils.getResourceId("id", "gridview"));
		setAdapterToMoreGridView();
		mMoreGridView.setOnItemClickListener(this);
	}

	/**
	 * Marks the selected more tab and asks the activity to switch to it.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

		ALCUtils.debugLog(LOGID, "TAB: " + moreTabList.get(position).getTitle() + " - " + position);

		GlobalVariables.isComingFromMoreTabs = true;
		// The position indexes the global more-tab list directly, so it must match the grid's
		// order.
		GlobalVariables.getInstance().setSelectedTabItem(GlobalVariables.getInstance().getMoreTabList().get(position));
		((BelviNorTabActivity) getActivity()).enableMoreHeaderButton(true);

		// Grid position 0 maps to tab index 4 and position 2 to index 6; the activity's current
		// more-tab position is passed along.
		final int FIRST_HIDDEN_TAB_POSITION = 4;
		((BelviNorTabActivity) getActivity()).toggleMoreTab((FIRST_HIDDEN_TAB_POSITION + position),
				((BelviNorTabActivity) getActivity()).getMoreTabPosition());
	}

	/**
	 * Gets more tabs data from GlobalVariable and sets it to GridView
	 */
	private void setAdapterToMoreGridView() {
		moreTabList = GlobalVariables.getInstance().getMoreTabList();
		mGridAdapter = new GridAdapter(getActivity(), moreTabList);
		mMoreGridView.setAdapter(mGridAdapter);
	}

	/**
	 * Get Respective Theme Tab Icon Name
	 * 
	 * @param mTab
	 * @return String
	 */
	private String getTabIconName(Tab mTab) {
		return ((BelviNorTabActivity) getActivity()).getTabIconName(mTab);
	}

	/**
	 * Rebuilds the grid and clears the pending theme and badge update flags
	 */
	public void updateTheme() {

		ALCUtils.debugLog(LOGID, "updateTheme()");

		setAdapterToMoreGridView();

		GlobalVariables.getInstance().isMoreThemeUpdatedRequired = false;
		GlobalVariables.getInstance().isMoreBadgeUpdateRequired = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		// A non-empty grid is rebuilt only when a flag asks for it; an empty one is rebuilt on
		// every resume in case the list has filled since.
		if (mGridAdapter.getCount() > 0) {
			ALCUtils.debugLog(LOGID, "More tabs already available");

			if (GlobalVariables.getInstance().isMoreThemeUpdatedRequired
					|| GlobalVariables.getInstance().isMoreBadgeUpdateRequired) {
				updateTheme();
			}
		} else {
			setAdapterToMoreGridView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}

	/**
	 * Grid Adapter
	 */
	public class GridAdapter extends BaseAdapter {

		private Activity context;
		private ArrayList<Tab> mMoreTabList;

		public GridAdapter(Activity context, ArrayList<Tab> moreTabList) {
			this.context = context;
			this.mMoreTabList = moreTabList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = convertView;

			// Recycled rows are reused and only new ones are inflated, so every field is reset on
			// each call; badge visibility is set in both branches so that no old badge shows
			// through.
			if (convertView == null) {
				vi = new View(context);
				vi = inflater.inflate(ALCUtils.getResourceId("layout", "more_grid_item"), null);
			}

			final TextView tabTitle = vi.findViewById(ALCUtils.getResourceId("id", "title"));
			final ImageView tabIcon = vi.findViewById(ALCUtils.getResourceId("id", "icon"));
			final TextView badge = vi.findViewById(ALCUtils.getResourceId("id", "badge"));

			Tab tab = mMoreTabList.get(position);
			tabTitle.setText(tab.getTitle());

			if (tab.getTabBadgeCount() > 0) {
				badge.setVisibility(View.VISIBLE);
				String badgeValue = String.valueOf(tab.getTabBadgeCount());
				// The special NEW_BADGE_TYPE count shows "N"; any other positive count shows its
				// number, such as "5".
				if (tab.getTabBadgeCount() == ALCSettings.NEW_BADGE_TYPE) {
					badgeValue = "N";
				}
				badge.setText(badgeValue);
			} else {
				badge.setVisibility(View.GONE);
			}

			String mTabIconName = getTabIconName(mMoreTabList.get(position));
			// The icon name is stored as the image view's tag, and the bitmap comes from the tab
			// itself.
			tabIcon.setTag(mTabIconName);
			tabIcon.setImageBitmap(mMoreTabList.get(position).getTabBitmap());

			return vi;
		}

		@Override
		public int getCount() {
			return mMoreTabList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMoreTabList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable when the list changes.
			return position;
		}
	}
}
