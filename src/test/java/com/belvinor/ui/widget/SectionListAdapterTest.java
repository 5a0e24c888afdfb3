package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
 * The sectioned menu list as MenuFragment builds it for a single-tier menu: a MenuAdapter of items
 * whose category titles carry the parser's "_<index>" suffix, wrapped in a SectionListAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListAdapterTest {

	@Test
	public void headersAtEachCategoryChangeAndPositionsMapToItems() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<MultiTierMenu> items = new ArrayList<MultiTierMenu>();
		SubMenu soup = item("Starters_0"), salad = item("Starters_0"), tea = item("Drinks_1");
		items.add(soup);
		items.add(salad);
		items.add(tea);
		MenuAdapter menuAdapter = new MenuAdapter(activity);
		menuAdapter.setListData(items);
		SectionListAdapter adapter = new SectionListAdapter(activity.getLayoutInflater(), menuAdapter);

		// Starters | soup | salad | Drinks | tea
		assertEquals(5, adapter.getCount());
		assertEquals("Starters", adapter.getItem(0));
		assertSame(soup, adapter.getItem(1));
		assertSame(salad, adapter.getItem(2));
		assertEquals("Drinks", adapter.getItem(3));
		assertSame(tea, adapter.getItem(4));
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		assertEquals("Drinks", title(adapter.getView(3, null, new FrameLayout(activity))));

		// The copy kept on top of the list names the section of the first row shown, and hides
		// when that row is a header itself.
		View pinned = adapter.getTransparentSectionView();
		adapter.makeSectionInvisibleIfFirstInList(2);
		assertEquals(View.VISIBLE, pinned.getVisibility());
		assertEquals("Starters", title(pinned));
		adapter.makeSectionInvisibleIfFirstInList(3);
		assertEquals(View.INVISIBLE, pinned.getVisibility());

		items.add(item("Drinks_1"));
		adapter.notifyDataSetChanged();
		assertEquals(6, adapter.getCount());
	}

	private static SubMenu item(String category) {
		SubMenu subMenu = new SubMenu();
		subMenu.setCategoryTitle(category);
		return subMenu;
	}

	private static String title(View sectionView) {
		return ((TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "section_header_title"))).getText().toString();
	}
}
