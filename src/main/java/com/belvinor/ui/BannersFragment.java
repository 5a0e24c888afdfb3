/*
 * Shows banners in a ViewPager that seems endless and scrolls it on a timer. The pager reports
 * PAGES * LOOPS positions and starts in the middle, so the user can swipe far either way.
 * onPageScrolled resizes the current and next page so the centred one is large. Each resume
 * restarts auto-scroll and requests the banner JSON. BannersRequestHandler compares the response
 * with the cached copy; when the response is new or differs, it caches it, updates PAGES and
 * refreshes the adapter.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.BannerInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.widget.PageLinearLayout;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

public class BannersFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private static final String LOGID = BannersFragment.class.getSimpleName();

	/**
	 * Pages move between these two sizes while scrolling; DIFF_SCALE is 1.0 - 0.7 = 0.3.
	 */
	public static final float BIG_SCALE = 1.0f;
	public static final float SMALL_SCALE = 0.7f;
	public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

	/**
	 * FIRST_PAGE is computed once from the default PAGES, 5 * 1000 / 2 = 2500, and does not follow
	 * later changes to PAGES.
	 */
	public static final int LOOPS = 1000;
	/**
	 * Static and mutable: updateBannerInfo overwrites it with the number of banners. That changes
	 * getCount and the position-to-banner mapping for every instance.
	 */
	public static int PAGES = 5; // default
	public static final int FIRST_PAGE = PAGES * LOOPS / 2;

	private static final long ANIM_VIEWPAGER_DELAY = 2000;

	private PageLinearLayout currentPageLayout = null;
	private PageLinearLayout nextPageLayout = null;
	private String cacheResponse = null;

	private boolean isCacheBannersJsonFileExits = false;

	private JSONResponseParseHandler mJsonResponseParseHandler;
	private HttpConnection mHttpConnection;

	private BannersPageAdapter mBannersPageAdapter;
	private ViewPager mViewPager;

	private boolean pagerMoved = false;
	/**
	 * animateViewPager moves one page forward with smooth scrolling and posts itself again after
	 * 2000 ms while pagerMoved is false. onPause removes the pending run and onResume posts it
	 * again.
	 */
	private Handler autoScrollHandler = new Handler();
	private Runnable animateViewPager = new Runnable() {
		public void run() {
			if (!pagerMoved) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				autoScrollHandler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_banners"), container, false);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		// Built on the child fragment manager, so the page fragments belong to this fragment.
		mBannersPageAdapter = new BannersPageAdapter(this);

		mViewPager = view.findViewById(ALCUtils.getResourceId("id", "view_pager"));
		mViewPager.setAdapter(mBannersPageAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Starts at position 2500, leaving 2500 positions to swipe back through.
		mViewPager.setCurrentItem(FIRST_PAGE);
		// Keeps up to three pages on each side of the current one alive; getRootView looks up
		// these neighbours by tag.
		mViewPager.setOffscreenPageLimit(3);
		// A negative page margin derived from 150 through ALCUtils.pxToDp pulls neighbouring pages
		// under the current one so they overlap.
		mViewPager.setPageMargin(-ALCUtils.pxToDp(150.0f)); // Overlapping image
	}

	/**
	 * @return {@link HttpConnection} instance
	 */
	private HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}

	/**
	 * @return {@link JSONResponseParseHandler} instance
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
		}

		return mJsonResponseParseHandler;
	}

	/**
	 * Requesting To Get Banners From Server
	 * 
	 * @param requestType
	 *            Request Type (eg. "Load", "Reload" OR "BReload")
	 */
	private void requestToGetBanners(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetBanners() - " + requestType);

		// Reads the cached JSON first so the handler can compare versions; a null result means
		// there is no cache.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.BANNERS_JSON());
		if (cacheResponse != null)
			isCacheBannersJsonFileExits = true;
		else
			isCacheBannersJsonFileExits = false;

		// "Load" and "Reload" leave the cache flag as read, and "Load" only logs. "BReload" clears
		// the flag, so the next response is treated as new and cached.
		if (requestType.equalsIgnoreCase("Load")) {
			if (isCacheBannersJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
			}
		} else if (requestType.equalsIgnoreCase("Reload"))
			;
		else if (requestType.equalsIgnoreCase("BReload"))
			isCacheBannersJsonFileExits = false;

		// A fresh BannersRequestHandler is set before each request; it is created on the main
		// thread from onResume, so responses arrive there.
		getHttpConnection().setHandler(new BannersRequestHandler());
		getHttpConnection().get("http://testing.example/banners_v4.json");
	}

	/*
	 * Handler Class Getting Banners From Server
	 */
	private class BannersRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			// Codes 3 and 1 only show a toast; code 2 carries the response string in message.obj.
			switch (message.what) {

			case 3:
				AlertUtils.showToast(getActivity(), 2);
				break;

			case 1:
				AlertUtils.showToast(getActivity(), 3);
				break;
			case 2:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Banners:---\n" + serverResponse + "\n---End---");
				BannerInfo bannerInfo = getJSONResponseParseHandler().parseBannerResponse(serverResponse);
				if (bannerInfo != null) {
					// Banners update only when there was no cache or isServerAndCacheVersionSame
					// reports a difference. A response that fails to parse leaves PAGES and the
					// cache untouched.
					if (isCacheBannersJsonFileExits) {
						if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse,
								cacheResponse)) {
							ALCUtils.debugLog(LOGID, "--Both version are not same--");
							updateBannerInfo(serverResponse, bannerInfo);
						} else {
							ALCUtils.debugLog(LOGID, "--Both version are same--");
						}
					} else { 
						ALCUtils.debugLog(LOGID, "--File doesn't exits in cache--");
						updateBannerInfo(serverResponse, bannerInfo);
					}
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				break;
			}
		}
	}

	/**
	 * Caching the response and updating the banner page count
	 * 
	 * @param mResponse
	 * @param bannerInfo
	 */
	private void updateBannerInfo(String mResponse, BannerInfo bannerInfo) {
		// The cache is written before PAGES changes, so the next request compares against this
		// response. Example: 3 banners give PAGES 3 and getCount 3000.
		FileLoader.cacheJSONResponseAsFile(mResponse, FileCache.BANNERS_JSON());
		PAGES = bannerInfo.getBannerList().size();
		mBannersPageAdapter.notifyDataSetChanged();
	}

	/*
	 * FragmentPagerAdapter For Sliding Banners
	 */
	public class BannersPageAdapter extends FragmentPagerAdapter {
		private float scale;

		public BannersPageAdapter(Fragment f) {
			super(f.getChildFragmentManager());
		}

		/**
		 * Only the position equal to FIRST_PAGE is built at full scale; every other page starts at
		 * 0.7 until onPageScrolled resizes it.
		 */
		public Fragment getItem(int position) {
			// make the first pager bigger than others
			if (position == FIRST_PAGE)
				scale = BIG_SCALE;
			else
				scale = SMALL_SCALE;

			int i = position % PAGES;
			// TODO: Need to check with out the image link.
			return BannerPageFragment.newInstance(getActivity(), "", scale);
		}

		public int getCount() {
			// With the default of 5 banners this reports 5000 positions.
			return PAGES * LOOPS;
		}
	}

	/*
	 * ViewPager Listener Callbacks
	 */
	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageSelected(int arg0) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
		// Sizes change linearly with the scroll offset. At offset 0.5 the current page is 1.0 -
		// 0.3 * 0.5 = 0.85 and the next is 0.7 + 0.15 = 0.85; at offset 1 they have swapped sizes.
		if (positionOffset >= 0f && positionOffset <= 1f) {
			currentPageLayout = getRootView(position);
			nextPageLayout = getRootView(position + 1);

			currentPageLayout.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
			nextPageLayout.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
		}
	}

	/**
	 * Get root layout of child fragment
	 * 
	 * @param position
	 * @return
	 */
	private PageLinearLayout getRootView(int position) {
		// Finds the page fragment by its adapter tag, then that fragment's root PageLinearLayout.
		return (PageLinearLayout) getChildFragmentManager().findFragmentByTag(getFragmentTag(position)).getView()
				.findViewById(ALCUtils.getResourceId("id", "root"));
	}

	private String getFragmentTag(int position) {
		// Builds "android:switcher:<pager id>:<position>", the tag format FragmentPagerAdapter
		// gives the fragments it adds.
		return "android:switcher:" + mViewPager.getId() + ":" + position;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (autoScrollHandler != null)
			autoScrollHandler.removeCallbacks(animateViewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		autoScrollHandler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

		// Chooses "Reload" when the adapter exists and reports positions, and "Load" otherwise;
		// both paths send the same network request.
		if (mBannersPageAdapter != null && mBannersPageAdapter.getCount() > 0) {
			requestToGetBanners("Reload");
		} else {
			requestToGetBanners("Load");
		}
	}

}
