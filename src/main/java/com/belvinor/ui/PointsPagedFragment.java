/*
 * Shows one of two swipeable pagers, a coupon pager or a pager of branch stamp cards, chosen by
 * the "tab_type" fragment argument. On each resume it shows what is already held, or any cached
 * JSON, then asks the server; the handler classes compare the reply with the cache, write it to
 * the cache when it differs, and rebuild the adapter, dots and scroll position. Page indices, the
 * branch list and scan or theme flags live in the GlobalVariables singleton, so they outlive this
 * fragment. Stamp-card replies are paired with their requests through a first-in, first-out queue
 * of branch IDs.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Branch;
import com.belvinor.parse.BranchInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.parse.Promotions;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.ui.adapter.PromotionsSwipePageAdapter;
import com.belvinor.ui.adapter.StampsSwipePageAdapter;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself with the host BelviNorTabActivity as its theme listener in onActivityCreated
 * and clears that in onDestroy, so the host must be that activity class.
 */
@SuppressLint("HandlerLeak")
public class PointsPagedFragment extends Fragment implements
		BelviNorTabActivity.ThemeUpdateListener {
	private final String LOGID = "PointsPagedActivity";

	private LinearLayout loadingView;
	private FrameLayout pointRootLayout;
	private PagedView pagedView;
	private TextView noOfferText;
	private LinearLayout noOfferLayout;
	/**
	 * The list behind the current coupon adapter; the page listener, the redeem analytics and
	 * checkAndScrollToPage all index into it by page number.
	 */
	private ArrayList<PromotionInfo> mPromotionInfoList;
	private PromotionsSwipePageAdapter mPromotionsPageSwipeAdapter;
	private StampsSwipePageAdapter mStampsPageSwipeAdapter;

	/**
	 * Raw JSON read from the cache at the start of the last branch or coupon request; both request
	 * paths share it, and the handlers compare it with the server reply to decide whether the
	 * cache is stale.
	 */
	private String cacheResponse;
	private BranchInfo mBranchInfo;
	private ArrayList<Branch> mBranchList;
	/**
	 * Static, so the page counts are shared by every instance of this fragment and hold the size
	 * last given to the pager.
	 */
	private static int STAMPS_PAGE_COUNT = 0;
	private static int PROMO_PAGE_COUNT = 0;
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	/**
	 * Branch IDs of stamp-card requests still in flight; push adds at the end and didComplete
	 * takes from the front, so each reply is paired with the oldest request not yet answered.
	 */
	private ArrayList<String> queuePages = new ArrayList<String>();

	/**
	 * True when a cached reply was found for the last request and already shown; while true, the
	 * loading view and the error toasts are suppressed. A header reload ("BReload") sets it back
	 * to false.
	 */
	private boolean isCacheBranchesJsonFileExits = false;
	private boolean isCachePramotionsJsonFileExits = false;

	private LinearLayout pageIndicatorContainer;
	/**
	 * One dot view per page, rebuilt by setPageIndicators whenever an adapter is set.
	 */
	private TextView[] circlePageIndicators;
	/**
	 * Compared with "Coupon" and "Stamp" ignoring case; any other value leaves both data paths
	 * idle.
	 */
	private String mTabType = "";
	/**
	 * The open redeem confirmation, kept so onPause can cancel it; both dialog buttons reset it to
	 * null.
	 */
	private AlertDialog redeemDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts and ids are looked up by resource name through ALCUtils; attachToRoot is false
		// because the fragment manager adds the view itself.
		final View view = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_points"),
				container, false);
		// The arguments must carry "tab_type"; a missing key leaves null here and the
		// equalsIgnoreCase calls in setupViews would throw.
		mTabType = getArguments().getString("tab_type");
		setupViews(view);
		return view;
	}

	/**
	 * Binds the views by resource name and gives the tab an empty adapter when no data is held
	 * yet. That way processPromotionInfo or processStampsInfo can call getCount() on resume, see
	 * 0, and take the "Load" path.
	 */
	private void setupViews(View view) {


		loadingView = (LinearLayout) view
				.findViewById(ALCUtils.getResourceId("id", "promo_loading_view"));
		pointRootLayout = (FrameLayout) view
				.findViewById(ALCUtils.getResourceId("id", "points_root_layout"));


		noOfferText = (TextView) view
				.findViewById(ALCUtils.getResourceId("id", "no_offer_text"));
		noOfferLayout = (LinearLayout) view
				.findViewById(ALCUtils.getResourceId("id", "no_offer_layout"));

		pageIndicatorContainer = (LinearLayout) view
				.findViewById(ALCUtils.getResourceId("id", "page_indicator_container"));

		pagedView = (PagedView) view
				.findViewById(ALCUtils.getResourceId("id", "paged_view"));
		// When the view is rebuilt while coupon data is still held in the fields, the existing
		// adapter is kept rather than replaced.
		if (mTabType.equalsIgnoreCase("Coupon")) {
			if ((mPromotionInfoList == null)
					&& (mPromotionInfoList == null)) {
				mPromotionsPageSwipeAdapter = new PromotionsSwipePageAdapter(
						getActivity(), new ArrayList<PromotionInfo>());
			}

		} else if (mTabType.equalsIgnoreCase("Stamp")) {
			// Same rule for stamps: the empty adapter is made only when neither the branch info
			// nor the branch list is held.
			if (mBranchInfo == null && mBranchList == null) {
				mStampsPageSwipeAdapter = new StampsSwipePageAdapter(
						getActivity(), new ArrayList<Branch>());

			}
		}

		setupThemeToViews();
	}

	/**
	 * Runs on every resume so the shared header belongs to this tab. It resets the header, then
	 * shows the small right button with a reload icon wired to onHeaderReloadClick.
	 */
	private void setHeaderButtons() {

		((BelviNorTabActivity) getActivity()).resetHeaderButtons();


		ImageButton mReloadButton = ((BelviNorTabActivity) getActivity())
				.getHeaderRightSmallButton();
		mReloadButton.setImageResource(ALCUtils.getResourceId("drawable",
				"ic_reload"));
		mReloadButton.setVisibility(View.VISIBLE);
		mReloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onHeaderReloadClick();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((BelviNorTabActivity) getActivity())
				.setThemeUpdateListener(PointsPagedFragment.this);
	}

	/**
	 * Applies the ALCSettings colours and title typeface; setupViews, updateTheme and
	 * onThemeUpdateListener all call it.
	 */
	private void setupThemeToViews() {
		pointRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		noOfferText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		noOfferText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

	}

	/** A header reload hid the pager: when it fails, the branches held are shown again. */
	private void showHeldStampsAfterFailedReload() {
		// Only onHeaderReloadClick makes the pager INVISIBLE in this class, so that state marks a
		// header reload still waiting; rebuilding the adapter sets the pager VISIBLE again.
		if (pagedView.getVisibility() == View.INVISIBLE
				&& GlobalVariables.getInstance().getBranchInfo() != null) {
			setStampsPageAdapterAndCount();
		}
	}

	/** A header reload hid the pager: when it fails, the coupons held are shown again. */
	private void showHeldPromotionsAfterFailedReload() {
		// Checks mPromotionInfoList rather than a global, because coupon data is held only in this
		// fragment.
		if (pagedView.getVisibility() == View.INVISIBLE
				&& mPromotionInfoList != null) {
			setPromotionsPageAdapterAndCount(mPromotionInfoList);
		}
	}

	/**
	 * Rebuilds the stamp pager from the branch list in GlobalVariables, which must be set, or the
	 * first call throws. Example: 3 branches and a saved index of 2 give three dots, page 2 shown
	 * and dot 2 highlighted; 0 branches show the no-offer layout instead.
	 */
	private void setStampsPageAdapterAndCount() {
		ALCUtils.debugLog(LOGID, "setStampsPageAdapterAndCount()");
		mBranchList = GlobalVariables.getInstance().getBranchInfo()
				.getBranchList();
		mStampsPageSwipeAdapter = new StampsSwipePageAdapter(getActivity(),
				GlobalVariables.getInstance().getBranchInfo().getBranchList());
		mStampsPageSwipeAdapter.notifyDataSetChanged();

		// The listener is attached before the adapter and the scroll, so scrollToPage can report
		// the page it lands on.
		pagedView.setOnPageChangeListener(mOnStampsPagedViewChangedListener);

		STAMPS_PAGE_COUNT = mBranchList.size();
		setPageIndicators(STAMPS_PAGE_COUNT);
		if (STAMPS_PAGE_COUNT > 0) {
			noOfferLayout.setVisibility(View.GONE);
			pagedView.setAdapter(mStampsPageSwipeAdapter);
			// Scrolls back to the index saved by the page listener, so a rebuild or a resume keeps
			// the user's branch.
			pagedView.scrollToPage(GlobalVariables.getInstance()
					.getCurrentPageIndex());
			setActivePageIndicator(GlobalVariables.getInstance()
					.getCurrentPageIndex());
		} else {
			// With no branches, the pager gets an adapter over the same empty list, and the
			// loading view is hidden because nothing will load.
			pagedView.setAdapter(new StampsSwipePageAdapter(getActivity(),
					GlobalVariables.getInstance().getBranchInfo()
							.getBranchList()));
			noOfferLayout.setVisibility(View.VISIBLE);
			hideLoadingView(true);
		}
		// Set on both paths; this is what ends the hidden state left by a header reload.
		pagedView.setVisibility(View.VISIBLE);

	}
	/**
	 * Saves each new stamp page index in GlobalVariables for later rebuilds, moves the highlighted
	 * dot, and reports the branch name as a page view. Negative indices are ignored so that
	 * mBranchList.get is never called with -1.
	 */
	private PagedView.OnPagedViewChangeListener mOnStampsPagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {

		@Override
		public void onStartTracking(PagedView pagedView) {
		}

		@Override
		public void onStopTracking(PagedView pagedView) {
		}

		@Override
		public void onPageChanged(PagedView pagedView, int oldPageIndex,
				int newPageIndex) {
			if (newPageIndex > -1) {
				GlobalVariables.getInstance().setCurrentPageIndex(newPageIndex);
				setActivePageIndicator(newPageIndex);
				GAUtils.trackDetailPageView(getArguments().getString("tab_name"),
						mBranchList.get(newPageIndex).getBranchName());
			}
		}
	};

	/**
	 * The coupon counterpart of setStampsPageAdapterAndCount. It hides the loading view first,
	 * stores the list for the listener and for the scan lookup, and scrolls to the saved coupon
	 * index. An empty list still gets an adapter, and the no-offer layout is shown.
	 */
	private void setPromotionsPageAdapterAndCount(
			ArrayList<PromotionInfo> promotionInfoList) {
		ALCUtils.debugLog(LOGID, "setPromotionsPageAdapterAndCount()");
		hideLoadingView(true);
		mPromotionInfoList = promotionInfoList;
		mPromotionsPageSwipeAdapter = new PromotionsSwipePageAdapter(
				getActivity(), mPromotionInfoList);

		pagedView.setOnPageChangeListener(mOnPromotionsPagedViewChangedListener);

		PROMO_PAGE_COUNT = mPromotionInfoList.size();
		setPageIndicators(PROMO_PAGE_COUNT);
		if (PROMO_PAGE_COUNT > 0) {
			noOfferLayout.setVisibility(View.GONE);
			pagedView.setAdapter(mPromotionsPageSwipeAdapter);
			pagedView.scrollToPage(GlobalVariables.getInstance()
					.getPromotionCurrentPageIndex());
			setActivePageIndicator(GlobalVariables.getInstance()
					.getPromotionCurrentPageIndex());
		} else {
			pagedView.setAdapter(mPromotionsPageSwipeAdapter);
			noOfferLayout.setVisibility(View.VISIBLE);
		}
		pagedView.setVisibility(View.VISIBLE);

	}

	/**
	 * Like the stamp listener, but it saves to the separate coupon index and labels the page view
	 * with the promotion offer text.
	 */
	private PagedView.OnPagedViewChangeListener mOnPromotionsPagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {

		@Override
		public void onStartTracking(PagedView pagedView) {
		}

		@Override
		public void onStopTracking(PagedView pagedView) {
		}

		@Override
		public void onPageChanged(PagedView pagedView, int oldPageIndex,
				int newPageIndex) {
			if (newPageIndex > -1) {
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(
						newPageIndex);
				setActivePageIndicator(newPageIndex);
				GAUtils.trackDetailPageView(
						getArguments().getString("tab_name"),
						mPromotionInfoList.get(newPageIndex)
								.getPromotionOffer());
			}
		}
	};

	/**
	 * Rebuilds one dot per page. Example: with mCount 4 there are four dots, and after
	 * setActivePageIndicator(0) the first is in the title colour and the others in the header
	 * colour. With mCount 0 or 1 the container is hidden, but it keeps its space.
	 */
	private void setPageIndicators(int mCount) {
		circlePageIndicators = new TextView[mCount];
		pageIndicatorContainer.removeAllViews();
		float radius = 12;
		if (ALCUtils.isSmallScreen()) {
			radius = 5;
		}
		for (int i = 0; i < mCount; i++) {
			circlePageIndicators[i] = new TextView(getActivity());
			// LinearLayout.LayoutParams takes pixels, so each dot is 7 by 7 px, with 2 px side
			// margins and 8 px above and below.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(7, 7);
			llp.setMargins(2, 8, 2, 8);
			circlePageIndicators[i].setGravity(Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL);
			circlePageIndicators[i].setLayoutParams(llp);
			circlePageIndicators[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			circlePageIndicators[i].setBackgroundDrawable(getRoundedColorDrawable(ALCUtils.getResourceId("color", "dot_default"), radius, 2));
			pageIndicatorContainer.addView(circlePageIndicators[i]);
		}
		// This call repaints every dot, so the default backgrounds set in the loop are replaced at
		// once; callers then highlight the saved page.
		setActivePageIndicator(0);
		if (mCount <= 1) {
			pageIndicatorContainer.setVisibility(View.INVISIBLE);
		} else {
			pageIndicatorContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns a PaintDrawable filled with the given colour value, with its corners rounded at 10
	 * and equal padding on every side.
	 */
	public static PaintDrawable getRoundedColorDrawable(int color,float radius, int padding) {
		PaintDrawable paintDrawable = new PaintDrawable(color);
		paintDrawable.setCornerRadius(10f);
		paintDrawable.setPadding(padding, padding, padding, padding);
		return paintDrawable;
	}

	/**
	 * An index outside the array, such as -1, matches no dot, so every dot is drawn in the header
	 * colour.
	 */
	private void setActivePageIndicator(int activePage) {
		for (int i = 0; i < circlePageIndicators.length; i++) {
			if (i == activePage) {
				circlePageIndicators[i].setBackgroundDrawable(getRoundedColorDrawable(
								ALCSettings.TITLE_FONT_COLOR, 5, 2));
			} else {
				circlePageIndicators[i].setBackgroundDrawable(getRoundedColorDrawable(
								ALCSettings.HEADER_BG_COLOR, 5, 2));
			}
		}
	}

	/**
	 * The view's tag must hold an Integer page position, or the cast throws. When online, it
	 * clears that branch's stamp info in the global list, shows the loading view, rebuilds the
	 * stamp pager and logs a "Get Stamp" event; when offline, it only shows a toast.
	 */
	public void onStampReloadClick(View v) {
		ALCUtils.debugLog(LOGID, "onGetStampClick()");
		if (ALCUtils.isNetworkConnectivityAvailabe(getActivity())) {
			int pagePosition = (Integer) v.getTag();
			hideLoadingView(false);
			GlobalVariables.getInstance().getBranchInfo()
					.getBranchList().get(pagePosition).setStampInfo(null);
			setStampsPageAdapterAndCount();
			GAUtils.trackDetailEvent(getArguments().getString("tab_name"),
					GlobalVariables.getInstance().getBranchInfo()
							.getBranchList().get(pagePosition).getBranchName(),
					"Get Stamp");
		} else {
			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
		}
	}

	/**
	 * Both static flags tell the tab to skip its branch reload when it resumes after the scan;
	 * processStampsInfo clears the fragment flag. startActivityForResult is called on the
	 * activity, so the result (request code 0) goes to the activity's onActivityResult.
	 */
	public void onGetStampClick() {
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;

		Intent mQRPasscodeIntent = new Intent(getActivity(),
				CaptureActivity.class);
		mQRPasscodeIntent.putExtra("scan_mode", "QR_CODE_MODE");
		mQRPasscodeIntent.putExtra("tab_name",
				getArguments().getString("tab_name"));
		mQRPasscodeIntent.putExtra("tab_type", "tab_type_stamps");
		// The intent names CaptureActivity explicitly, so the action string does not decide which
		// activity opens.
		mQRPasscodeIntent.setAction("com.google.zxing.client.android.SCAN");

		getActivity().startActivityForResult(mQRPasscodeIntent, 0);
	}

	/**
	 * The view's tag must hold an Integer coupon index. The frames, text and image come from the
	 * adapter's stored references. Tapping "Yes" starts the rotate and fade-out animations at
	 * once, then switches the coupon to its redeemed look after a delay and sends the redeem
	 * request; "Dismiss" only closes the dialog.
	 */
	public void onPromotionRedeemClick(View v) {
		final View redeemBtn = v;
		final FrameLayout buttonRedeemFrame = (FrameLayout) mPromotionsPageSwipeAdapter
				.getButtonRedeemFrameReference();
		final TextView redeemText = (TextView) mPromotionsPageSwipeAdapter
				.getRedeemTextReference();
		final FrameLayout promoFrame = (FrameLayout) mPromotionsPageSwipeAdapter
				.getPromoFrameReference();
		final ImageView redeemImg = (ImageView) mPromotionsPageSwipeAdapter
				.getRedeemImgReference();
		final View redeemFrame = mPromotionsPageSwipeAdapter
				.getRedeemFrameReference();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getResources().getString(
						ALCUtils.getResourceId("string", "coupon_redeem_mssg")))
				.setCancelable(false).setTitle("Coupon Redeem")
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The field is cleared before dismissing, so onPause does not
								// cancel a dialog that is already closed.
								redeemDialog = null;
								dialog.dismiss();

								mPromotionsPageSwipeAdapter.setRotateAnimation(redeemFrame);

								buttonRedeemFrame
										.startAnimation(AnimationUtils
												.loadAnimation(getActivity(),
														ALCUtils.getResourceId(
																"anim",
																"afade_out")));
								// Runs 1000 ms after confirmation, after the fade-out has started.
								// The button frame is then hidden, the redeem time shown, and the
								// coupon overlaid in white at alpha 150 of 255. It uses the views'
								// context, as the user may have left the screen meanwhile.
								buttonRedeemFrame.postDelayed(new Runnable() {
									@Override
									public void run() {
										buttonRedeemFrame
												.setVisibility(View.GONE);
										redeemText.setVisibility(View.VISIBLE);
										redeemText
												.setText(DateUtils
														.systemFormatDateTime(new Date()));
										promoFrame
												.setForeground(new ColorDrawable(
														Color.WHITE));
										promoFrame.getForeground().setAlpha(150);
										promoFrame
												.startAnimation(AnimationUtils
														.loadAnimation(
																buttonRedeemFrame.getContext(),
																ALCUtils.getResourceId(
																		"anim",
																		"afade_in")));
										redeemImg
												.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
										redeemImg
												.startAnimation(AnimationUtils
														.loadAnimation(
																buttonRedeemFrame.getContext(),
																ALCUtils.getResourceId(
																		"anim",
																		"afade_in")));
										redeemImg
												.setVisibility(View.VISIBLE);
										// The analytics label uses the pager's current page, while
										// the request below uses the button's tag.
										GAUtils.trackDetailEvent(
												getArguments().getString(
														"tab_name"),
												mPromotionInfoList
														.get(pagedView.getCurrentPage())
														.getPromotionOffer(),
												"Redeemed");
										// The stored date comes from DateUtils.getCurrentDate,
										// while the text shown above uses systemFormatDateTime.
										requestRedeemPromotion(
												(Integer) redeemBtn.getTag(),
												DateUtils.getCurrentDate());
									}
								}, 1000);

							}
						})
				.setNegativeButton("Dismiss",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								redeemDialog = null;
								dialog.cancel();
							}
						});
		// setCancelable(false) means the back key cannot close it, so only the two buttons or
		// onPause end it.
		redeemDialog = builder.create();
		redeemDialog.show();

	}

	/**
	 * Sets the current page's stamp count to 0 and marks it not valid for the offer, then
	 * refreshes the adapter. The branch on the current page must already have stamp info, or this
	 * throws.
	 */
	public void onStampResetClick(View v) {
		GlobalVariables.getInstance().getBranchInfo().getBranchList()
				.get(pagedView.getCurrentPage()).getStampInfo()
				.setStampCollected(0);
		GlobalVariables.getInstance().getBranchInfo().getBranchList()
				.get(pagedView.getCurrentPage()).getStampInfo()
				.setIsValidForOffer(false);
		mStampsPageSwipeAdapter.notifyDataSetChanged();
	}

	/**
	 * When online, it hides the pager and the no-offer layout and starts a "BReload" for this tab
	 * type. Because "BReload" treats the reply as new, the loading view shows, the reply is always
	 * cached and shown, and on failure the held data comes back. When offline, only a toast is
	 * shown and the pager is left as it is.
	 */
	public void onHeaderReloadClick() {
		if (ALCUtils.isNetworkConnectivityAvailabe(getActivity())) {
			pagedView.setVisibility(View.INVISIBLE);
			noOfferLayout.setVisibility(View.GONE);
			if (mTabType.equalsIgnoreCase("Stamp")) {
				requestBranchInfoForRestaurantID("BReload");
			} else if (mTabType.equalsIgnoreCase("Coupon")) {
				requestPromotionsForRestaurantID("BReload");
			}
			GAUtils.trackEvent(
					getArguments().getString("tab_name"),
					"Reload");
		} else {
			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
		}
	}

	/**
	 * Works on the branch at the global current page index; pos appears only in the log line. It
	 * drops that branch's stamp info when a record exists whose getSuccess() is false, and keeps a
	 * successful one.
	 */
	public void resetStampsForBranch(int pos) {
		ALCUtils.debugLog(LOGID, "resetStampsForBranch(): " + pos);
		if ((GlobalVariables.getInstance().getBranchInfo()
				.getBranchList().get(
						GlobalVariables.getInstance().getCurrentPageIndex())
				.getStampInfo() != null)
				&& (!(GlobalVariables.getInstance().getBranchInfo()
						.getBranchList().get(
								GlobalVariables.getInstance()
										.getCurrentPageIndex()).getStampInfo()
						.getSuccess()))) {
			GlobalVariables.getInstance().getBranchInfo()
					.getBranchList().get(
							GlobalVariables.getInstance()
									.getCurrentPageIndex()).setStampInfo(null);
		}
	}

	/**
	 * Both dates are cut to whole days through yyyy-MM-dd in the default zone, and the stamp is
	 * expired only from the day after its expiry day. On its expiry day it is still valid. Text
	 * that cannot be parsed gives false.
	 */
	public boolean isStampExpired(String stampExpiryDate,
			Date covertedServerToLocalTime) {
		boolean isExpired = false;
		SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date stampDate = curFormat.parse(stampExpiryDate);
			Date deviceDate = curFormat.parse(curFormat
					.format(covertedServerToLocalTime));
			if (deviceDate.after(stampDate)) {
				isExpired = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isExpired;
	}

	/**
	 * Parses the "EEE, dd MMM yyyy HH:mm:ss Z" form with English names, so a device language does
	 * not break the weekday and month names. It returns null when the text does not match, and
	 * callers must check for that before using the result.
	 */
	public Date covertServerToLocalTimeZone(String serverTime) {
		Date convertedTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		try {
			convertedTime = sdf.parse(serverTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}

	/**
	 * Created once and reused by the coupon, redeem and stamp-card requests; each of them sets its
	 * own handler before sending. Branch requests make a new connection instead.
	 */
	private HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(getActivity());
		}
		return mHttpConnection;
	}

	/**
	 * Created once on first use, with the activity as its context, and shared by every parse call
	 * in this fragment.
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(
					getActivity());
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * Receives the branch request's progress messages. DID_START shows the loading view only when
	 * no cached list is on screen, and sets IS_UPDATING_BRANCH_STAMPS, which only DID_SUCCEED
	 * clears. A parsed reply replaces the cache and the pager when no cache was used or the
	 * versions differ.
	 */
	private class BranchInfoRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			String serverResponse = "";
			switch (message.what) {

			case HttpConnection.DID_START:
				if (!isCacheBranchesJsonFileExits) {
					hideLoadingView(false);
				}
				GlobalVariables.IS_UPDATING_BRANCH_STAMPS = true;
				break;

			// With cached branches on screen, an error stays silent. Without them, the pager gets
			// an empty adapter and a toast is shown. In both cases a pending header reload gets
			// its held list back.
			case HttpConnection.DID_ERROR:
				hideLoadingView(true);
				if (!isCacheBranchesJsonFileExits) {
					if (pagedView != null) {
						pagedView.setAdapter(new StampsSwipePageAdapter(
								getActivity(), new ArrayList<Branch>()));
						pageIndicatorContainer.setVisibility(View.INVISIBLE);
					}
					AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
				}
				showHeldStampsAfterFailedReload();
				break;

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS BranchInfo:---\n"
						+ serverResponse + "\n---Response End---");
				hideLoadingView(true);
				BranchInfo brInfo = getJSONResponseParseHandler()
						.parseBranchInfoResponse(serverResponse);
				// A null result means the reply did not parse as branch JSON, so the cache is not
				// touched.
				if (brInfo != null) {
					if (isCacheBranchesJsonFileExits) {
						ALCUtils.debugLog(LOGID,
								"---File already exits in Cache---");
						// Update the cache only when the server version
						// differs from the cached one
						if (!getJSONResponseParseHandler()
								.isServerAndCacheVersionSame(serverResponse,
										cacheResponse)) {
							ALCUtils.debugLog(LOGID,
									"---Both version's are not same---");
							updateBranches(serverResponse, brInfo);
						} else {
							ALCUtils.debugLog(LOGID,
									"---Both version's are same---");
						}
					} else {
						ALCUtils.debugLog(LOGID,
								"---File not exits in cache---");
						// Cache does not exits, write cache file
						updateBranches(serverResponse, brInfo);
					}
				} else {
					// Error in response
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");
					showHeldStampsAfterFailedReload();
				}
				GlobalVariables.IS_UPDATING_BRANCH_STAMPS = false;
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				hideLoadingView(true);
				if (!isCacheBranchesJsonFileExits) {
					if (pagedView != null) {
						pagedView.setAdapter(new StampsSwipePageAdapter(
								getActivity(), new ArrayList<Branch>()));
						pageIndicatorContainer.setVisibility(View.INVISIBLE);
					}
					AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
				}
				showHeldStampsAfterFailedReload();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reads the branch cache first. "Load" shows the cached list at once; "Reload" keeps the cache
	 * flag; "BReload" clears it so the server reply is handled as new. All three then send the
	 * GET. Example: "Load" with a cache shows the cached branches, shows no loading view on
	 * DID_START, and swaps them only if the server version differs.
	 */
	private void requestBranchInfoForRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "--- " + "requestBranchInfoForRestaurantID()"
				+ " ---" + requestType);
		// Read the cached response, if any, before requesting the server

		cacheResponse = FileLoader
				.getCacheJSONResponseFileAsString(FileCache
						.BRANCHES_JSON(getActivity()));
		if (cacheResponse != null) {
			isCacheBranchesJsonFileExits = true;
		} else {
			isCacheBranchesJsonFileExits = false;
		}

		if (requestType.equalsIgnoreCase("Load")) {
			if (isCacheBranchesJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--- Cache Branch list "
						+ "Load" + " ---");
				BranchInfo localbranchInfo = getJSONResponseParseHandler()
						.parseBranchInfoResponse(cacheResponse);
				// The cached list is published globally before the pager is built, because
				// setStampsPageAdapterAndCount reads it from GlobalVariables.
				GlobalVariables.getInstance().setBranchInfo(localbranchInfo);
				setStampsPageAdapterAndCount();
			}
		} else if (requestType.equalsIgnoreCase("Reload")) {
			// Reload
		} else if (requestType.equalsIgnoreCase("BReload")) {
			// BackgroundReload: treat the server response as new data
			isCacheBranchesJsonFileExits = false;
		}
		// server request
		HttpConnection httpConnection = new HttpConnection(getActivity());
		httpConnection.setHandler(new BranchInfoRequestHandler());
		// The request URL is the API base followed by v2/branches.php with the restaurant id as
		// rid.
		httpConnection.get(String.format("%sv2/branches.php?rid=%s",
				ALCSettings.getApiURL(), GlobalVariables.getInstance()
						.getRestaurantId()));
	}

	/**
	 * Follows the same cache, "Load", "Reload" and "BReload" rules as the branch request, but on
	 * the shared connection. The cached coupons go straight to the pager, since coupon data is not
	 * kept in GlobalVariables.
	 */
	private void requestPromotionsForRestaurantID(String requestType) {
		ALCUtils.debugLog(LOGID, "--- " + "requestPromotionsForRestaurantID"
				+ " ---" + requestType);
		// Read the cached response, if any, before requesting the server

		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.PROMOTION_JSON(getActivity()));
		if (cacheResponse != null) {
			isCachePramotionsJsonFileExits = true;
		} else {
			isCachePramotionsJsonFileExits = false;
		}

		if (requestType.equalsIgnoreCase("Load")) {
			if (isCachePramotionsJsonFileExits) {
				ALCUtils.debugLog(LOGID, "--- "
						+ "Cache Promotions list Load" + " ---");
				Promotions promotions = getJSONResponseParseHandler()
						.parsePromotionsResponse(cacheResponse);
				setPromotionsPageAdapterAndCount(promotions
						.getPromotionInfoList());
			}
		} else if (requestType.equalsIgnoreCase("Reload")) {
			// Reload
		} else if (requestType
				.equalsIgnoreCase("BReload")) {
			// Background Reload
			isCachePramotionsJsonFileExits = false;
		}
		// server Request
		getHttpConnection().setHandler(new PromotionsRequestHandler());
		getHttpConnection().get(
				String.format("%sv2/coupons.php?rid=%s",
						ALCSettings.getApiURL(), GlobalVariables.getInstance()
								.getRestaurantId()));
	}

	/**
	 * Handles the coupon request. Every path except a reply that cannot be parsed ends in
	 * checkAndScrollToPage, so a coupon scanned before this reply is brought into view once the
	 * list is current. DID_START shows the loading view only when no cache is on screen.
	 */
	private class PromotionsRequestHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			String serverResponse = "";
			switch (message.what) {

			case HttpConnection.DID_START:
				if (!isCachePramotionsJsonFileExits) {
					hideLoadingView(false);
				}
				break;

			case HttpConnection.DID_ERROR:
				hideLoadingView(true);
				if (!isCachePramotionsJsonFileExits) {
					AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
				}
				showHeldPromotionsAfterFailedReload();
				checkAndScrollToPage();
				break;

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Pramotions:---\n"
						+ serverResponse + "\n---End---");

				Promotions promotions = getJSONResponseParseHandler()
						.parsePromotionsResponse(serverResponse);

				if (promotions != null) {
					if (isCachePramotionsJsonFileExits) {
						ALCUtils.debugLog(LOGID, "---"
								+ "File already exits in Cache" + "---");

						if (!getJSONResponseParseHandler()
								.isServerAndCacheVersionSame(serverResponse,
										cacheResponse)) { // Version not same,
															// update file in
															// cache
							ALCUtils.debugLog(LOGID, "---"
									+ "Both version's are not same" + "---");
							updatePromotions(serverResponse, promotions);
							checkAndScrollToPage();
						} else {
							ALCUtils.debugLog(LOGID, "---"
									+ "Both version's are same" + "---");
							// With the same version, the pager already shows the right list
							// (cached on "Load", held on "Reload"), so only the loading view needs
							// hiding.
							hideLoadingView(true);
							checkAndScrollToPage();
						}
					} else { // File not exits in cache,
						ALCUtils.debugLog(LOGID,
								"---File not exits in cache---");
						updatePromotions(serverResponse, promotions);
						checkAndScrollToPage();
					}
				} else {
					// Error in response
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");
					hideLoadingView(true);
					showHeldPromotionsAfterFailedReload();
				}
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				hideLoadingView(true);
				if (!isCachePramotionsJsonFileExits) {
					AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
				}
				showHeldPromotionsAfterFailedReload();
				checkAndScrollToPage();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only reports failures with a toast and logs success. The coupon was already marked redeemed
	 * on screen and in the cache before sending, and nothing here changes that.
	 */
	private class PromotionsRedeemHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			String serverResponse = "";
			switch (message.what) {
			case HttpConnection.DID_ERROR:
				// handle time out
				AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PramotionsRedeem:---\n"
						+ serverResponse + "\n---Response End---");
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				// handle network error
				AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Stamps the adapter's item with the redeem date and writes "promoID|date," to the cache file
	 * named by the redeemed_promotions string. For an id of 17, the record is "17|" followed by
	 * the date and a comma. It then POSTs udid, rid and pid. The view's context is used because
	 * the fragment may be detached after the delay.
	 */
	private void requestRedeemPromotion(int promoIndex, String redeemDate) {
		String promoID = ((PromotionInfo) mPromotionsPageSwipeAdapter
				.getItem(promoIndex)).getPromotionID();
		((PromotionInfo) mPromotionsPageSwipeAdapter.getItem(promoIndex))
				.setPromoRedeemDate(redeemDate);

		FileLoader.cacheJSONResponseAsFile(promoID + "|" + redeemDate + ",",
				pagedView.getContext().getString(
						ALCUtils.getResourceId("string", "redeemed_promotions")));

		getHttpConnection().setHandler(new PromotionsRedeemHandler());
		// Post Data - UDID, RestaurentID & PromotionID
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid",
				GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("pid", promoID));
		getHttpConnection().post(
				ALCSettings.getApiURL() + "apis/coupon_redeem.php", mPostData);
	}

	/**
	 * Each handled message takes the oldest queued branch ID through didComplete and passes it to
	 * parseStampInfoResponse. Error and no-network pass an empty body and false, so that branch
	 * gets a failed record. The returned BranchInfo replaces the global one and the pager is
	 * rebuilt. Other message types, such as DID_START, leave the queue alone.
	 */
	private class StampDataHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			String serverResponse = "";
			switch (message.what) {
			case HttpConnection.DID_ERROR:
				GlobalVariables
						.getInstance()
						.setBranchInfo(
								getJSONResponseParseHandler()
										.parseStampInfoResponse("", false,
												didComplete()));
				setStampsPageAdapterAndCount();
				break;

			case HttpConnection.DID_SUCCEED:
				serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---StampData:---\n"
						+ serverResponse + "\n---End---");
				GlobalVariables
						.getInstance()
						.setBranchInfo(
								getJSONResponseParseHandler()
										.parseStampInfoResponse(
												serverResponse, true,
												didComplete()));
				setStampsPageAdapterAndCount();
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				GlobalVariables
						.getInstance()
						.setBranchInfo(
								getJSONResponseParseHandler()
										.parseStampInfoResponse("", false,
												didComplete()));
				setStampsPageAdapterAndCount();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * The cache file is written before the pager is rebuilt. Every branch's stamp info is cleared
	 * so no stamp data from earlier survives in the new list.
	 */
	private void updateBranches(String mServerResponse, BranchInfo brInfoObj) {
		// Write the server response to the cache
		FileLoader.cacheJSONResponseAsFile(mServerResponse,
				FileCache.BRANCHES_JSON(getActivity()));
		GlobalVariables.getInstance().setBranchInfo(brInfoObj);
		clearBranchStampInfo();

		setStampsPageAdapterAndCount();
	}

	/**
	 * Writes the reply to the coupon cache, then shows the parsed list; mPromotionInfoList is
	 * replaced inside setPromotionsPageAdapterAndCount.
	 */
	private void updatePromotions(String mServerResponse,
			Promotions promotionsObj) {
		// Write the server response to the cache
		FileLoader.cacheJSONResponseAsFile(mServerResponse,
				FileCache.PROMOTION_JSON(getActivity()));
		setPromotionsPageAdapterAndCount(promotionsObj.getPromotionInfoList());
	}

	/**
	 * Public, called with a page position that must lie inside the branch list. It takes the list
	 * from GlobalVariables, POSTs udid, rid and bid to v2/stampcard.php, and queues the branch ID
	 * before sending, so the ID is waiting when StampDataHandler answers.
	 */
	public void requestStampDataForRestaurantID(int position) {
		mBranchInfo = GlobalVariables.getInstance().getBranchInfo();
		mBranchList = mBranchInfo.getBranchList();
		getHttpConnection().setHandler(new StampDataHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid",
				GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("bid", mBranchList.get(position)
				.getBranchID()));
		push(mBranchList.get(position).getBranchID());
		getHttpConnection()
				.post(String.format("%sv2/stampcard.php?",
						ALCSettings.getApiURL(), GlobalVariables.getInstance()
								.getRestaurantId()), mPostData);
	}

	private void push(String branchID) {
		queuePages.add(branchID);
	}

	/**
	 * Removes and returns the front of the queue. There must be one push for each call, because an
	 * empty queue makes get(0) throw IndexOutOfBoundsException.
	 */
	private String didComplete() {
		String id = queuePages.get(0);
		queuePages.remove(0);
		return id;
	}

	/**
	 * Sets up the header for this tab on every resume, then refreshes the coupon or stamp data for
	 * the tab type.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		if (mTabType.equalsIgnoreCase("Coupon")) {
			processPromotionInfo();
		} else if (mTabType.equalsIgnoreCase("Stamp")) {
			processStampsInfo();
		}
	}

	/**
	 * Clears the global "theme update required" flag for this tab so the next resume does not
	 * apply the theme again. Unlike onThemeUpdateListener, it expects the tab's adapter to exist.
	 */
	public void updateTheme() {
		ALCUtils.debugLog(LOGID, "updateTheme()");

		if (mTabType.equalsIgnoreCase("Coupon")) {
			setupThemeToViews();
			mPromotionsPageSwipeAdapter.notifyDataSetChanged();
			GlobalVariables.getInstance().isCouponsThemeUpdatedRequired = false;
		} else if (mTabType.equalsIgnoreCase("Stamp")) {
			setupThemeToViews();
			mStampsPageSwipeAdapter.notifyDataSetChanged();
			GlobalVariables.getInstance().isStampsThemeUpdatedRequired = false;
		}
	}

	/**
	 * Applies a pending theme first. Unless the user is returning from the scan screen, held
	 * branches are shown at once and refreshed with "Reload", or, with none held, loaded with
	 * "Load". After a successful passcode, the pager is rebuilt from the global list.
	 */
	private void processStampsInfo() {
		ALCUtils.debugLog(LOGID, "processStampsInfo()");
		if (GlobalVariables.getInstance().isStampsThemeUpdatedRequired) {
			ALCUtils.debugLog(LOGID, "Stamps THEME update");
			updateTheme();
		}
		if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
			if (mStampsPageSwipeAdapter.getCount() > 0) {
				ALCUtils.debugLog(LOGID, "Branch already available");
				setStampsPageAdapterAndCount();
				requestBranchInfoForRestaurantID("Reload");
			} else {
				requestBranchInfoForRestaurantID("Load");
			}
		} else {
			// The flag is consumed here, so only the one resume after a scan skips the branch
			// request.
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}

		if (GlobalVariables.IS_FROM_PASSCODE_SUCCESS) {
			setStampsPageAdapterAndCount();
			GlobalVariables.IS_FROM_PASSCODE_SUCCESS = false;
		}
	}

	/**
	 * Applies a pending theme first. Held coupons are shown at once and refreshed with "Reload";
	 * with no coupons, the loading view is shown before the "Load" request, which may fill the
	 * pager from the cache.
	 */
	private void processPromotionInfo() {
		ALCUtils.debugLog(LOGID, "processPromotionInfo()");
		if (GlobalVariables.getInstance().isCouponsThemeUpdatedRequired) {
			ALCUtils.debugLog(LOGID, "Coupons THEME update");
			updateTheme();
		}
		if (mPromotionsPageSwipeAdapter.getCount() > 0) {
			ALCUtils.debugLog(LOGID, "Coupons already available");
			if (mPromotionInfoList != null) {
				setPromotionsPageAdapterAndCount(mPromotionInfoList);
			}
			requestPromotionsForRestaurantID("Reload");
		} else {
			ALCUtils.debugLog(LOGID, "Coupons not available");
			// promoInfo Not Available
			// No PromotionsPageSwipeAdapter , No PromotionsData to Display
			hideLoadingView(false);
			requestPromotionsForRestaurantID("Load");
		}
	}

	/**
	 * Also points mBranchList at the global list. When there is no branch info or no list, it
	 * changes nothing.
	 */
	private void clearBranchStampInfo() {
		// Clear all Stamp info in BranchList
		if (GlobalVariables.getInstance().getBranchInfo() != null) {
			if (GlobalVariables.getInstance().getBranchInfo().getBranchList() != null) {
				mBranchList = GlobalVariables.getInstance().getBranchInfo().getBranchList();
				for (int i = 0; i < mBranchList.size(); i++) {
					mBranchList.get(i).setStampInfo(null);
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * true hides the loading view with GONE, so it takes no space; false makes it visible.
	 */
	public void hideLoadingView(boolean hidden) {
		if (hidden) {
			loadingView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancelling the open redeem dialog keeps it from outliving the screen. A cancel does not run
	 * the "Yes" handler, so no coupon is redeemed.
	 */
	@Override
	public void onPause() {
		ALCUtils.debugLog(LOGID, "onPause()");
		super.onPause();
		if(redeemDialog != null){
			redeemDialog.cancel();
		}
			
	}

	/**
	 * The host activity must still be attached here, since the cast and the call go through
	 * getActivity().
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((BelviNorTabActivity) getActivity()).setThemeUpdateListener(null);
	}

	/**
	 * Saves the index of the first coupon whose ID matches, ignoring case. With no match the saved
	 * index is left as it was, which is why checkAndScrollToPage sets it to -1 first.
	 */
	private void setPromotionCurrentPageIndexFromPromotionId(
			String promotionId) {
		for (int i = 0; i < mPromotionInfoList.size(); i++) {

			if ((mPromotionInfoList.get(i)).getPromotionID().equalsIgnoreCase(
					promotionId)) {
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(i);
				break;
			}
		}
	}

	/**
	 * Uses the global coupon index as scratch space. Example: saved index 2 and a scanned ID
	 * matching item 4 give 2 kept aside, the index set to -1, the search setting 4, 4 read back, 2
	 * restored, and a scroll to page 4. If no item matches, the index stays -1 and a toast is
	 * shown. The scanned ID is cleared either way, so each scan gets one try.
	 */
	private void checkAndScrollToPage() {
		String promotionId = GlobalVariables.getInstance().getScannedItemId();
		if (promotionId != null) {

			if ((mPromotionInfoList != null) && (mPromotionInfoList.size() > 0)) {
				// intermediate store
				int tempIndex = GlobalVariables.getInstance()
						.getPromotionCurrentPageIndex();

				GlobalVariables.getInstance().setPromotionCurrentPageIndex(-1);

				// update the setPromotionCurrentPageIndex for set Page
				setPromotionCurrentPageIndexFromPromotionId(promotionId);

				int promotionCurrentPageIndex = GlobalVariables.getInstance()
						.getPromotionCurrentPageIndex();

				// revert back the saved index
				GlobalVariables.getInstance().setPromotionCurrentPageIndex(
						tempIndex);

				if (promotionCurrentPageIndex == -1) {
					// Sorry no offer found for scanned item
					AlertUtils.showToast(this.getActivity(),
							"Scanned Item Not Found");
				} else {
					pagedView.scrollToPage(promotionCurrentPageIndex);
					setActivePageIndicator(promotionCurrentPageIndex);
				}
			} else {
				ALCUtils.debugLog(LOGID,
						"Local Promotions List is null or empty");
			}
			GlobalVariables.getInstance().setScannedItemId(null);
		}

	}

	/**
	 * Called by the host activity when the theme changes. It checks for null adapters, since the
	 * tab's adapter may not exist yet.
	 */
	@Override
	public void onThemeUpdateListener() {
		setupThemeToViews();

		if (mTabType.equalsIgnoreCase("Coupon")) {
			if (mPromotionsPageSwipeAdapter != null) {
				mPromotionsPageSwipeAdapter.notifyDataSetChanged();
			}
		} else if (mTabType.equalsIgnoreCase("Stamp")) {

			if (mStampsPageSwipeAdapter != null) {
				mStampsPageSwipeAdapter.notifyDataSetChanged();
			}
		}

	}

}
