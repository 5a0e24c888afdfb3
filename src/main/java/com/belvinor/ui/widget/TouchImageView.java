/*
 * An image view driven by its matrix. fitImage builds a base matrix that fits the drawable and
 * resets mZoom to 1, and the scale detector multiplies that matrix around the pinch focus while
 * mZoom tracks the total zoom. Every pinch or pan passes through setClampedMatrix, which shifts
 * the image back so it covers or centres the view. onTouchEvent feeds both detectors, pans on
 * one-finger moves while zoomed, and decides for each event whether the parent may intercept.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with two fingers (up to three times) and pans it
 * while zoomed. An unzoomed image, or a drag at the image's edge, leaves the drag to the parent,
 * so a pager around it can still turn pages. A tap is a click.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;

	/**
	 * Zoom relative to the fitted scale: 1 means fitted, and the value is kept between 1 and
	 * MAX_ZOOM.
	 */
	private float mZoom = 1f;
	private float mLastX, mLastY;
	private int mLastPointerCount;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mTapDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// factor is the step that keeps the total zoom in [1, MAX_ZOOM]. With mZoom 2.5
				// and a detector factor of 1.5 the total would be 3.75; it is clamped to 3, so
				// factor becomes 1.2.
				float factor = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor())) / mZoom;
				mZoom *= factor;
				Matrix m = new Matrix(getImageMatrix());
				m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setClampedMatrix(m);
				return true;
			}
		});
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Routed through performClick so click listeners and accessibility see the tap.
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refits on every new image, so each image starts unzoomed.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the whole image into the view, centred, and drops any zoom.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Before the first layout the width is 0; onSizeChanged refits once the size is known.
		if (d == null || getWidth() == 0)
			return;
		// The smaller ratio fits the whole image. A 1000x500 image in a 500x500 view gets scale
		// 0.5, becomes 500x250, and is moved down by 125.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2, (getHeight() - scale * d.getIntrinsicHeight()) / 2);
		mZoom = 1f;
		setImageMatrix(m);
	}

	/**
	 * Moves the image so it covers the view along each side it is larger than, and centres it
	 * along a side it is smaller than.
	 */
	private void setClampedMatrix(Matrix m) {
		Drawable d = getDrawable();
		// Only touch handling reaches this method, and it returns early without a drawable, so d
		// is not null here. The bounds are mapped to get the image's on-screen rectangle.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		m.postTranslate(clampShift(r.left, r.right, getWidth()), clampShift(r.top, r.bottom, getHeight()));
		setImageMatrix(m);
	}

	/**
	 * Returns the shift along one axis. In a 500 px view: an image at 100..400 gets 0, since
	 * (500-300)/2-100 is 0; an image at 20..820 gets -20, bringing its edge to 0; an image at
	 * -400..300 gets 200, so it ends at 500.
	 */
	private float clampShift(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null)
			return super.onTouchEvent(ev);
		// Both detectors see every event, so pinches and taps are recognised alongside panning.
		mScaleDetector.onTouchEvent(ev);
		mTapDetector.onTouchEvent(ev);
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A zoomed image claims the gesture on finger down. An unzoomed one lets the parent
			// take the drag.
			getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a one-finger drag pans; the first move after a finger lifts only takes its place.
			if (mZoom > 1f && ev.getPointerCount() == 1 && mLastPointerCount == 1) {
				Matrix m = new Matrix(getImageMatrix());
				float[] before = new float[9];
				float[] after = new float[9];
				m.getValues(before);
				m.postTranslate(x - mLastX, y - mLastY);
				setClampedMatrix(m);
				getImageMatrix().getValues(after);
				// If clamping left the horizontal translation unchanged, the image is at its edge
				// and the parent may take the drag, for example to turn a page. A purely vertical
				// move, with x unchanged, keeps the gesture here.
				getParent().requestDisallowInterceptTouchEvent(
						before[Matrix.MTRANS_X] != after[Matrix.MTRANS_X] || x == mLastX);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		mLastPointerCount = ev.getPointerCount();
		// Always consumed once a drawable exists, so the rest of the gesture arrives here.
		return true;
	}
}
