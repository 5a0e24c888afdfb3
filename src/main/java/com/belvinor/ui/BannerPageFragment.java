/*
 * One page of the banner carousel: it scales its root layout by the factor given to newInstance
 * and reads the banner URL from its arguments.
 */
package com.belvinor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinor.ui.widget.PageLinearLayout;
import com.belvinor.util.ALCUtils;

public class BannerPageFragment extends Fragment
{
	/**
	 * URL and scale travel in the argument Bundle passed to Fragment.instantiate, so they survive
	 * when the system recreates the fragment.
	 */
	public static BannerPageFragment newInstance(Context context, String url, float scale)
	{
		Bundle b = new Bundle();
		b.putString("bannerUrl", url);
		b.putFloat("scale", scale);
		return (BannerPageFragment) BannerPageFragment.instantiate(context, BannerPageFragment.class.getName(), b);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Returns no view when there is no parent to attach to.
		if (container == null)
		{
			return null;
		}

		View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_page_banner"), container, false);
		setupViews(view);
		return view;
	}

	private void setupViews(View view)
	{
		PageLinearLayout root = view.findViewById(ALCUtils.getResourceId("id", "root"));

		// The adapter in BannersFragment passes 1.0 for its start page and 0.7 for the others;
		// onPageScrolled adjusts this size later.
		float scale = getArguments().getFloat("scale");
		root.setScaleBoth(scale);

		ImageView bannerImage = view.findViewById(ALCUtils.getResourceId("id", "banner_image"));
		String bannerUrl = getArguments().getString("bannerUrl");

		if (bannerUrl != null)
		{
			if (bannerUrl.length() > 0)
			{

			}
		}
	}
}
