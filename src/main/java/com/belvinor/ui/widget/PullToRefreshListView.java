/*
 * A list view whose pull header is the pull_to_refresh layout, with background colour #e1e6eb. A
 * header listener swaps the prompt text, arrow animation and progress bar as the header moves
 * between pull, release, updating and finished states. When a refresh finishes, the current time
 * is stored in shared preferences under "last_updated_time". Later callbacks read it back into the
 * "Last Updated" label, so the label shows the end of the previous refresh.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PullToRefreshListView extends RefreshableListView
{
	private final String TAG = "PullToRefreshListView";
	public PullToRefreshListView(final Context context, AttributeSet attrs)
	{
		super(context,attrs);
		
		//Set the header view
		setContentView(ALCUtils.getResourceId("layout", "pull_to_refresh"));
		
		//Set header view background color
		mListHeaderView.setBackgroundColor(Color.parseColor("#e1e6eb"));
		// Registered in the constructor so the header reacts from the first pull.
		setOnHeaderViewChangedListener(new OnHeaderViewChangedListener()
		{
			// canUpdate true shows the release prompt with the rotate_up animation; false shows
			// the pull prompt with rotate_down.
			public void onViewChanged(View headerView, boolean canUpdate)
			{
				ALCUtils.debugLog(TAG,"onViewChanged"+ canUpdate);
				TextView tv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
				TextView utv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "last_update_text"));
				ImageView img = (ImageView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
				// An empty stored value means no refresh has finished yet, so the label keeps its
				// layout text.
				if (getLastUpdatedTime().length() >0){
					utv.setText("Last Updated: "+getLastUpdatedTime());
				}
				
				Animation anim;

				if (canUpdate)
				{
					anim = AnimationUtils.loadAnimation(context, ALCUtils.getResourceId("anim", "rotate_up"));
					// The int overload of setText reads the value as a string resource id.
					tv.setText(ALCUtils.getResourceId("string", "refresh_release"));
				}
				else
				{
					tv.setText(ALCUtils.getResourceId("string", "refresh_pull_down"));
					anim = AnimationUtils.loadAnimation(context, ALCUtils.getResourceId("anim", "rotate_down"));
				}
				// The animation is reloaded and restarted on every state change.
				img.startAnimation(anim);
			}

			public void onViewUpdating(View headerView)
			{
				ALCUtils.debugLog(TAG,"onViewUpdating");
				TextView tv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
				TextView utv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "last_update_text"));
				if (getLastUpdatedTime().length() >0){
					utv.setText("Last Updated: "+getLastUpdatedTime());
				}
				ImageView img = (ImageView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
				ProgressBar pb = (ProgressBar) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_loading"));
				pb.setVisibility(View.VISIBLE);
				tv.setText(ALCUtils.getResourceId("string", "loading_text"));
				// The rotation is cleared before hiding so the arrow does not keep animating while
				// the spinner shows.
				img.clearAnimation();
				img.setVisibility(View.INVISIBLE);
			}

			public void onViewUpdateFinish(View headerView)
			{
				ALCUtils.debugLog(TAG,"onViewUpdateFinish");
				TextView tv = (TextView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_text"));
				// Only the stored time changes here; the label picks it up on the next pull or
				// update.
				setUpdatedCurrentTime();
				ImageView img = (ImageView) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_icon"));
				ProgressBar pb = (ProgressBar) headerView.findViewById(ALCUtils.getResourceId("id", "refresh_loading"));
				tv.setText(ALCUtils.getResourceId("string", "refresh_pull_down"));
				pb.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.VISIBLE);
				// Brings back the arrow hidden in onViewUpdating.
				img.setVisibility(View.VISIBLE);
			}
			
		});
	}
	
	/**
	 * Returns an empty string when nothing has been stored.
	 */
	private String getLastUpdatedTime (){
		return ALCUtils.getSharedPreference().getString("last_updated_time", "");
	}
	
	private void setUpdatedCurrentTime(){
		// Day/month/four-digit year then 24-hour time; Locale.ENGLISH fixes the output regardless
		// of the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		String currentTime =  sdf.format(Calendar.getInstance().getTime()).toString();
		ALCUtils.setStringPreference("last_updated_time", currentTime);
	}
}
