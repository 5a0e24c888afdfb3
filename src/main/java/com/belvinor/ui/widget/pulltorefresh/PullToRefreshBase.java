/*
 * A vertical LinearLayout that holds an inflated header above the view the subclass creates; the
 * header is hidden by a negative top padding equal to its measured height. onInterceptTouchEvent
 * records the start Y on down when isReadyForPull is true, and steals the gesture once the finger
 * has moved down more than the touch slop. onTouchEvent then moves the header by half the travel
 * and flips mCanRelease at full height. mRefreshing blocks all pull handling until
 * onRefreshComplete. Every resource is looked up by name through ALCUtils.getResourceId, so the
 * layout must supply those names.
 */
package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

/**
 * A header above a scrolling view that is pulled down while the view is at its top. Released past
 * its full height, the header stays open showing progress and the listener's onPullDownToRefresh
 * runs; onRefreshComplete closes it. Only pulling down is supported, so onPullUpToRefresh is never
 * called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final View mHeaderView;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	/**
	 * Y of the down that may start a pull, or -1 when the view was not at its top.
	 */
	private float mStartY = -1;
	/**
	 * True while the pull reaches the full header height, so releasing would start a refresh.
	 */
	private boolean mCanRelease;
	private boolean mRefreshing;
	private OnRefreshListener2<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(ALCUtils.getResourceId("layout", "pull_to_refresh"), this, false);
		addView(mHeaderView);
		// A zero spec is UNSPECIFIED, which gives the header's natural height before layout. It is
		// measured once, here.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderTop(-mHeaderHeight);
		// This abstract method is called from the superclass constructor, before the subclass's
		// own fields are initialised, so an override can rely only on its parameters.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its top, so a pull down opens the header.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		((TextView) mHeaderView.findViewById(ALCUtils.getResourceId("id", "last_update_text"))).setText(label);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		// mCanRelease is already false here, so the header shows the pull-down prompt with the
		// progress hidden.
		showState(false);
		setHeaderTop(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, touches go to the children untouched.
		if (mRefreshing)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mStartY = isReadyForPull() ? ev.getY() : -1;
		// Only a downward move beyond the slop is taken. With a 16 px slop, 10 px stays with the
		// child and 20 px intercepts, after which onTouchEvent gets the rest of the gesture.
		// Upward moves never intercept.
		return ev.getAction() == MotionEvent.ACTION_MOVE && mStartY >= 0 && ev.getY() - mStartY > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also passes up a gesture whose down was not at the top.
		if (mRefreshing || mStartY < 0)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The pull is measured from the down point, so the slop distance counts toward it.
			// With an 80 px header, 170 px of travel gives 85, past full height.
			int pull = Math.max(0, (int) (ev.getY() - mStartY) / 2);
			setHeaderTop(pull - mHeaderHeight);
			// The prompt changes only when the threshold is crossed either way, so the rotate
			// animation starts once per crossing.
			if (mCanRelease != pull >= mHeaderHeight) {
				mCanRelease = !mCanRelease;
				showState(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mCanRelease) {
				mCanRelease = false;
				mRefreshing = true;
				// The header is pinned fully open while refreshing.
				setHeaderTop(0);
				showState(true);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				setHeaderTop(-mHeaderHeight);
			}
			break;
		}
		return true;
	}

	private void showState(boolean refreshing) {
		TextView tv = (TextView) mHeaderView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
		ImageView img = (ImageView) mHeaderView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
		ProgressBar pb = (ProgressBar) mHeaderView.findViewById(ALCUtils.getResourceId("id", "refresh_loading"));
		pb.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// The animation is cleared first, so dropping back below the threshold stops the rotation.
		// While refreshing, the progress bar takes the arrow's place.
		img.clearAnimation();
		img.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		if (refreshing) {
			tv.setText(ALCUtils.getResourceId("string", "loading_text"));
		} else if (mCanRelease) {
			tv.setText(ALCUtils.getResourceId("string", "refresh_release"));
			img.startAnimation(AnimationUtils.loadAnimation(getContext(), ALCUtils.getResourceId("anim", "rotate_up")));
		} else {
			tv.setText(ALCUtils.getResourceId("string", "refresh_pull_down"));
		}
	}

	private void setHeaderTop(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}
}
