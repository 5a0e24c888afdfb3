/*
 * A FrameLayout that stacks two menu containers under a content container. onMeasure sizes both
 * menus to the full width minus mBehindOffset, and only the menu the content moves away from is
 * VISIBLE. The content slides by translationX: slideTo animates it to 0 or to openPosition and
 * records its target in mShown, while drags set the translation directly within bounds set by the
 * mode. The intercept and touch handlers share mDownX, mDownY, mLastX and mDragging. dispatchDraw
 * paints a fade and a shadow over the uncovered side and keeps redrawing until the content rests.
 */
package com.belvinor.ui.widget.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content above a menu (and, in LEFT_RIGHT mode, a secondary menu on the right). Showing a menu
 * slides the content aside until only the behind offset of it stays on screen; a tap or drag on
 * that part slides it back. The touch mode above says where a drag on the closed content may open
 * a menu: from an edge (MARGIN), anywhere (FULLSCREEN) or not at all (NONE).
 */
public class SlidingMenu extends FrameLayout {

	/** The menu is on the left. */
	public static final int LEFT = 0;
	/** The menu is on the right. */
	public static final int RIGHT = 1;
	/** The menu is on the left and the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;

	/**
	 * Where a drag on closed content may open a menu. A menu that is already shown can always be
	 * dragged shut.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SLIDE_DURATION = 250;
	/**
	 * Width of the edge strip used by TOUCHMODE_MARGIN. It is converted with the screen density,
	 * e.g. 64 px at density 2.
	 */
	private static final int MARGIN_DP = 32;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	/** The menu open or opening, null while the content shows. */
	private View mShown;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private float mFadeDegree;
	private final Paint mFadePaint = new Paint();

	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		// Added in this order so the content is last and drawn above both menus.
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Menus start hidden; uncover shows one only when the content moves.
		mMenu.setVisibility(INVISIBLE);
		mSecondaryMenu.setVisibility(INVISIBLE);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mMenu.removeAllViews();
		mMenu.addView(view, params);
	}

	public void setSecondaryMenu(int layoutId) {
		mSecondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, mSecondaryMenu, true);
	}

	public void setMode(int mode) {
		mMode = mode;
		((LayoutParams) mMenu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		// The strip of content left on screen when a menu is open; it also sets the menu width.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * How dark (0 to 1) a menu is drawn while the content still covers it; it lightens as it opens.
	 */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public boolean isMenuShowing() {
		// mShown is set when a slide starts, so this is already true while a menu is opening.
		return mShown != null;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		slideTo(mMenu);
	}

	/**
	 * Only LEFT_RIGHT mode has a secondary menu; in the other modes this does nothing.
	 */
	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT)
			slideTo(mSecondaryMenu);
	}

	public void showContent() {
		slideTo(null);
	}

	/**
	 * With a 1080 px width and a 200 px offset, the menus are 880 wide and the open content moves
	 * 880.
	 */
	private int menuWidth() {
		return getWidth() - mBehindOffset;
	}

	/**
	 * The menu a drag in this direction (positive = to the right) uncovers in the current mode.
	 */
	private View menuFor(float dx) {
		// LEFT: a right drag gives the menu, a left drag nothing. RIGHT: right gives nothing, left
		// gives the menu. LEFT_RIGHT: right gives the menu, left the secondary menu. A zero drag
		// gives null.
		if (dx > 0)
			return mMode == RIGHT ? null : mMenu;
		if (dx < 0)
			return mMode == LEFT ? null : (mMode == RIGHT ? mMenu : mSecondaryMenu);
		return null;
	}

	/**
	 * The content's position with this menu open: moved right for a menu on the left, left for one
	 * on the right.
	 */
	private float openPosition(View menu) {
		// menuFor(1) is whichever menu sits on the left in the current mode.
		return menu == menuFor(1) ? menuWidth() : -menuWidth();
	}

	private void slideTo(View menu) {
		if (menu != null)
			uncover(menu);
		mShown = menu;
		mContent.animate().translationX(menu == null ? 0 : openPosition(menu)).setDuration(SLIDE_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// A closed menu is hidden, not just covered.
						if (mShown == null)
							uncover(null);
					}
				});
	}

	/** Only the menu the content moves away from is shown behind it. */
	private void uncover(View menu) {
		// Passing null hides both menus.
		mMenu.setVisibility(menu == mMenu ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from the spec rather than getWidth, so the menus are sized right on the
		// first measure; a 720 spec with a 120 offset gives 600.
		int menuWidth = MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset;
		mMenu.getLayoutParams().width = menuWidth;
		mSecondaryMenu.getLayoutParams().width = menuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a resize, such as a rotation, an open menu's content jumps to the new open
		// position without animation.
		if (mShown != null)
			mContent.setTranslationX(openPosition(mShown));
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// A drag needs horizontal travel beyond the slop that is larger than the vertical travel.
		// With a 24 px slop, dx 30 and dy 10 may drag; dx 30 and dy 40 does not.
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
			return false;
		// With a menu shown, a move in either direction drags the content.
		if (isMenuShowing())
			return true;
		boolean fromEdge = mDownX < mMargin || mDownX > getWidth() - mMargin;
		// In LEFT mode with MARGIN, a 64 px strip and a 1080 px width: a down at x 40 dragging
		// right starts a drag; one at 500 does not; one at 1050 dragging left does not, because
		// LEFT has no right-hand menu.
		return menuFor(dx) != null && (mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| (mTouchModeAbove == TOUCHMODE_MARGIN && fromEdge));
	}

	private boolean isOnContent(float x) {
		// The translation is added because getLeft does not include translationX.
		float left = mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x < left + mContent.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Touch state is reset here and in onTouchEvent, whichever receives the down.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// With a menu open, the content part on screen takes every touch.
			return isMenuShowing() && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev)) {
				mDragging = true;
				// mLastX is reset when the drag starts, so the slop distance does not make the
				// content jump.
				mLastX = ev.getX();
			}
			// Once dragging, returning true sends the rest of the gesture to onTouchEvent.
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// The down is claimed when a menu is shown or drags are allowed, so later moves arrive
			// here. With NONE and no menu shown, it passes up.
			return isMenuShowing() || mTouchModeAbove != TOUCHMODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			if (mDragging) {
				// The translation is bounded by the menus the mode has. With an 880 px menu, LEFT
				// allows 0..880 and LEFT_RIGHT allows -880..880.
				float min = menuFor(-1) != null ? -menuWidth() : 0;
				float max = menuFor(1) != null ? menuWidth() : 0;
				float x = Math.max(min, Math.min(max, mContent.getTranslationX() + ev.getX() - mLastX));
				// The sign of the translation picks the menu shown beneath. At exactly 0,
				// visibility is left as it was.
				if (x != 0)
					uncover(menuFor(x));
				mContent.setTranslationX(x);
				mLastX = ev.getX();
				// Redraws the fade and shadow, which depend on the translation.
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap on the content closes the menu; a drag opens the menu it uncovered past half way.
			float x = mContent.getTranslationX();
			// With an 880 px menu, a release at 500 opens it (500 > 440) and one at 300 slides
			// back. A tap with no drag closes any open menu.
			slideTo(mDragging && Math.abs(x) > menuWidth() / 2 ? menuFor(x) : null);
			mDragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The content's edges on screen, including the slide.
		int left = mContent.getLeft() + (int) mContent.getTranslationX();
		int right = left + mContent.getWidth();
		int open = Math.abs(left);
		// Alpha falls linearly as the content opens. With degree 0.5 and an 880 px menu: 127 when
		// closed, about 63 at 440, and 0 when fully open. Math.max(1, ...) avoids dividing by zero
		// before layout.
		mFadePaint.setAlpha((int) (mFadeDegree * 255 * (1 - (float) open / Math.max(1, menuWidth()))));
		// Content moved right fades the left area and draws the shadow just left of its edge.
		// Content moved left does the same on the right with the secondary shadow.
		if (left > 0) {
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
			drawShadow(canvas, mShadowDrawable, left - mShadowWidth, left);
		} else if (right < getWidth()) {
			canvas.drawRect(right, 0, getWidth(), getHeight(), mFadePaint);
			drawShadow(canvas, mSecondaryShadowDrawable, right, right + mShadowWidth);
		}
		// Keeps the shadow and fade following the content while it slides.
		if (mContent.getTranslationX() != (mShown == null ? 0 : openPosition(mShown)))
			invalidate();
	}

	private void drawShadow(Canvas canvas, Drawable shadow, int left, int right) {
		// With no drawable set, no shadow is drawn.
		if (shadow != null) {
			shadow.setBounds(left, 0, right, getHeight());
			shadow.draw(canvas);
		}
	}
}
