package com.belvinor.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.PointsPagedFragment;
import com.belvinor.ui.widget.PagedAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

/**
 * Builds one promotion page per PromotionInfo; a page shows the offer, its expiry, an optional
 * image and either a redeem button or the redeem date.
 */
public class PromotionsSwipePageAdapter extends PagedAdapter {
	public static class ViewHolder {
		public ImageView promotionImg;
		public ImageView redeemImg;
		public TextView promotionTitle;
		public TextView promotionDesc;
		public TextView promotionExpiredText;
		public ImageButton redeemButton;
		public ImageButton mRedeemButton;
		public View loadingView;
		public View buttonRedeemBackground;
		public FrameLayout buttonRedeemFrame;
		public FrameLayout promoFrame;
		public TextView redeemText;
		public LinearLayout redeemFrame;
	}

	private Activity activity;
	// This is the list that will be filled with the promotions
	private ArrayList<PromotionInfo> mPromotionInfoList;

	private PromotionInfo mPromotionInfo;
	private static LayoutInflater inflater = null;

	private ImageLoader imageLoader;

	private View buttonRedeemFrameRef;
	private View redeemTextRef;
	private View promoFrameReference;
	private View redeemImgReference;
	private View redeemFrameRef;

	public PromotionsSwipePageAdapter(Activity activity,
			ArrayList<PromotionInfo> promotionInfoList) {
		this.activity = activity;
		mPromotionInfoList = promotionInfoList;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null; the adapter keeps that same list, so
		// later changes to it show on the next count.
		return mPromotionInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPromotionInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh page is inflated on every call and convertView is ignored, so no visibility or
		// foreground set for an earlier promotion carries over.
		View vi = inflater.inflate(
				ALCUtils.getResourceId("layout", "promotions_page"), parent,
				false);

		// the holder keeps the child views of this page
		//
		final ViewHolder holder = new ViewHolder();
		holder.promotionImg = (ImageView) vi.findViewById(ALCUtils
				.getResourceId("id", "promotion_img"));
		holder.redeemImg = (ImageView) vi.findViewById(ALCUtils.getResourceId(
				"id", "redeemed_img"));
		holder.promotionTitle = (TextView) vi.findViewById(ALCUtils
				.getResourceId("id", "promotion_title"));
		holder.promotionDesc = (TextView) vi.findViewById(ALCUtils
				.getResourceId("id", "promotion_desc"));
		holder.promotionExpiredText = (TextView) vi.findViewById(ALCUtils
				.getResourceId("id", "promotion_expire_text"));
		holder.redeemButton = (ImageButton) vi.findViewById(ALCUtils
				.getResourceId("id", "btn_redeem"));
		holder.buttonRedeemBackground = vi.findViewById(ALCUtils.getResourceId(
				"id", "btn_redeem_background"));
		holder.buttonRedeemFrame = (FrameLayout) vi.findViewById(ALCUtils
				.getResourceId("id", "btn_redeem_frame"));
		// Looked up by the same id as redeemButton, so both fields name one button; it carries its
		// page position as tag, set further down.
		holder.mRedeemButton=(ImageButton)vi.findViewById(ALCUtils
				.getResourceId("id", "btn_redeem"));
		holder.mRedeemButton.setOnClickListener(new View.OnClickListener() {
			
			// Requires the activity to be an BelviNorTabActivity holding a PointsPagedFragment
			// tagged "Coupon"; otherwise the click throws.
			@Override
			public void onClick(View v) {
				setPageReferences(holder);
				((PointsPagedFragment)((BelviNorTabActivity)activity).getSupportFragmentManager()
						.findFragmentByTag("Coupon")).onPromotionRedeemClick(v);
			}
		});
		holder.redeemText = (TextView) vi.findViewById(ALCUtils.getResourceId(
				"id", "redeem_text"));
		holder.promoFrame = (FrameLayout) vi.findViewById(ALCUtils
				.getResourceId("id", "promo_frame"));
		holder.redeemFrame = (LinearLayout) vi.findViewById(ALCUtils
				.getResourceId("id", "redeem_frame"));
		// The loading_view element must be a LinearLayout for this cast.
		holder.loadingView = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id",
				"loading_view"));

		// for the small screen we should change the layout a bit
		//
		if (ALCUtils.isSmallScreen()) {
			// The title's and description's parents must be LinearLayouts; setMargins takes
			// pixels, so 18 is not scaled for density.
			LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) holder.promotionTitle
					.getLayoutParams();
			paramsTitle.setMargins(0, 18, 0, 18);
			holder.promotionTitle.setLayoutParams(paramsTitle);

			LinearLayout.LayoutParams paramsDesc = (LinearLayout.LayoutParams) holder.promotionDesc
					.getLayoutParams();
			paramsDesc.setMargins(0, 18, 0, 0);
			holder.promotionDesc.setLayoutParams(paramsDesc);
		}

		// set the title font color
		holder.promotionTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.promotionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ALCSettings.CARD_TITLE_FONT_SIZE);
		holder.promotionTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// the offer description font color
		holder.promotionDesc.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.promotionDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ALCSettings.CARD_OFFER_FONT_SIZE);
		holder.promotionDesc.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// the Expiration date is simple and it's in the description font color
		holder.promotionExpiredText
				.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// set the background of the redeem button to the back ground header
		// color
		((GradientDrawable) holder.buttonRedeemBackground.getBackground())
				.setColor(ALCSettings.HEADER_BG_COLOR);
		holder.redeemText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.redeemText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		// Shared field, replaced on every call; the image listener below uses only the final
		// holder, not this field.
		mPromotionInfo = mPromotionInfoList.get(position);
		holder.promotionTitle.setText(mPromotionInfo.getPromotionOffer());
		holder.promotionDesc
				.setText(mPromotionInfo.getPromotionDescription());

		// setting the experiation date of the coupon
		holder.promotionExpiredText.setText("Expires: "
				+ DateUtils.systemFormatDate(mPromotionInfo
						.getPromotionExpiryDate(), "yyyy-MM-dd"));

		// the card is rotated by a little bit...
		setRotateAnimation(holder.redeemFrame);

		// if picture exists, load it and display while the view is still
		// loading,
		// until the image is loaded, the loading view is visible
		//
		if (mPromotionInfo.getPromotionImage().length() > 0) {
			// if the image is being resized it will fit the parent
			// view's layout, that means if the image's
			// height or width is less than the parent view's
			// layout, the image will be stretched to fit the
			// parent view's layout.
			holder.promotionImg.setAdjustViewBounds(true);
			// FIT_XY stretches both axes independently, so the image's aspect ratio is not kept.
			holder.promotionImg.setScaleType(ImageView.ScaleType.FIT_XY);

			// Cache name from ID and image date, e.g. ID 42 and image date "7" give
			// "coupon42_7.png"; a new image date yields a new name.
			final String promoImageName = String
					.format("coupon%s_%s.png", mPromotionInfo
							.getPromotionID(), mPromotionInfo
							.getPromoImageDate());
			// Shown before the load starts; both callbacks hide it, so it stays only while the
			// image loads. Without an image its visibility stays as inflated.
			holder.loadingView.setVisibility(View.VISIBLE);

			holder.promotionImg.setTag(promoImageName);
			// show the loading view while the image is being downloaded
			//
			imageLoader.DisplayImage(mPromotionInfo.getPromotionImage(),
					 activity, holder.promotionImg,
					promoImageName, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							// we successfully loaded the image...
							holder.loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed() {
							// error loading the image, we should hide the
							// loading view
							//
							holder.loadingView.setVisibility(View.GONE);
						}

					});

		}

		// check if this promotion has been redeemed, that will be in the
		// PromotionRedeemDate, if it is not an empty string, then it has been
		// redeemed
		//
		if (mPromotionInfo.getPromoRedeemDate().length() > 0) {
			// this promotion has been redeemed, so we must hide the button that
			// allows the redemption and display the
			// redeem date
			//
			holder.buttonRedeemFrame.setVisibility(View.GONE);
			// A non-empty redeem date means redeemed whatever the redeem status says. The white
			// foreground set below has alpha 150 of 255, about 59% opaque.
			holder.redeemText.setVisibility(View.VISIBLE);
			// now display the redeem date
			holder.redeemText.setText(DateUtils
					.systemFormatDateTime(mPromotionInfo
							.getPromoRedeemDateTimestamp()));

			// when the offer has been redeemed, cover the entire layout
			// with a white foreground
			//
			holder.promoFrame.setForeground(new ColorDrawable(Color.WHITE));
			// keep the foreground semi-transparent so the promotion image
			// still shows through
			//
			holder.promoFrame.getForeground().setAlpha(150);

			// show the redeem check mark
			//
			holder.redeemImg.setVisibility(View.VISIBLE);
			holder.redeemImg.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);

		} else {
			// this promotion is not redeemed, so, we must make sure we can
			// still redeem it, therefore, when PromoRedeemStatus
			// is True, we show the
			// redeem button to allow the user to redeem, otherwise, just hide
			// it
			//
			if(mPromotionInfo.getPromoRedeemStatus().equalsIgnoreCase("true"))
				// it's redeemable so we show the button
				//
				holder.buttonRedeemFrame.setVisibility(View.VISIBLE);
			else
				// this is not a redeemable promotion, so we should just hide the
				// button
				//
				holder.buttonRedeemFrame.setVisibility(View.GONE);
			//
			// and the text
			//
			holder.redeemText.setVisibility(View.GONE);

			// we should also hide the redeem image checkmark
			holder.redeemImg.setVisibility(View.GONE);
		}

		// set the tag for the redeem button
		holder.redeemButton.setTag(position);
		
		// These keep the views of the most recently built page, or of the page whose redeem button
		// was clicked last; they are null until the first page is built.
		setPageReferences(holder);
						
		return vi;
	}

	private void setPageReferences(ViewHolder holder) {
		buttonRedeemFrameRef = holder.buttonRedeemFrame;
		redeemTextRef = holder.redeemText;
		promoFrameReference = holder.promoFrame;
		redeemImgReference = holder.redeemImg;
		redeemFrameRef = holder.redeemFrame;
	}
	
	/**
	 * Returns the reference to the redeemFrame object of the last created page
	 */
	public View getRedeemFrameReference()
	{
		return redeemFrameRef;
	}
	
	/**
	 * Return the reference of button redeem frame.
	 * 
	 * @return reference, which we saved in {@link #getView(int, android.view.View, android.view.ViewGroup) getView}
	 */
	public View getButtonRedeemFrameReference()
	{
		return buttonRedeemFrameRef;
	}
	 
	/**
	 * Return the reference of redeem text field.
	 * 
	 * @return reference, which we saved in {@link #getView(int, android.view.View, android.view.ViewGroup) getView}
	 */
	public View getRedeemTextReference()
	{
		return redeemTextRef;
	}
	
	/**
	 * Return the reference of promoFrame
	 * @return reference, which we saved in {@link #getView(int, android.view.View, android.view.ViewGroup) getView}
	 */
	public View getPromoFrameReference()
	{
		return promoFrameReference;
	}
	
	public View getRedeemImgReference()
	{
		return redeemImgReference;
	}

	/**
	 * Tilts the given view slightly; the rotation is applied at once and
	 * kept after the animation ends.
	 */
	public void setRotateAnimation(View v) {
		// Turns 5 degrees counterclockwise about the view's top-left corner; duration 0 with
		// fillAfter holds the end angle, and with repeat count 0 the repeat mode never applies.
		Animation an = new RotateAnimation(0.0f, -5.0f, 0.0f, 0.0f);
		an.setDuration(0);
		an.setRepeatCount(0);
		an.setRepeatMode(Animation.REVERSE);
		an.setFillAfter(true);
		// setAnimation only schedules it; the tilt starts when the view is next drawn.
		v.setAnimation(an);
	}

}
