/*
 * A pull-to-refresh list that accepts only a SectionListAdapter. It lays that adapter's
 * transparent section view over its own top inside a FrameLayout parent, so the view must already
 * sit in a FrameLayout when setAdapter is called. On each scroll it passes the first visible
 * position to the adapter. Its header callbacks match PullToRefreshListView but store the refresh
 * time under "section_menu_last_updated_time", so the two lists keep separate times.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.ui.adapter.SectionListAdapter;
import com.belvinor.util.ALCUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SectionListView extends RefreshableListView implements AbsListView.OnScrollListener {
    
    /**
     * Set by setAdapter; null until then, so onScroll does nothing before an adapter exists.
     */
    private SectionListAdapter sectionListAdapter;
    /**
     * The overlay currently in the parent, kept so a later setAdapter can remove it before adding
     * the new one.
     */
    private View transparentView;
    /**
     * Used by the header listener to load its animations.
     */
    private Context mContext;
    
    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        commonInitialisation();
    }
    
    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        commonInitialisation();
    }
    
    public SectionListView(Context context) {
        super(context);
        mContext = context;
        commonInitialisation();
    }
    
    
    /**
     * Final because every constructor calls it, so a subclass cannot override it and run on a
     * half-built object.
     */
    protected final void commonInitialisation() {
        // The list listens to its own scrolling; a later setOnScrollListener call replaces this
        // and stops section updates.
        setOnScrollListener(this);
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        // Same header layout and colour as PullToRefreshListView.
        setContentView(ALCUtils.getResourceId("layout", "pull_to_refresh"));
		mListHeaderView.setBackgroundColor(Color.parseColor("#e1e6eb"));
        setOnHeaderViewChangedListener(new OnHeaderViewChangedListener()
		{
			// canUpdate true shows the release prompt with rotate_up; false shows the pull prompt
			// with rotate_down.
			public void onViewChanged(View headerView, boolean canUpdate)
			{
				Log.d("View","onViewChanged"+ canUpdate);
				TextView tv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
				TextView utv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "last_update_text"));
				ImageView img = (ImageView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
				if (getLastUpdatedTime().length() >0){
					utv.setText("Last Updated: "+getLastUpdatedTime());
				}
				
				Animation anim;

				if (canUpdate)
				{
					anim = AnimationUtils.loadAnimation(mContext, ALCUtils.getResourceId("anim", "rotate_up"));
					tv.setText(ALCUtils.getResourceId("string", "refresh_release"));
				}
				else
				{
					tv.setText(ALCUtils.getResourceId("string", "refresh_pull_down"));
					anim = AnimationUtils.loadAnimation(mContext, ALCUtils.getResourceId("anim", "rotate_down"));
				}
				img.startAnimation(anim);
			}

			public void onViewUpdating(View headerView)
			{
				Log.d("View","onViewUpdating");
				TextView tv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
				TextView utv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "last_update_text"));
				if (getLastUpdatedTime().length() >0){
					utv.setText("Last Updated: "+getLastUpdatedTime());
				}
				ImageView img = (ImageView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
				ProgressBar pb = (ProgressBar) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_loading"));
				pb.setVisibility(View.VISIBLE);
				tv.setText(ALCUtils.getResourceId("string", "loading_text"));
				// The rotation is cleared before hiding so it stops while the spinner shows.
				img.clearAnimation();
				img.setVisibility(View.INVISIBLE);
			}

			public void onViewUpdateFinish(View headerView)
			{
				Log.d("View","onViewUpdateFinish");
				TextView tv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
				// Stores the finish time; the label shows it on the next pull.
				setUpdatedCurrentTime();
				ImageView img = (ImageView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
				ProgressBar pb = (ProgressBar) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_loading"));
				tv.setText(ALCUtils.getResourceId("string", "refresh_pull_down"));
				pb.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
			}
			
		});
    }
    
    private String getLastUpdatedTime (){
		// A separate key from PullToRefreshListView, so each list reports its own last refresh.
		return ALCUtils.getSharedPreference().getString("section_menu_last_updated_time", "");
	}
	
	private void setUpdatedCurrentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		String currentTime =  sdf.format(Calendar.getInstance().getTime()).toString();
		ALCUtils.setStringPreference("section_menu_last_updated_time", currentTime);
	}
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        
        // Only a SectionListAdapter is accepted:
        if (adapter instanceof SectionListAdapter) {
            
            // The adapter is set before the parent check, so it stays set even when
            // IllegalStateException is thrown below.
            super.setAdapter(adapter);
            sectionListAdapter = (SectionListAdapter) adapter;
            ViewParent p = getParent();
            
            if (p instanceof FrameLayout) {
                
                // Removing the old overlay keeps repeated setAdapter calls from stacking views in
                // the parent.
                if (transparentView != null) ((FrameLayout) p).removeView(transparentView);
                
                // Need to add a transparent view on top of the ListView:
                transparentView = ((SectionListAdapter) adapter).getTransparentSectionView();
                // Full width and its own height; with no gravity given, FrameLayout places it at
                // the top-left, over the first rows.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
                ((FrameLayout) p).addView(transparentView, lp);
                
                // An empty list shows no overlay.
                if (adapter.isEmpty()) transparentView.setVisibility(View.INVISIBLE);
            } else {
                
                throw new IllegalStateException(
                    "Section List should have FrameLayout as parent!");
            }
        } else {
            throw new IllegalArgumentException(
                "The adapter needds to be of type " + SectionListAdapter.class + " and is "
                    + adapter.getClass());
        }
        
    }
    
    /**
     * Nothing in this class shows the overlay again after this.
     */
    public void hideSectionHeaderView() {
        if (transparentView != null) transparentView.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
        
        // Passes the index of the top visible row, for example 0 when scrolled to the start.
        if (sectionListAdapter != null) sectionListAdapter
            .makeSectionInvisibleIfFirstInList(firstVisibleItem);
        
    }
    
    /**
     * Left empty; the interface requires it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
}
