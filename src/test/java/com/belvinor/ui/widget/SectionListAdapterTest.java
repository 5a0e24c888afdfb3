/*
 * Checks how SectionListAdapter places section headers among MenuAdapter rows and keeps a pinned
 * header in step with the first visible row. The first test logs in through Host against the stub
 * server, reads the rows of the SectionListView found on screen, then taps an item and expects the
 * selection in GlobalVariables. The second builds the adapter directly over a list of bare SubMenu
 * items, probes the pinned header, then adds to that list and calls notifyDataSetChanged to see a
 * new header appear.
 */
package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.Host;
import com.belvinor.StubServerSetting;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.adapter.SectionListAdapter;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sectioned menu list: MenuFragment wraps its MenuAdapter in a SectionListAdapter for a
 * single-tier menu, whose category titles carry the parser's "_<index>" suffix.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListAdapterTest {

	@Test
	public void menuScreenHasAHeaderAtEachCategoryAndATapOpensTheTappedItem() throws Exception {
		StubServerSetting.start();
		Host host = new Host().launch().login("owner2@juniper-bistro.example", "juniper123");
		SectionListView list = findList(host.top().getWindow().getDecorView());

		// The pull-to-refresh header, then Starters | Soup | Salad | Drinks | Cordial | Espresso
		assertNull(list.getItemAtPosition(0));
		// Header rows come back as a bare title String with the suffix stripped; item rows come
		// back as their SubMenu.
		assertEquals("Starters", list.getItemAtPosition(1));
		assertEquals("Soup of the Day", ((SubMenu) list.getItemAtPosition(2)).getTitle());
		assertEquals("Drinks", list.getItemAtPosition(4));
		assertEquals("Espresso", ((SubMenu) list.getItemAtPosition(6)).getTitle());
		// 7 = the refresh header, two section headers (Starters, Drinks) and four items.
		assertEquals(7, list.getCount());

		host.steps("click:Espresso");
		// Tapping the row makes it the app-wide selected sub-menu.
		assertEquals("Espresso", GlobalVariables.getInstance().getSelectedSubMenu().getTitle());
	}

	@Test
	public void headerOnTopOfTheListNamesTheSectionOfTheFirstRow() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<MultiTierMenu> items = new ArrayList<MultiTierMenu>();
		items.add(item("Starters_0"));
		// Both items share one category, so the adapter gives rows 0 header, 1 and 2 items.
		items.add(item("Starters_0"));
		MenuAdapter menuAdapter = new MenuAdapter(activity);
		menuAdapter.setListData(items);
		SectionListAdapter adapter = new SectionListAdapter(activity.getLayoutInflater(), menuAdapter);
		View pinned = adapter.getTransparentSectionView();

		// First visible row 1 is an item, so the pinned header shows its section title, "Starters"
		// without the "_0".
		adapter.makeSectionInvisibleIfFirstInList(1);
		assertEquals(View.VISIBLE, pinned.getVisibility());
		assertEquals("Starters", ((TextView) pinned.findViewById(ALCUtils.getResourceId("id", "section_header_title"))).getText().toString());
		// Row 0 is itself a header, so the pinned copy is hidden.
		adapter.makeSectionInvisibleIfFirstInList(0);
		assertEquals(View.INVISIBLE, pinned.getVisibility());

		// A new category in the wrapped list gets its header once the adapter is notified.
		items.add(item("Drinks_1"));
		// Relies on setListData keeping this same list; after the notify the rows are 0 Starters,
		// 1-2 items, 3 Drinks.
		adapter.notifyDataSetChanged();
		assertEquals("Drinks", adapter.getItem(3));
	}

	/**
	 * A SubMenu with only its category title set, in the parser's "<name>_<index>" form.
	 */
	private static SubMenu item(String category) {
		SubMenu subMenu = new SubMenu();
		subMenu.setCategoryTitle(category);
		return subMenu;
	}

	/**
	 * Depth-first search for the first SectionListView; null if the screen has none.
	 */
	private static SectionListView findList(View v) {
		if (v instanceof SectionListView)
			return (SectionListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SectionListView found = findList(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
