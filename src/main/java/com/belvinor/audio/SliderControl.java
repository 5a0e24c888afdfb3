/*
 * Custom-drawn slider over SeekBar holding a value from 0 to 100, shown as a rounded gradient bar
 * with a circular gradient indicator. onSizeChanged lays the bar out inset by the indicator radius
 * on each side, derives the pixels per value unit and re-applies the stored value so the indicator
 * sits right on the resized bar. A value set before the first layout is kept and placed by
 * onSizeChanged. Only touches that begin near the indicator drag it, and
 * OnSliderControlChangeListener hears the start, each change of value and the stop of a drag.
 */
package com.belvinor.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.belvinor.util.ALCUtils;

public class SliderControl extends SeekBar 
{
	/**
	 * Top of the value range; the bottom is 0.
	 */
	private static final float MAX = 100f;

	private static final int BAR_HEIGHT_DP = 5;
	private static final int INDICATOR_RADIUS_DP = 8;
	/**
	 * Shadow distance in dp; it also sets the shadow's blur radius.
	 */
	private static final int SHADOW_OFFSET_DP = 1;
	
	private static final int GRADIENT_TOP = 0xffababab;
	private static final int GRADIENT_BOTTOM = 0xfffafafa;
	private static final int SHADOW = 0x66444444;
	
	public interface OnSliderControlChangeListener {
		public void onStartTrackingTouch();
		public void onStopTrackingTouch();
		public void onSliderValueChanged(float newValue);
	}
	
	private float barHeightPx;
	private float indicatorRadiusPx;
	private float barCornerRadiusPx;
	private float shadowOffsetPx;
	
	/**
	 * Current value, clamped to 0..MAX; starts at mid-range.
	 */
	private float value = 50F;
	/**
	 * Pixels per value unit, set in onSizeChanged; zero before the first layout.
	 */
	private float unit;
	
	private Paint paint;
	private RectF barRect;

	private float indicatorXPx;
	private float indicatorYPx;
	
	private float indicatorTopPx;
	private float indicatorBottomPx;
	
	private LinearGradient barGradient;
	private LinearGradient indicatorGradient;
	/**
	 * True while a touch that began on the indicator lasts; only then do moves drag it.
	 */
	private boolean indicatorOn;
	
	private OnSliderControlChangeListener listener = null;
	
	public SliderControl(Context context) 
	{
		super(context);
		init();
	}
	
	public SliderControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		barHeightPx = ALCUtils.dpToPxF(BAR_HEIGHT_DP);
		barCornerRadiusPx = barHeightPx / 2f;
		
		indicatorRadiusPx = ALCUtils.dpToPxF(INDICATOR_RADIUS_DP);
		shadowOffsetPx = ALCUtils.dpToPxF(SHADOW_OFFSET_DP);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Blur radius equals the offset in px, and the shadow is drawn that far right and twice as
		// far down; it applies to the bar and the indicator, which share this paint.
		paint.setShadowLayer(shadowOffsetPx, shadowOffsetPx, shadowOffsetPx * 2f, SHADOW);
				
		barRect = new RectF();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// The bar is centred vertically and inset by one indicator radius on each side so the
		// circle stays in the view at both ends. Example: w = 300 px and radius 24 px give left
		// 24, width 252 and unit 2.52 px per value.
		float top = (h - barHeightPx) / 2F;
		float left = indicatorRadiusPx;
		float width = w - (indicatorRadiusPx * 2F);
		
		barRect.set(left, top, left + width, top + barHeightPx);
		// Vertical gradient (x fixed at 0), light at the bar's top and dark at its bottom; rebuilt
		// on each resize because it uses absolute y positions.
		barGradient = new LinearGradient(0F, barRect.top, 0F, barRect.bottom, GRADIENT_BOTTOM, GRADIENT_TOP, Shader.TileMode.CLAMP);
		unit = width / MAX;
		
		// h / 2 is integer division, so an odd height puts the centre half a pixel up.
		indicatorYPx = h / 2;
		indicatorTopPx = indicatorYPx - indicatorRadiusPx;
		indicatorBottomPx = indicatorYPx + indicatorRadiusPx;
		indicatorGradient = new LinearGradient(0F, indicatorTopPx, 0F, indicatorBottomPx, GRADIENT_BOTTOM, GRADIENT_TOP, Shader.TileMode.CLAMP);
		
		// Places the indicator for the new width from the stored value.
		setValue(value);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
				
		// draw bar
		paint.setShader(barGradient);
		canvas.drawRoundRect(barRect, barCornerRadiusPx, barCornerRadiusPx, paint);
		// Same paint as the bar, so the shadow layer also falls on the indicator.
		paint.setShader(indicatorGradient);
		canvas.drawCircle(indicatorXPx, indicatorYPx, indicatorRadiusPx, paint);
	}
	
	public boolean onTouchEvent(android.view.MotionEvent event)  {
	    if (!isEnabled()) {
	        return false;
	    }
	    
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
    		// Dragging starts only on a touch near the indicator; a touch elsewhere leaves the
    		// value unchanged.
    		indicatorOn = indicatorHit(event);            
            if(indicatorOn && listener != null)
            	listener.onStartTrackingTouch();          	
	    	break;
	    case MotionEvent.ACTION_MOVE:
            if(indicatorOn) 
            	moveIndicator(event);
	    	break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    	// indicatorOn is reset here only when a listener is set; without one it stays true
	    	// until the next ACTION_DOWN recomputes it.
	    	if(indicatorOn && listener != null) {
	    		indicatorOn = false;
	    		listener.onStopTrackingTouch();
	    	}
	    	break;	    	
	    }

	    // SeekBar still receives every event, so its own touch handling also runs.
	    return super.onTouchEvent(event);
	}
	
	private boolean indicatorHit(MotionEvent event)
	{
		float x = event.getX();
		// The hit zone reaches two radii either side of the centre, wider than the drawn circle,
		// and ignores y. Example: indicator at 150 px with radius 24 px accepts x from 102 to 198.
		return (x >= indicatorXPx - (indicatorRadiusPx * 2F)) && (x <= indicatorXPx + (indicatorRadiusPx * 2F));
	}
	
	private void moveIndicator(MotionEvent event)
	{
		float x = event.getX();

		// confine indicator to bar
		indicatorXPx = Math.min(barRect.right, Math.max(barRect.left, x));
		// The listener hears only real changes of value, but the view redraws on every move.
		float value = valueForX(indicatorXPx);
		
		if(value != this.value) {
			this.value = value;
			if(listener != null) {
				listener.onSliderValueChanged(this.value);
			}
		}
		invalidate();
	}
	
	private float xForValue(float value)
	{
		// Maps a value to x, clamped to the bar. Example: value 50, left 24 and unit 2.52 give x =
		// 150.
		return Math.min(barRect.right, Math.max(barRect.left, barRect.left + (value * unit)));
	}
	
	private float valueForX(float x)
	{
		// Inverse of xForValue, clamped to 0..MAX. Example: x 150, left 24 and unit 2.52 give (150
		// - 24) / 2.52 = 50.
		return Math.min(MAX, Math.max(0f, (x - barRect.left) / unit));
	}
	
	public void setValue(float value)
	{
		// Clamps to 0..MAX and does not call the listener, so changes made in code are silent.
		this.value = Math.min(MAX, Math.max(0F, value));
		indicatorXPx = xForValue(this.value);
		invalidate();
	}
	
	public float getValue()
	{
		return value;
	}
	
	public void setListener(OnSliderControlChangeListener listener) {
		this.listener = listener;
	}
}
