/*
 * Feeds a ListView in which position 0 is always a search bar and every later position is an
 * article row. getItemViewType picks the row kind from the position alone. getView inflates the
 * matching layout once, caches its views in a ViewHolder stored as the row's tag, and then binds
 * the row on every call. The search bar is shown with a click handler in TYPE_ARTICLE mode and
 * hidden in TYPE_SEARCH mode. Article rows read mArticleList at the same position, so the list's
 * element at index 0 is never bound as an article. Thumbnails go through ImageLoader under a cache
 * name built from the article's guid and image URL.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Article;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.WPArticlesListFragment;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends BaseAdapter {

    public static final int TYPE_SEARCH = 291;
    public static final int TYPE_ARTICLE = 292;
    /**
     * Static, so every instance shares it, and each constructor overwrites it with one from its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * View types returned by getItemViewType; Android requires them to lie in 0 to
     * getViewTypeCount() - 1.
     */
    private static final int SEARCH_ROW = 0;
    private static final int ARTICLE_ROW = 1;
    private int adapterType = TYPE_ARTICLE;
    private Activity activity;
    private List<Article> mArticleList;
    private ImageLoader mImageLoader;
    private ArrayList<Boolean> favoritesCheckboxStatus;

    public ArticlesAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new ImageLoader(this.activity
                .getApplicationContext());
    }

    public void setAdapterType(int type) {
        adapterType = type;
    }

    /**
     * Keeps the caller's list reference without copying it or calling notifyDataSetChanged, so the
     * caller must refresh the view, and later changes to that list show up here.
     */
    public void setListData(List<Article> articleList) {
        mArticleList = articleList;
    }

    @Override
    public int getCount() {
        // Returning 0 before setListData lets the list render empty instead of failing; with data,
        // position 0 is the search row and positions 1 to size-1 are articles.
        return mArticleList != null ? mArticleList.size() : 0;
    }

    public ArrayList<Boolean> getFavoriteStatus() {
        return favoritesCheckboxStatus;
    }

    /**
     * Appends to the list given to setListData, so that list changes too, then redraws; before
     * setListData the list is null and this throws NullPointerException.
     */
    public void addItem(Article article) {
        mArticleList.add(article);
        notifyDataSetChanged();
    }

    public int getItemIndex(Article article) {
        return mArticleList.indexOf(article);
    }

    public List<Article> getListData() {
        return mArticleList;
    }

    /**
     * Only position 0 is the search row; for example position 3 gives ARTICLE_ROW (1).
     */
    @Override
    public int getItemViewType(int position) {
        // check the position
        if (position > SEARCH_ROW)
            return ARTICLE_ROW;
        else
            return SEARCH_ROW;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so ListView keeps one
        // recycle pool per row kind and a convertView always carries the holder fields of its own
        // kind.
        return 2;
    }

    public Object getItem(int position) {
        return mArticleList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder viewHolder;
        // Computed before the convertView check because it picks both the layout to inflate and
        // the binding branch below.
        int type = getItemViewType(position);
        // check if convertView is null or its root container ("type" can helps
        // you don't need to inflate the views if they already exits)

        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case SEARCH_ROW:
                    vi = inflater.inflate(ALCUtils.getResourceId("layout", "search_bar"), null);
                    viewHolder.searchMainLayout = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "search_main_layout"));
                    viewHolder.searchField = (EditText) vi.findViewById(ALCUtils.getResourceId("id", "article_search"));
                    viewHolder.dummyView = vi.findViewById(ALCUtils.getResourceId("id", "dummyView"));
                    break;
                case ARTICLE_ROW:
                    // inflate your layout and cache the views ("type" can helps
                    // you inflate the appropriate layout)
                    vi = inflater.inflate(ALCUtils.getResourceId("layout", "article_list_item"), null);
                    viewHolder.articleTitle = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "rss_title"));
                    viewHolder.articleDescription = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "rss_description"));
                    viewHolder.articlePostDate = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "rss_date"));
                    viewHolder.articlesThumbnail = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail"));
                    viewHolder.thumbnailFrame = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer"));
                    viewHolder.listDivider = vi.findViewById(ALCUtils.getResourceId("id", "list_divider"));
                    break;
            }
            vi.setTag(viewHolder);
        } else {
            // A recycled view comes from the pool of its own type, so its tag holds the fields
            // filled for that type.
            viewHolder = (ViewHolder) vi.getTag();
        }
        if (type == SEARCH_ROW && adapterType == TYPE_ARTICLE) {
            viewHolder.searchMainLayout.setVisibility(View.VISIBLE);
            viewHolder.searchMainLayout.setBackgroundDrawable(ALCUtils.getWPSearchAndNotificationBarGradient());
            // The field is never editable here. Clicks land on dummyView and go to the fragment
            // tagged "Wordpress", which needs activity to be an BelviNorTabActivity.
            viewHolder.searchField.setEnabled(false);
            viewHolder.dummyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WPArticlesListFragment) ((BelviNorTabActivity) activity)
                            .getSupportFragmentManager().findFragmentByTag(
                                    "Wordpress")).onSearchFieldClick();
                }
            });
        } else if (type == SEARCH_ROW && adapterType == TYPE_SEARCH) {
            // Hides only the bar's main layout; the row itself still occupies position 0.
            viewHolder.searchMainLayout.setVisibility(View.GONE);
        } else if (type == ARTICLE_ROW) {

            Article article = mArticleList.get(position);
            viewHolder.listDivider.setVisibility(View.VISIBLE);
            viewHolder.listDivider.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
            // The color is set first so a background drawable exists, then its alpha is set to 127
            // of 255, about half opacity.
            viewHolder.listDivider.getBackground().setAlpha(127);
            viewHolder.articleTitle.setText(article.getTitle());
            viewHolder.articleTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
            viewHolder.articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            viewHolder.articleTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

            viewHolder.articleDescription.setText(article.getSynopsis());
            viewHolder.articleDescription.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
            viewHolder.articleDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            viewHolder.articleDescription
                    .setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

            viewHolder.articlePostDate.setText(DateUtils.systemFormatDate(article.getPubDate(), "yyyy-MM-dd HH:mm"));
            viewHolder.articlePostDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
            viewHolder.articlePostDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            // An empty small-image URL hides the whole thumbnail frame; a null one would throw
            // here.
            if (article.getFeatureImageSmall().length() == 0) {
                viewHolder.thumbnailFrame.setVisibility(View.GONE);

            } else {

                viewHolder.thumbnailFrame.setVisibility(View.VISIBLE);
                Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
                // The cache name is "article" + guid + "_" + the FileCache name for the URL, so
                // the same URL under two articles gets two names.
                String articleImageName = String.format("article%s_%s", article.getGuid(), FileCache.createFileName(article.getFeatureImageSmall()));
                // Reset to the blank image first so a recycled row does not keep showing the
                // previous article's thumbnail.
                viewHolder.articlesThumbnail.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
                // The loading bitmap replaces the blank only when the file is not cached yet, and
                // only if GlobalVariables holds one.
                if (!mImageLoader.isFileExits(articleImageName)) {
                    if (loadingThumb != null) {
                        viewHolder.articlesThumbnail.setImageBitmap(loadingThumb);
                    }
                }
                // The tag is set before DisplayImage and names the image this view now expects.
                viewHolder.articlesThumbnail.setTag(articleImageName);
                mImageLoader.DisplayImage(article.getFeatureImageSmall(), activity, viewHolder.articlesThumbnail, articleImageName, new SimpleImageLoadingListener());
            }
        }
        return vi;
    }

    /**
     * Shared by both row kinds; only the fields of the kind that was inflated are filled, and the
     * rest stay null.
     */
    public static class ViewHolder {

        public TextView articleTitle;
        public TextView articleDescription;
        public TextView articlePostDate;
        public ImageView articlesThumbnail;
        public LinearLayout searchMainLayout;
        public LinearLayout thumbnailFrame;
        public View listDivider;
        public View dummyView;
        private EditText searchField;
    }
}
