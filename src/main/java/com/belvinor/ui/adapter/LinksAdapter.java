/*
 * Binds a list of Tab objects to link rows, showing each tab's title, its target text and a
 * thumbnail fetched through ImageLoader. It uses the same holder-and-tag recycling as the other
 * adapters here. Like them, it needs setListData before any item is read, and getCount alone
 * tolerates a null list.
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
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class LinksAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Tab> mLinksList;
	/**
	 * This field is static and overwritten by each constructor, so all instances share the
	 * inflater from the most recently created one.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader mImageLoader;

	public LinksAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Unlike the other adapters here, the loader is built on the activity itself rather than
		// its application context.
		mImageLoader = new ImageLoader(activity);
	}

	public void setListData(final ArrayList<Tab> linksList) {
		mLinksList = linksList;
	}

	public int getCount() {
		return mLinksList != null ? mLinksList.size() : 0;
	}

	public Object getItem(final int position) {
		return mLinksList.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(int position, final View convertView, final ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(ALCUtils.getResourceId("layout",
					"links_list_item"), null);

			holder = new ViewHolder();
			holder.linksTitle = vi.findViewById(ALCUtils
					.getResourceId("id", "link_title"));
			holder.linkDesc = vi.findViewById(ALCUtils
					.getResourceId("id", "link_description"));
			holder.linksThumbnail = vi.findViewById(ALCUtils
					.getResourceId("id", "link_img"));
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Title and description sizes are fixed at 25 and 10 sp here instead of coming from
		// ALCSettings, while colors and typefaces still do.
		holder.linksTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.linksTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		holder.linksTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		holder.linkDesc.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.linkDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		holder.linkDesc.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		holder.linksTitle.setText(mLinksList.get(position).getTitle());
		holder.linkDesc.setText(mLinksList.get(position).getTarget());

		// Every row requests an image; there is no empty-URL branch as in the event and menu
		// adapters.
		final Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();

		// For example, ID "4", type "2" and image date "9" give "link4_2_9.png".
		String linkImageName = String.format("link%s_%s_%s.png",		
				mLinksList.get(position).getId(),
				mLinksList.get(position).getType(),
				mLinksList.get(position).getImageDate());
		if (!mImageLoader.isFileExits(linkImageName) && loadingThumb != null) {
			holder.linksThumbnail.setImageBitmap(loadingThumb);
		}
		holder.linksThumbnail.setTag(linkImageName);
		// The listener is a plain SimpleImageLoadingListener with no override, so this adapter
		// does not restore the placeholder on failure.
		mImageLoader.DisplayImage(mLinksList.get(position).getImgUrl(), activity,
				holder.linksThumbnail, linkImageName, new SimpleImageLoadingListener());

		return vi;
	}

	/**
	 * Holds the three views of a link row and is attached as the row's tag on inflation.
	 */
	public static class ViewHolder {
		public TextView linksTitle;
		public TextView linkDesc;
		public ImageView linksThumbnail;
	}
}
