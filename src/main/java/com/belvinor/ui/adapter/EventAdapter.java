/*
 * Binds a list of Event objects to rows of a list widget. Each row inflates an event snippet
 * layout, and its child views are cached in a ViewHolder stored as the row's tag. setListData must
 * be called before rows are drawn: getCount reports zero until then, but getItem and getView read
 * the list directly. Each bind restyles the text from ALCSettings and sets thumbnail and
 * video-overlay visibility from the event's URLs. Thumbnail fetching goes to ImageLoader under a
 * file name built from the event's ID and image date.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Event;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {

    private Activity activity;

    private ArrayList<Event> mEventsList;

    /**
     * This field is static, so all EventAdapter instances share one inflater, and each constructor
     * replaces it with one from its own activity.
     */
    private static LayoutInflater inflater = null;

    private ImageLoader imageLoader;

    /**
     * Caches the child views of one inflated row so a recycled row needs no findViewById calls; it
     * is attached to the row view as its tag.
     */
    public static class ViewHolder {
        public EllipsizingTextView title;
        public EllipsizingTextView desc;
        public ImageView thumbnailImg;
        public ImageView videoOverlayImg;
        public FrameLayout thumbnailFrame;
        public ImageView specialImg;
    }

    public EventAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show up the next time rows
     * are bound.
     */
    public void setListData(ArrayList<Event> eventsList) {
        mEventsList = eventsList;
    }

    public int getCount() {
        return mEventsList != null ? mEventsList.size() : 0;
    }

    /**
     * Assumes setListData has received a non-null list, because unlike getCount it has no null
     * check.
     */
    public Object getItem(int position) {
        return mEventsList.get(position);
    }

    /**
     * The position itself serves as the ID, so an item's ID changes when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // Setup that lasts for the row's whole life happens only on fresh inflation: the price
        // section is hidden, the description is fixed at four lines, and the holder is attached as
        // the tag.
        if (convertView == null) {
            vi = inflater.inflate(ALCUtils.getResourceId("layout", "event_list_snippet"), null);

            LinearLayout priceLayout = vi.findViewById(ALCUtils
                    .getResourceId("id", "price_layout"));
            priceLayout.setVisibility(View.GONE);

            holder = new ViewHolder();
            holder.title = vi.findViewById(ALCUtils.getResourceId("id",
                    "list_title"));
            holder.desc = vi.findViewById(ALCUtils.getResourceId("id",
                    "list_desc"));
            holder.desc.setMaxLines(4);
            holder.desc.setLines(4);
            holder.thumbnailImg = vi.findViewById(ALCUtils.getResourceId("id",
                    "list_thumbnail"));
            holder.specialImg = vi.findViewById(ALCUtils
                    .getResourceId("id", "special_img"));

            holder.videoOverlayImg = vi.findViewById(ALCUtils.getResourceId("id",
                    "video_overlay_img"));
            holder.thumbnailFrame = vi.findViewById(ALCUtils
                    .getResourceId("id", "thumbnail_frame"));
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // Everything below runs on every bind, recycled or new, so each property is set again
        // rather than left over from the previous event.
        holder.title.setText(mEventsList.get(position).getTitle());
        holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ALCSettings.TITLE_FONT_SIZE);
        holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

        holder.desc.setText(mEventsList.get(position).getSynopsis());
        holder.desc.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ALCSettings.DESCRIPTION_FONT_SIZE);
        holder.desc.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

        // The special badge is hidden for every event row.
        holder.specialImg.setVisibility(View.GONE);

        // An empty thumbnail URL hides both the frame and the image. Both branches set visibility
        // because a recycled row may still be in the other state.
        if (mEventsList.get(position).getThumbnailImageURL().compareTo("") == 0) {
            holder.thumbnailFrame.setVisibility(View.GONE);
            holder.thumbnailImg.setVisibility(View.GONE);
        } else {
            holder.thumbnailFrame.setVisibility(View.VISIBLE);
            holder.thumbnailImg.setVisibility(View.VISIBLE);
            final Bitmap loadingThumb = GlobalVariables.getInstance()
                    .getLoadingThumbImage();

            // For example, news ID "12" and image date "345" give "event12_thumbnail_345.png".
            String eventImageName = String.format(
                    "event%s_thumbnail_%s.png", mEventsList.get(position)
                            .getNewsID(), mEventsList.get(position)
                            .getImageDate());
            // The placeholder is shown only when isFileExits returns false for this name and a
            // placeholder bitmap is available; otherwise the image already in the view is left
            // unchanged here.
            if (!imageLoader.isFileExits(eventImageName) && loadingThumb != null) {
                holder.thumbnailImg.setImageBitmap(loadingThumb);
            }
            // The tag is rewritten on every bind, so a recycled image view carries the name for
            // its current event before DisplayImage is called.
            holder.thumbnailImg.setTag(eventImageName);
            imageLoader.DisplayImage(mEventsList.get(position)
                    .getThumbnailImageURL(), activity, holder.thumbnailImg,
                    eventImageName, new SimpleImageLoadingListener() {
                        // On failure, the listener restores the placeholder if one exists, through
                        // the final holder it captured.
                        @Override
                        public void onLoadingFailed() {
                            if (loadingThumb != null) {
                                holder.thumbnailImg
                                        .setImageBitmap(loadingThumb);
                            }
                        }
                    });
        }

        // A non-empty media URL marks the row with the video overlay; an empty one hides it again
        // on recycled rows.
        if (mEventsList.get(position).getMediaURL().length() > 0) {
            holder.videoOverlayImg.setVisibility(View.VISIBLE);
        } else {
            holder.videoOverlayImg.setVisibility(View.GONE);
        }

        return vi;
    }
}
