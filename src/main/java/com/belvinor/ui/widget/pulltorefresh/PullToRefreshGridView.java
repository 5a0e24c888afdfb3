package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView under a pull-to-refresh header. The grid takes the XML attributes (columns, spacing)
 * given to this view.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid is built from this view's own attributes, so one XML element configures both.
		GridView gridView = new GridView(context, attrs);
		// The id stays with this view; two views with one id would mix their saved states.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView gridView = getRefreshableView();
		// An empty grid is always ready. Otherwise the first item must be at least as low as the
		// grid's top padding, meaning it is fully scrolled up.
		return gridView.getChildCount() == 0
				|| (gridView.getFirstVisiblePosition() == 0 && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop());
	}
}
