/*
 * Binds a mixed menu list to a list widget, where each entry is either a SubMenu or a
 * MenuCategory. A SubMenu becomes an item row with price, special price, thumbnail and video
 * overlay, and every other MultiTierMenu is treated as a MenuCategory header row. The two view
 * types keep the list from handing a row of one layout to the other, and each ViewHolder fills
 * only the fields of the layout it was built for. Styling comes from ALCSettings, isShowDividers
 * controls item dividers, and thumbnails go through ImageLoader under file names built from IDs
 * and image dates. setListData must come before any read.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * This flag is read on every item bind, so a change takes effect when rows are next bound.
	 */
	private boolean isShowDividers = false;

	private LayoutInflater inflater = null;
	private ImageLoader imageLoader;

	/**
	 * These values double as view-type indices, so they must stay between 0 and getViewTypeCount()
	 * minus one.
	 */
	private static final int TYPE_SUBMENU = 0;
	private static final int TYPE_CATEGORY = 1;

	private List<MultiTierMenu>mMultiTierMenuList;

	/**
	 * One holder class serves both row layouts. Fields of the other layout stay null, which works
	 * only because the view types keep the layouts apart.
	 */
	public static class ViewHolder {
		public EllipsizingTextView title;
		public EllipsizingTextView synopsis;
		public EllipsizingTextView price;
		public ImageView thumbnailImg;
		public ImageView specialImg;
		public FrameLayout thumbnailFrame;
		public ImageView videoOverlayImg;
		public EllipsizingTextView specialPrice;

		public View listDivider;
		public View catlistDivider;
		public RelativeLayout mainContainer;
		public LinearLayout categoryContainer;

		public EllipsizingTextView submenuCategoryTitle;
		public ImageView submenuCategoryThumb;
	}

	public MenuAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void setIsShowDividers(boolean isShowDividers) {
		this.isShowDividers = isShowDividers;
	}

	public void setListData(final List<MultiTierMenu> multiTierMenuList) {
		mMultiTierMenuList = multiTierMenuList;
	}

	@Override
	public int getCount() {
		return mMultiTierMenuList != null ? mMultiTierMenuList.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return mMultiTierMenuList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This count must match the number of distinct values getItemViewType returns, here
		// TYPE_SUBMENU and TYPE_CATEGORY.
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// Every entry that is not a SubMenu counts as a category, and getView then casts it to
		// MenuCategory, so the list must hold only these two kinds.
		return mMultiTierMenuList.get(position) instanceof SubMenu ? TYPE_SUBMENU
				: TYPE_CATEGORY;
	}

	public View getView(int position, final View convertView, final ViewGroup parent) {
		View vi = convertView;
		final MultiTierMenu multiTierMenu = mMultiTierMenuList.get(position);
		final int type = getItemViewType(position);

		final ViewHolder holder;

		// Because of getViewTypeCount and getItemViewType, a convertView passed in has the same
		// view type as this position, so its tag holds the matching holder.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_SUBMENU:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"event_list_snippet"), null);
				holder.mainContainer  = vi.findViewById(ALCUtils
						.getResourceId("id", "snippet_container"));

				holder.title = vi.findViewById(ALCUtils
						.getResourceId("id", "list_title"));
				holder.synopsis = vi.findViewById(ALCUtils
						.getResourceId("id", "list_desc"));
				// The submenu synopsis is fixed at three lines, against four in the event list,
				// which inflates the same layout.
				holder.synopsis.setMaxLines(3);
				holder.synopsis.setLines(3);
				holder.thumbnailImg = vi.findViewById(ALCUtils
						.getResourceId("id", "list_thumbnail"));
				holder.specialImg = vi.findViewById(ALCUtils
						.getResourceId("id", "special_img"));
				holder.thumbnailFrame = vi
						.findViewById(ALCUtils.getResourceId("id",
								"thumbnail_frame"));
				holder.price = vi.findViewById(ALCUtils
						.getResourceId("id", "price"));
				holder.specialPrice = vi.findViewById(ALCUtils
						.getResourceId("id", "special_price"));

				holder.videoOverlayImg = vi.findViewById(ALCUtils
						.getResourceId("id", "video_overlay_img"));
				holder.listDivider = vi.findViewById(ALCUtils
						.getResourceId("id", "list_divider"));
				break;
			case TYPE_CATEGORY:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"submenu_category_list_item"), null);
				holder.categoryContainer = vi
						.findViewById(ALCUtils.getResourceId("id",
								"category_container"));
				holder.submenuCategoryTitle = vi
						.findViewById(ALCUtils.getResourceId("id",
								"subcategory_title"));
				holder.submenuCategoryThumb = vi
						.findViewById(ALCUtils.getResourceId("id",
								"subcategory_thumb"));
				holder.catlistDivider = vi.findViewById(ALCUtils
						.getResourceId("id", "cat_list_divider"));
				break;
			default:
				break;
			}
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		switch (type) {
		case TYPE_SUBMENU:
			final SubMenu subMenu = (SubMenu) multiTierMenu;
			// The null check covers a layout without snippet_container. A hidden submenu keeps its
			// row, but the row's content is collapsed.
			if(holder.mainContainer != null) {
				if(subMenu.getIsVisibleMenu()) {
					holder.mainContainer.setVisibility(View.VISIBLE);
				}else {
					holder.mainContainer.setVisibility(View.GONE);
				}
			}

			holder.title.setText(subMenu.getTitle());
			holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
			holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			holder.synopsis.setText(subMenu.getSynopsis());
			holder.synopsis.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.DESCRIPTION_FONT_SIZE);
			holder.synopsis.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

			holder.price.setText(subMenu.getPrice());
			holder.price.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

			holder.specialPrice.setTextColor(ALCSettings.TITLE_FONT_COLOR);

			// The divider reuses the title color at alpha 127 of 255, about half opacity. setAlpha
			// acts on the background drawable that setBackgroundColor set.
			if (isShowDividers) {
				holder.listDivider.setVisibility(View.VISIBLE);
				holder.listDivider
						.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
				holder.listDivider.getBackground().setAlpha(127);
			} else {
				holder.listDivider.setVisibility(View.GONE);
			}

			// An empty price hides the price view; a non-empty one shows it again on recycled
			// rows.
			if (subMenu.getPrice().length() != 0) {
				holder.price.setText(subMenu.getPrice());
				holder.price.setVisibility(View.VISIBLE);
			} else {
				holder.price.setVisibility(View.GONE);
			}

			// With no thumbnail URL the special badge is hidden too, so the badge appears only
			// when both a thumbnail URL and a special price exist.
			if (subMenu.getThumbnailImageURL().length() == 0) {
				holder.thumbnailFrame.setVisibility(View.GONE);
				holder.thumbnailImg.setVisibility(View.GONE);
				holder.specialImg.setVisibility(View.GONE);
			} else {
				if (subMenu.getSpecialPrice().compareTo("") == 0) {
					holder.specialImg.setVisibility(View.GONE);
				} else {
					holder.specialImg.setVisibility(View.VISIBLE);
				}

				holder.thumbnailFrame.setVisibility(View.VISIBLE);
				holder.thumbnailImg.setVisibility(View.VISIBLE);
				final Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
				// For example, menu ID "7" and image date "3" give "menu7_thumbnail_3.png".
				String menuImageName = String.format("menu%s_thumbnail_%s.png",	
						subMenu.getMenuID(),
						subMenu.getImageDate());
				if (!imageLoader.isFileExits(menuImageName) && loadingThumb != null) {
					holder.thumbnailImg.setImageBitmap(loadingThumb);
				}
				holder.thumbnailImg.setTag(menuImageName);
				imageLoader.DisplayImage(subMenu.getThumbnailImageURL(),
						activity, holder.thumbnailImg, menuImageName,
						new SimpleImageLoadingListener());
			}
			// With no special price, the price takes specialPrice's paint flags, which this
			// adapter never gives strike-through, so a recycled row loses any strike left from an
			// earlier special. With a special price, strike-through is added to the regular price
			// and the special price is shown.
			if (subMenu.getSpecialPrice().compareTo("") == 0) {
				holder.specialPrice.setVisibility(View.GONE);

				holder.price.setPaintFlags(holder.specialPrice.getPaintFlags());
				holder.price.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			} else {
				holder.specialPrice.setVisibility(View.VISIBLE);
				holder.specialPrice.setText(subMenu.getSpecialPrice());
				holder.price.setPaintFlags(holder.price.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// A non-empty media URL shows the video overlay; an empty one hides it.
			if (subMenu.getMediaURL().length() > 0) {
				holder.videoOverlayImg.setVisibility(View.VISIBLE);
			} else {
				holder.videoOverlayImg.setVisibility(View.GONE);
			}
			break;
		case TYPE_CATEGORY:
			final MenuCategory menuCategory = (MenuCategory) multiTierMenu;
			holder.submenuCategoryTitle.setText(menuCategory.getTitle());
			holder.submenuCategoryTitle
					.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.submenuCategoryTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
			holder.submenuCategoryTitle
					.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			// Category dividers are hidden on every bind, whatever isShowDividers says.
			holder.catlistDivider.setVisibility(View.GONE);

			// For example, category ID "5" and image date "8" give "menucat5_thumbnail_8.png".
			if (menuCategory.getThumbnailImageURL().length() > 0) {
				final Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();
				String menuCatImageName = String.format(
						"menucat%s_thumbnail_%s.png", menuCategory
								.getCategoryId(), menuCategory
								.getImageDate());
				if (!imageLoader.isFileExits(menuCatImageName) && loadingThumb != null) {
					holder.submenuCategoryThumb.setImageBitmap(loadingThumb);
				}
				holder.submenuCategoryThumb.setTag(menuCatImageName);
				imageLoader.DisplayImage(menuCategory.getThumbnailImageURL(),
						activity, holder.submenuCategoryThumb,
						menuCatImageName, new SimpleImageLoadingListener());
			}else {
				// With no URL, the small bundled fallback drawable replaces any image a recycled
				// row still shows.
				holder.submenuCategoryThumb.setImageResource(ALCUtils.getResourceId("drawable",
						"ic_no_thumb_menucat_small"));
			}
			break;
		default:
			break;
		}
		return vi;
	}
}
