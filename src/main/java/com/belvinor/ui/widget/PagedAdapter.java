package com.belvinor.ui.widget;

import android.widget.BaseAdapter;

/**
 * Supplies the pages of a PagedView: one view per position, built by getView. notifyDataSetChanged
 * makes the PagedView rebuild its pages.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
