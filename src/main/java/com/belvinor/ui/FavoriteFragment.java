/*
 * Lists the user's saved favorites, reloaded from FileLoader on every resume, and opens
 * MenuDetailFragment for a tapped item. Colours and fonts come from ALCSettings. They are
 * reapplied when the host activity calls onThemeUpdateListener, and the listener is registered in
 * onActivityCreated and cleared in onDestroy.
 */
package com.belvinor.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class FavoriteFragment extends ListFragment implements BelviNorTabActivity.ThemeUpdateListener {

	private static String LOGID = FavoriteFragment.class.getSimpleName();

	/**
	 * Set in onCreateView; applyTheme and showEmptyFavoriteView rely on them existing.
	 */
	private TextView mEmptyText = null;
	private ImageView mEmptyFavorites = null;
	private ArrayList<MultiTierMenu> mSubMenuList;

	/**
	 * Bundle keys passed to MenuDetailFragment so it knows the item came from favorites and at
	 * which list position.
	 */
	public static final String POSITION = "position";
	public static final String IS_FAVORITE = "is_favorite";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ALCUtils.getResourceId("layout",
				"fragment_list_favorite"), container, false);
		
		mEmptyText = view.findViewById(ALCUtils.getResourceId("id",
				"empty_id"));
		mEmptyFavorites = view.findViewById(ALCUtils.getResourceId(
				"id", "no_favorites"));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A zero cache colour hint lets the themed background show through while scrolling.
		getListView().setCacheColorHint(0);
		applyTheme();
		((BelviNorTabActivity) getActivity()).setThemeUpdateListener(this);
	}

	protected void applyTheme() {
		getListView().setBackgroundColor(ALCSettings.BG_COLOR);
		getListView().setDivider(new ColorDrawable(ALCSettings.TITLE_FONT_COLOR));
		getListView().setDividerHeight(1); // in pixels
		// 127 out of 255 draws the divider at about half opacity in the title font colour.
		getListView().getDivider().setAlpha(127);
		mEmptyText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mEmptyText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
	}
	
	private MenuAdapter getMenuAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new MenuAdapter(getActivity()));
		}
		return ((MenuAdapter) getListAdapter());
	}

	/**
	 * The adapter gets the list before the empty check, so an empty list still clears old rows.
	 */
	private void setAdapterToFavoritesList() {
		mSubMenuList = FileLoader.getFavorites();
		getMenuAdapter().setListData(mSubMenuList);
		getMenuAdapter().notifyDataSetChanged();
		
		if(mSubMenuList.size() > 0) {
			showEmptyFavoriteView(false);
		} else {
			showEmptyFavoriteView(true);
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		GlobalVariables.getInstance().setSelectedSubMenu(
				(SubMenu) lv.getItemAtPosition(position));

		ALCUtils.debugLog(LOGID, "Position: " + position);
		
		Bundle bundle = new Bundle();
		// The tab name is carried forward so the detail screen belongs to the same tab.
		bundle.putString("tab_name", getArguments().getString("tab_name"));
		bundle.putBoolean(IS_FAVORITE, true);
		bundle.putInt(POSITION, position);
		((BelviNorTabActivity) getActivity()).pushDetailFragment(
				MenuDetailFragment.class, bundle);
	}

	protected void showEmptyFavoriteView(boolean visibility) {
		mEmptyFavorites.setVisibility(getVisibility(visibility));
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden image takes no layout space.
	 */
	private int getVisibility(boolean visibility) {
		return (visibility) ? View.VISIBLE : View.GONE;
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		BelviNorTabActivity parent = (BelviNorTabActivity) getActivity();
		parent.resetHeaderButtons();

		// Reloaded on every resume so favorites added or removed in the detail screen show up on
		// return.
		setAdapterToFavoritesList();
	}

	@Override
	public void onThemeUpdateListener() {
		applyTheme();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((BelviNorTabActivity) getActivity()).setThemeUpdateListener(null);
	}
}
