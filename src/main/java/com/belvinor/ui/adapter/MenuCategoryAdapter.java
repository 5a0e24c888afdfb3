/*
 * Binds a list of menu entries to grid cells that show a category title and image, taking the list
 * once in the constructor. No ViewHolder is kept, so each bind looks up the image and title views
 * again. Only MenuCategory entries are bound. The image comes from the category's original image
 * URL through ImageLoader, or from a large bundled fallback drawable when that URL is empty.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.List;

public class MenuCategoryAdapter extends BaseAdapter {

	private Activity context;

	private List<MultiTierMenu>mMultiTierMenuList;

	private LayoutInflater inflater = null;

	private ImageLoader mImageLoader;

	public MenuCategoryAdapter(final Activity activity,
			final List<MultiTierMenu> multiTierMenuList) {
		context = activity;
		mMultiTierMenuList = multiTierMenuList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// There is no null check here, so the constructor's list must be non-null.
		return mMultiTierMenuList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mMultiTierMenuList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		View vi;
		if (convertView == null) {
			// Inflating against the parent without attaching gives the cell the grid's layout
			// parameters.
			vi = inflater.inflate(ALCUtils.getResourceId("layout",
					"menu_category_grid_item"), parent, false);
		}else {
			vi = convertView;
		}
		final ImageView categoryImage = vi.findViewById(ALCUtils
				.getResourceId("id", "menu_category_image"));
		final TextView categoryTitle = vi.findViewById(ALCUtils
				.getResourceId("id", "menu_category_title"));

		final MultiTierMenu multiTierMenu = mMultiTierMenuList.get(position);
		// Entries of other MultiTierMenu kinds are returned without any binding.
		if(multiTierMenu instanceof MenuCategory) {
			final MenuCategory menuCategory = (MenuCategory)multiTierMenu;
			categoryTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			categoryTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
			categoryTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			categoryTitle.setText(menuCategory.getTitle());

			// The file name follows the same "menucat%s_thumbnail_%s.png" pattern as MenuAdapter,
			// so category "5" with image date "8" again maps to "menucat5_thumbnail_8.png".
			if(menuCategory.getOriginalImageURL().length() > 0) {
				final Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();
				String menuCatImageName = String.format(
						"menucat%s_thumbnail_%s.png", menuCategory
								.getCategoryId(), menuCategory
								.getImageDate());
				if (!mImageLoader.isFileExits(menuCatImageName) && loadingThumb != null) {
					categoryImage.setImageBitmap(loadingThumb);
				}
				categoryImage.setTag(menuCatImageName);
				mImageLoader.DisplayImage(menuCategory.getOriginalImageURL(),
						context, categoryImage, menuCatImageName, 
						new SimpleImageLoadingListener());
			}else {
				// The large fallback drawable replaces any image left in a recycled cell.
				categoryImage.setImageResource(ALCUtils.getResourceId("drawable", 
						"ic_no_thumb_menucat_big"));
			}
		}
		return vi;
	}
}
