package com.belvinor.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of SubMenu rows and puts a header row in front of each run of rows with the same
 * category title. The header rows return their title from getItem and cannot be clicked. The
 * transparent section view is a header kept on top of the list, showing the section of the first
 * visible row.
 */
public class SectionListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ListAdapter linkedAdapter;

	/** Per row: the linked adapter's position, or -1 for a section header. */
	private final List<Integer> rowItems = new ArrayList<Integer>();
	/** Per row: the category title the row belongs to. */
	private final List<String> rowSections = new ArrayList<String>();

	private View transparentSectionView;

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		buildRows();
	}

	private void buildRows() {
		rowItems.clear();
		rowSections.clear();
		String lastSection = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			String section = ((SubMenu) linkedAdapter.getItem(i)).getCategoryTitle();
			if (!section.equals(lastSection)) {
				rowItems.add(-1);
				rowSections.add(section);
				lastSection = section;
			}
			rowItems.add(i);
			rowSections.add(section);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	private boolean isSection(int position) {
		return rowItems.get(position) < 0;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return isSection(position) ? sectionTitle(position) : linkedAdapter.getItem(rowItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return linkedAdapter.getViewTypeCount() + 1;
	}

	/**
	 * Headers take the type after the linked adapter's own types.
	 */
	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? linkedAdapter.getViewTypeCount()
				: linkedAdapter.getItemViewType(rowItems.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position) && linkedAdapter.isEnabled(rowItems.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSection(position))
			return linkedAdapter.getView(rowItems.get(position), convertView, parent);
		View v = convertView != null ? convertView : newSectionView(parent);
		setSectionTitle(v, sectionTitle(position));
		return v;
	}

	/**
	 * The parser makes titles unique by adding "_<index>"; only the part before it is shown.
	 */
	private String sectionTitle(int position) {
		String section = rowSections.get(position);
		int suffix = section.lastIndexOf('_');
		return suffix < 0 ? section : section.substring(0, suffix);
	}

	private View newSectionView(ViewGroup parent) {
		return inflater.inflate(ALCUtils.getResourceId("layout", "section_list_header"), parent, false);
	}

	private void setSectionTitle(View sectionView, String title) {
		TextView tv = sectionView.findViewById(ALCUtils.getResourceId("id", "section_header_title"));
		tv.setText(title);
		tv.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.MENU_CATEGORY_FONT_SIZE);
		tv.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		sectionView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
	}

	public View getTransparentSectionView() {
		if (transparentSectionView == null)
			transparentSectionView = newSectionView(null);
		return transparentSectionView;
	}

	/**
	 * A header row at the top shows its own title, so the copy on top hides; any other row shows
	 * its section's title there.
	 */
	public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
		View v = getTransparentSectionView();
		if (firstVisibleItem >= getCount() || isSection(firstVisibleItem)) {
			v.setVisibility(View.INVISIBLE);
		} else {
			setSectionTitle(v, sectionTitle(firstVisibleItem));
			v.setVisibility(View.VISIBLE);
		}
	}
}
