/*
 * Pull-down refresh for a ListView. The header row that setContentView inflates is hidden by a
 * negative top padding equal to its measured height, and it is revealed by shrinking that padding
 * as the finger drags. onTouchEvent runs a small state machine held in mState and reports each
 * change to the header listener. A release at full height calls startUpdate, which pins the header
 * open and runs updateBackground on a new thread. Until onUpdateComplete returns the list to rest,
 * touches go straight to the ListView. Pulls are ignored until setContentView has created the
 * header.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose first row is a header that is pulled down from the top of the list. Released
 * past its full height, the header stays open and the update task starts; it closes again only
 * when the owner calls onUpdateComplete, and the task's updateUI runs after that.
 */
public class RefreshableListView extends ListView {

	public interface OnUpdateTask {
		public void onUpdateStart();

		public void updateBackground();

		public void updateUI();
	}

	public interface OnHeaderViewChangedListener {
		public void onViewChanged(View headerView, boolean canUpdate);

		public void onViewUpdating(View headerView);

		public void onViewUpdateFinish(View headerView);
	}

	/**
	 * Values for mState: REST has the header hidden, PULL has it partly shown below full height,
	 * RELEASE has it at or past full height so lifting starts an update, and UPDATING keeps it
	 * pinned open until onUpdateComplete.
	 */
	private static final int STATE_REST = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_UPDATING = 3;

	protected View mListHeaderView;
	private int mHeaderHeight;
	private int mState = STATE_REST;
	/**
	 * Y where the pull is measured from, or -1 while no pull is in progress. It is reset on every
	 * up or cancel.
	 */
	private float mStartY = -1;
	private OnUpdateTask mOnUpdateTask;
	private OnHeaderViewChangedListener mOnHeaderViewChangedListener;

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflates the header from the given layout and adds it, closed, as the list's first row.
	 */
	public void setContentView(int layoutId) {
		mListHeaderView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		// A zero measure spec is UNSPECIFIED, so the header reports its natural height before any
		// layout. That height is both how far it is hidden and the pull needed to reach RELEASE.
		mListHeaderView.measure(0, 0);
		mHeaderHeight = mListHeaderView.getMeasuredHeight();
		setHeaderTop(-mHeaderHeight);
		// The header is added as not selectable, with no data object.
		addHeaderView(mListHeaderView, null, false);
	}

	public void setOnHeaderViewChangedListener(OnHeaderViewChangedListener listener) {
		mOnHeaderViewChangedListener = listener;
	}

	public void setOnUpdateTask(OnUpdateTask task) {
		mOnUpdateTask = task;
	}

	/**
	 * Ends an update: the header shows its finished state and closes, then the task updates the UI.
	 */
	public void onUpdateComplete() {
		mState = STATE_REST;
		if (mOnHeaderViewChangedListener != null)
			mOnHeaderViewChangedListener.onViewUpdateFinish(mListHeaderView);
		// The same negative padding as in setContentView, so the header hides completely.
		setHeaderTop(-mHeaderHeight);
		if (mOnUpdateTask != null)
			mOnUpdateTask.updateUI();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While updating, the list scrolls normally and pulls are ignored. Without a header there
		// is nothing to pull.
		if (mListHeaderView == null || mState == STATE_UPDATING)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The pull is measured from where the finger was when the list reached its top.
			if (mStartY < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)
				mStartY = ev.getY();
			// The pull is half the finger's travel, so the finger must move twice the header
			// height. With a 60 px header, 100 px of travel gives 50 (PULL) and 130 px gives 65
			// (RELEASE). Before the list reaches its top the pull stays 0.
			int pull = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / 2;
			if (pull > 0) {
				setHeaderTop(pull - mHeaderHeight);
				setState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			// The finger is back at or above the start point: the header closes without a listener
			// call and the move scrolls the list. mStartY stays set, so dragging down again
			// reopens the header.
			if (mState != STATE_REST) {
				setHeaderTop(-mHeaderHeight);
				mState = STATE_REST;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// An up that ends no pull reaches the list as a normal tap or fling.
			if (mState == STATE_REST)
				break;
			// Released short of full height, the header just closes.
			if (mState == STATE_RELEASE) {
				startUpdate();
			} else {
				setHeaderTop(-mHeaderHeight);
				mState = STATE_REST;
			}
			// The list saw no moves during the pull, so it gets a cancel rather than a tap.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * canUpdate tells the listener whether lifting now would start an update. It is true on
	 * entering RELEASE and false on falling back from RELEASE to PULL.
	 */
	private void setState(int state) {
		// Entering the pull needs no change: the header already shows the pull prompt.
		if (mState != state && (mState != STATE_REST || state == STATE_RELEASE) && mOnHeaderViewChangedListener != null)
			mOnHeaderViewChangedListener.onViewChanged(mListHeaderView, state == STATE_RELEASE);
		mState = state;
	}

	private void startUpdate() {
		// The state is set first, so touches during the update bypass the pull handling.
		mState = STATE_UPDATING;
		setHeaderTop(0);
		if (mOnHeaderViewChangedListener != null)
			mOnHeaderViewChangedListener.onViewUpdating(mListHeaderView);
		if (mOnUpdateTask != null) {
			// The task is captured in a final local, so the thread works on the task set when the
			// update began. onUpdateStart runs on the touch thread and updateBackground on the new
			// thread. Nothing here waits for that thread; the header stays open until
			// onUpdateComplete is called.
			final OnUpdateTask task = mOnUpdateTask;
			task.onUpdateStart();
			new Thread() {
				public void run() {
					task.updateBackground();
				}
			}.start();
		}
	}

	/**
	 * The top padding positions the header: minus its height hides it fully, 0 shows it fully, and
	 * values between show part of it.
	 */
	private void setHeaderTop(int top) {
		mListHeaderView.setPadding(mListHeaderView.getPaddingLeft(), top,
				mListHeaderView.getPaddingRight(), mListHeaderView.getPaddingBottom());
	}
}
