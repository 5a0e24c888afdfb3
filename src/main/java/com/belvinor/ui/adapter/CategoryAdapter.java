/*
 * Fills the slide menu list in one of three modes: WordPress categories held as maps, RSS feeds,
 * or tabs from the theme. Each set…Info method switches the TYPE mode and reloads themeInfo from
 * GlobalVariables. getCount, getItem and getView all branch on that mode. getView inflates one row
 * layout, caches its views in a ViewHolder tag, reapplies the theme colors, and binds the mode's
 * label, icon and id. It then highlights the row whose id matches selectedCategoryID.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private int TYPE_RSS = 2457;
    private int TYPE_WP = 2456;
    private int TYPE_TAB = 2455;
    /**
     * The TYPE_* fields serve only as mode markers. The default TYPE_TAB with a null mTabList
     * makes getCount return 0 until a setter runs, so getView never reads the still-null
     * themeInfo.
     */
    private int TYPE = TYPE_TAB;
    /**
     * Only the list matching TYPE is read; switching modes leaves the other lists as they were.
     */
    private List<HashMap<String, String>> mWPCategoryList = null;
    private List<Rss> mRssList = null;
    private List<Tab> mTabList = null;
    private ThemeInfo themeInfo;
    private String selectedCategoryID = "";
    private Activity mActivity;
    private ImageLoader mImageLoader;

    public CategoryAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new ImageLoader(mActivity);
    }

    /**
     * None of the setters calls notifyDataSetChanged, so callers must refresh the list after
     * switching modes.
     */
    public void setRSSListInfo(List<Rss> rssList) {
        this.mRssList = rssList;
        this.TYPE = TYPE_RSS;
        this.themeInfo = GlobalVariables.getInstance().getThemeInfo();
    }

    public void setWPCategoryListInfo(List<HashMap<String, String>> categoryList) {
        this.mWPCategoryList = categoryList;
        this.TYPE = TYPE_WP;
        this.themeInfo = GlobalVariables.getInstance().getThemeInfo();
    }

    /**
     * themeInfo is fetched first because the tab list comes from it. getView reads tabs from
     * themeInfo directly, so mTabList only drives getCount.
     */
    public void setTabListInfo() {
        this.themeInfo = GlobalVariables.getInstance().getThemeInfo();
        this.mTabList = themeInfo.getTabsList();
        this.TYPE = TYPE_TAB;
    }

    /**
     * Counts the list of the current mode, or 0 when it is null; any mode other than WP or RSS
     * counts the tab list.
     */
    public int getCount() {
        int i = 0;
        if (TYPE == TYPE_WP) {
            i = (this.mWPCategoryList != null) ? this.mWPCategoryList.size() : 0;
        } else if (TYPE == TYPE_RSS) {
            i = (this.mRssList != null) ? this.mRssList.size() : 0;
        } else {
            i = (this.mTabList != null) ? this.mTabList.size() : 0;
        }
        return i;
    }

    public Object getItem(int position) {
        // Returns a HashMap in WP mode, an Rss in RSS mode and a Tab otherwise, so callers must
        // cast according to the mode.
        return (TYPE == TYPE_WP) ? mWPCategoryList.get(position)
                : (TYPE == TYPE_RSS) ? mRssList.get(position) : mTabList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Compared with each row's id, ignoring case, on the next getView calls.
     */
    public void setSelectedCategoryID(String catID) {
        this.selectedCategoryID = catID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder;

        if (convertView == null) {
            vi = inflater.inflate(ALCUtils.getResourceId("layout", "slide_menu_list_item"), null);
            viewHolder = new ViewHolder();

            viewHolder.categoryName = vi.findViewById(ALCUtils.getResourceId("id", "category_name"));
            viewHolder.categoryIcon = vi.findViewById(ALCUtils.getResourceId("id", "cat_icon"));
            viewHolder.cellTopDivider = vi.findViewById(ALCUtils.getResourceId("id", "cell_top_divider"));
            viewHolder.cellBottomDivider = vi.findViewById(ALCUtils.getResourceId("id", "cell_bottom_divider"));
            viewHolder.cellContainer = vi.findViewById(ALCUtils.getResourceId("id", "cell_container"));
            viewHolder.categoryBadge = vi.findViewById(ALCUtils.getResourceId("id", "category_badge"));
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // Theme colors are reapplied on every bind; resetting the container background here undoes
        // the selected color a recycled row may carry.
        viewHolder.categoryName.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideCellFont()));
        viewHolder.categoryName.setTypeface(ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE);
        viewHolder.cellTopDivider.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellLineShadow()));
        viewHolder.cellBottomDivider.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellLine()));
        viewHolder.cellContainer.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
        String categoryID = "";


        if (TYPE == TYPE_WP) {
            // Category icons are sized 36 by 40 dp; position 0 gets the ic_latest drawable and
            // every other row the category list drawable.
            viewHolder.categoryIcon.getLayoutParams().width = getDP(36);
            viewHolder.categoryIcon.getLayoutParams().height = getDP(40);
            if (position == 0) {
                viewHolder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_latest"));
            } else {
                viewHolder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_category_list"));
            }
            categoryID = mWPCategoryList.get(position).get("categoryID");
            viewHolder.categoryName.setText(mWPCategoryList.get(position).get("categoryName"));
        } else if (TYPE == TYPE_RSS) {
            categoryID = mRssList.get(position).getId();
            viewHolder.categoryName.setText(mRssList.get(position).getCaption());
            // A null icon would throw, and an empty one clears the icon view, which may hold
            // another feed's icon when the row is recycled.
            if (mRssList.get(position).getIcon().length() > 0) {
                viewHolder.categoryIcon.getLayoutParams().width = getDP(24);
                viewHolder.categoryIcon.getLayoutParams().height = getDP(24);
                Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
                // The name is "rssc" + feed id + "_" + icon date, so a feed whose icon date
                // changes gets a new cache name.
                String rssIconName = String.format("rssc%s_%s", mRssList.get(position).getId(), mRssList.get(position).getIconDate());

                // Same order as article thumbnails: blank image first, the loading bitmap only
                // when the file is not cached, then tag and load.
                viewHolder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
                if (!mImageLoader.isFileExits(rssIconName)) {
                    if (loadingThumb != null) {
                        viewHolder.categoryIcon.setImageBitmap(loadingThumb);
                    }
                }
                viewHolder.categoryIcon.setTag(rssIconName);
                mImageLoader.DisplayImage(mRssList.get(position).getIcon(), mActivity, viewHolder.categoryIcon, rssIconName, new SimpleImageLoadingListener());
            } else {
                // An empty tag keeps a pending load of the previous icon out of this view.
                viewHolder.categoryIcon.setImageDrawable(null);
                viewHolder.categoryIcon.setTag("");
            }
        } else if (TYPE == TYPE_TAB) {
            // Read from themeInfo rather than mTabList; the tab's type doubles as its id for the
            // selection check.
            Tab mTab = themeInfo.getTabsList().get(position);
            categoryID = mTab.getType();
            viewHolder.categoryName.setText(mTab.getTitle());

            // The name is type + "_tab_" + image date + ".png"; for example "home" and "7" give
            // "home_tab_7.png".
            String tabImageName = String.format("%s_tab_%s.png", mTab.getType(), mTab.getImageDate());

            // A bitmap the tab already holds is shown directly, with no loader call and no tag
            // change.
            if (mTab.getTabBitmap() != null) {
                viewHolder.categoryIcon.setImageBitmap(mTab.getTabBitmap());
            } else {
                mImageLoader.setDefaultStub(ALCUtils.getResourceId("drawable", "ic_blank_img"));
                viewHolder.categoryIcon.setTag(tabImageName);
                mImageLoader.DisplayImage(mTab.getImgUrl2x(), mActivity, viewHolder.categoryIcon, tabImageName, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed() {
                        // failures are ignored, the stub image stays
                    }
                });
            }
            // Only tab rows touch the badge; WP and RSS rows leave it as the layout or an earlier
            // bind set it. A count of 0 or less hides it, which also clears a badge left on a
            // recycled row.
            if(mTab.getTabBadgeCount() > 0){
                String badgeValue = String.valueOf(mTab.getTabBadgeCount());
                // this special count is shown as "N"
                if (mTab.getTabBadgeCount() == ALCSettings.NEW_BADGE_TYPE){
                    badgeValue = "N";
                }
                viewHolder.categoryBadge.setText(badgeValue);
                viewHolder.categoryBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.categoryBadge.setVisibility(View.GONE);
                
            }
        }
        // Matching ignores case, so "Home" matches "home". The top divider is hidden only on the
        // selected row and shown again on the others, since rows are recycled.
        if (categoryID.equalsIgnoreCase(selectedCategoryID)) {
            viewHolder.cellContainer.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellSelected()));
            viewHolder.cellTopDivider.setVisibility(View.GONE);
        } else {
            viewHolder.cellTopDivider.setVisibility(View.VISIBLE);
        }
        return vi;
    }

    /**
     * Treats the argument as dp: scales it by display density and truncates to int, so 24 at
     * density 1.5 gives 36.
     */
    public int getDP(int pixel) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixel, mActivity.getResources().getDisplayMetrics());
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        TextView categoryName;
        ImageView categoryIcon;
        View cellTopDivider;
        View cellBottomDivider;
        LinearLayout cellContainer;
        TextView categoryBadge;
    }
}
