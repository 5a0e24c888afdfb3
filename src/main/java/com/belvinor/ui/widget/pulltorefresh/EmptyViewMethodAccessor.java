package com.belvinor.ui.widget.pulltorefresh;

import android.view.View;

/**
 * This interface allows for overriding of the setEmptyView(View) method in
 * {@link android.widget.AdapterView} classes.
 * 
 */
public interface EmptyViewMethodAccessor {

	public abstract void setEmptyView(View emptyView);

	/**
	 * This is a second entry point, so the overriding setEmptyView and the base behaviour stay
	 * separately reachable.
	 */
	public abstract void setEmptyViewInternal(View emptyView);

}
