/*
 * A plain ImageView subclass with no behaviour of its own beyond the constructor used for XML
 * inflation.
 */
package com.belvinor.ui.widget.gimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the gimageview animations step.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
