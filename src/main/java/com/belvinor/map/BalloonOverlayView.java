/*
 * Builds a balloon view for a map item: a padded frame holding a LinearLayout into which the
 * balloon layout is inflated. The constructor finds the title and snippet text views and a close
 * image in that layout, and the close image hides the inner layout. setData fills the two text
 * views from an OverlayItem and makes the layout visible again, so a balloon closed with the
 * button reappears on the next setData call.
 */
package com.belvinor.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;
import com.google.android.maps.OverlayItem;

public class BalloonOverlayView extends FrameLayout {

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);

		// The bottom padding equals balloonBottomOffset, which lifts the content above the view's
		// bottom edge; for example, an offset of 30 leaves 30 pixels below the content, with 10 on
		// each side.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout and view ids are looked up by type and name through ALCUtils.getResourceId.
		// Because inflate is given a root, the content is attached to layout and the root is
		// returned, so v is layout and the lookups below search its children.
		View v = inflater.inflate(ALCUtils.getResourceId("layout", "balloon_overlay"), layout);

		title = v.findViewById(ALCUtils.getResourceId("id","balloon_item_title"));
		snippet = v.findViewById(ALCUtils.getResourceId("id","balloon_item_snippet"));
		snippet.setTextColor(Color.BLACK);

		ImageView close = v.findViewById(ALCUtils.getResourceId("id","close_img_button"));
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the inner layout is hidden; this frame and its padding stay in place until
				// setData shows the layout again.
				layout.setVisibility(View.GONE);

			}
		});

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// NO_GRAVITY puts the layout at the top-left corner inside the padding.
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item
	 *            The overlay item containing the relevant view data (title and
	 *            snippet).
	 */
	public void setData(OverlayItem item) {
		// This re-shows a balloon closed by the close image. A null item throws here, and only a
		// null title or snippet hides its view, so an empty string still shows an empty line.
		layout.setVisibility(View.VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}

		if (item.getSnippet() != null) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(View.GONE);
		}
	}
}
