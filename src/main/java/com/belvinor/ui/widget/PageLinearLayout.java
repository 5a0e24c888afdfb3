package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn scaled about its centre, so pagers can shrink the pages beside the current
 * one.
 */
public class PageLinearLayout extends LinearLayout {

	private float scale = 1.0f;

	public PageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleBoth(float scale) {
		this.scale = scale;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
