/*
 * Shows a gallery's images as swipeable full-screen pages, with a see-through header showing "n of
 * total", a caption, and a share button. onCreate takes the image list and starting index either
 * from the saved Bundle or from the launching Intent plus GlobalVariables (the gallery detail list
 * for type 1, the article image list for type 2). setupViews then connects the PagedView to the
 * inner adapter. Page changes update the counter and caption. A drag start hides the header and
 * caption, and a tap on an image shows them again for four seconds. onSaveInstanceState writes the
 * current page, list, type, theme and restaurant id so a recreated activity can restore them.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.PagedAdapter;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.ui.widget.TouchImageView;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ImagePagedActivity used to show the photos of a gallery.
 * 
 */
public class ImagePagedActivity extends Activity {

	private final String LOGID = ImagePagedActivity.class.getSimpleName();
	/**
	 * Takes two %s values, the application name and then the detail image URL, and uses <br> tags
	 * for line breaks.
	 */
	private final String SHARE_EMAIL_BODY = "Hi. Just been seeing this image on the %s Android App.<br><br>I thought you might be interested to see it too.<br><br>%s";

	private Activity mActivity;

	/**CLASS SPECIFIC VARIABLES*/
	private int imageNumber;
	/**
	 * Holds ALC_GALLERY or WP_GALLERY. It chooses where onCreate gets the image list and whether
	 * getView shows a cached thumbnail before the detail image.
	 */
	private int galleryType;
	public static final int ALC_GALLERY = 1;
	public static final int WP_GALLERY = 2;
	/**
	 * Intent extra key that onCreate reads for galleryType; when the extra is absent it defaults
	 * to ALC_GALLERY.
	 */
	public static final String GALLERY_EXTRA = "gallery_extra";
		
	/**GALLERY SPECIFIC HEADER VIEWS*/
	private TextView headerText;
	
	private ImageSwipePageAdapter mImageSwipePageAdapter;
	private TextView imageCaption;

	private PagedView mPagedView;
	private ImageButton mShareBtn;


	/**
	 * The adapter is given this same list, so index i is page i for the caption, share and save
	 * lookups.
	 */
	private List<Gallery> mImageList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ALCUtils.debugLog(LOGID, "onCreate()");
		
		setContentView(ALCUtils.getResourceId("layout", "activity_paged_image"));
		getWindow().setBackgroundDrawable(null);
		
		mActivity = this;

		// A saved state restores the list and also puts the theme and restaurant id back into the
		// GlobalVariables singleton, so later code finds them there. updateThemeInfo then applies
		// the restored theme.
		if (savedInstanceState != null) {
			imageNumber = savedInstanceState.getInt("imageNo");
			mImageList = savedInstanceState.getParcelableArrayList("imageList");
			galleryType = savedInstanceState.getInt("galleryType");

			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
			new JSONResponseParseHandler(mActivity).updateThemeInfo();	
		}
		else {
			// SELECTED_IMAGE defaults to index 0, the first image.
			imageNumber = getIntent().getIntExtra("SELECTED_IMAGE", 0);
			galleryType = getIntent().getIntExtra(GALLERY_EXTRA, ALC_GALLERY);
			
			
			if (galleryType == ALC_GALLERY) {
				
				mImageList = GlobalVariables.getInstance().getGalleryDetail().getImageList();
				
			} else if (galleryType == WP_GALLERY) {
				
				mImageList = GlobalVariables.getInstance().getArticleImageList();
				
			}
		}
		setupViews();
	}

	
	private void setupViews() {

		/**IMAGE CAPTION VIEW */
		imageCaption = (TextView) findViewById(ALCUtils.getResourceId("id", "image_caption"));

		/**PAGED IMAGE VIEW*/
		mPagedView = (PagedView) findViewById(ALCUtils.getResourceId("id", "image_paged_view"));
		mPagedView.setOnPageChangeListener(mOnImagePagedViewChangedListener);
		
		mImageSwipePageAdapter = new ImageSwipePageAdapter(mActivity, mImageList);
		mPagedView.setAdapter(mImageSwipePageAdapter);
		// Starts on the image the caller chose or on the restored page. setHeaderTextCount below
		// gets the same index, so the counter and caption match the page shown.
		mPagedView.setCurrentPage(imageNumber);

		/**HEADER AND HEADER BAR*/
		setAppHeaderView();
		setHeaderTextCount(imageNumber); 
		// Shows the header and caption on entry, then hides them four seconds later.
		showHeaderFooterWithAnimationViews();	
	}


	/*
	 * Method to set Gallery Header Bar and its Image Buttons. 
	 */ 
	private LinearLayout headerLayout;

	private void setAppHeaderView() {
		headerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		// An alpha of 127 out of 255 makes the gradient about half transparent, so the image shows
		// through the header.
		headerLayout.getBackground().setAlpha(127);

		LinearLayout headerTitleLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_title_layout"));
		headerTitleLayout.setVisibility(View.VISIBLE);

		TextView headerSubTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_sub_title"));
		headerSubTitle.setVisibility(View.GONE);

		headerText = (TextView) findViewById(ALCUtils.getResourceId("id", "header_text"));
		headerText.setVisibility(View.VISIBLE);

		// The generic right-hand header button is reused as the share button and given the menu
		// icon.
		mShareBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right_small"));
		mShareBtn.setImageResource(ALCUtils.getResourceId("drawable", "ic_menuset"));
		mShareBtn.setVisibility(View.VISIBLE);

		/**SHARE PHOTO*/
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the page currently on screen rather than the starting index, so a recreated
		// activity returns to the same image.
		outState.putInt("imageNo", mPagedView.getCurrentPage());
		// The cast needs mImageList to be an ArrayList of Parcelable Gallery items. onCreate reads
		// it back under the same key.
		outState.putParcelableArrayList("imageList", (ArrayList<? extends Parcelable>) mImageList);
		outState.putInt("galleryType", galleryType);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());

		super.onSaveInstanceState(outState);
	}


	// hide headerFoot view after 4 sec
	private void showHeaderFooterWithAnimationViews() {
		showHeaderFooterViews();
		// A background thread waits 4000 ms and then posts the hide to the UI thread, because
		// views may only be changed there. Each call starts its own thread, so two taps one second
		// apart lead to two hides, one four seconds after each tap.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000); // sleep for 4 s
				} catch (InterruptedException e) { }

				runOnUiThread(new Runnable() {
					public void run() {
						hideHeaderFooterViews();
					}});
			}
		};
		thread.start();		
	}

	/**
	 * Lets a drag start play the fade-out only when the header and caption are actually showing.
	 */
	private boolean isHeaderFooterViewVisible = false;

	private void showHeaderFooterViews() {
		isHeaderFooterViewVisible = true;
		// Removes any fade-out animation left by hideHeaderFooterViews before the views are made
		// visible again.
		headerLayout.clearAnimation();
		imageCaption.clearAnimation();

		headerLayout.setVisibility(View.VISIBLE);
		imageCaption.setVisibility(View.VISIBLE);
	}

	private void hideHeaderFooterViews() {
		isHeaderFooterViewVisible = false;

		// The fade-out is attached before the view is set to GONE, so it fades out instead of
		// disappearing at once.
		headerLayout.setAnimation(AnimationUtils.loadAnimation(getBaseContext(), ALCUtils.getResourceId("anim", "afade_out")));
		headerLayout.setVisibility(View.GONE);

		imageCaption.setAnimation(AnimationUtils.loadAnimation(getBaseContext(), ALCUtils.getResourceId("anim", "afade_out"))); 
		imageCaption.setVisibility(View.GONE);	
	}


	/**
	 * Turns the zero-based page index into a one-based counter: index 2 in a 10-image gallery
	 * shows "3 of 10". The caption comes from the same list entry, so newPage must be a valid
	 * index into mImageList.
	 */
	public void setHeaderTextCount(int newPage) {
		int mNewPage = newPage + 1;

		headerText.setText(String.format("%s of %s", mNewPage, mPagedView.getPageCount()));
		imageCaption.setText(mImageList.get(newPage).getDescription());

	}

	/**
	 * Dragging hides the header and caption, and landing on a new page refreshes the counter and
	 * caption. Nothing happens when tracking stops.
	 */
	private PagedView.OnPagedViewChangeListener mOnImagePagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {

		@Override
		public void onStartTracking(PagedView pagedView) {
			if (isHeaderFooterViewVisible)
				hideHeaderFooterViews();
		}

		@Override
		public void onStopTracking(PagedView pagedView) {

		}

		@Override
		public void onPageChanged(PagedView pagedView, int oldPageIndex, int newPageIndex) {
			setHeaderTextCount(newPageIndex);
		}

	};

	/**
	 * Builds a ShareData for the image on screen and opens the share options. The detail image URL
	 * serves as the link, the URL in the mail body, the image URL and the Facebook image. A Google
	 * Analytics share event is also recorded under the launching Intent's tab_name extra.
	 */
	private void onShareClick() {

		// getCurrentItem returns the item of the page on screen.
		Gallery mPhoto = (Gallery) mImageSwipePageAdapter.getCurrentItem();

		/** GOOGLE-ANALYTICS EVENT - SHARE PHOTO */ 
		GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mPhoto.getDescription(), "Share");

		ShareData shareData = new ShareData();
		String mailBody = String.format(SHARE_EMAIL_BODY, ALCUtils.getApplicationName(mActivity), mPhoto.getDetailImageUrl());
		String mailSubject;

		// A non-empty description gives a subject of "<app> app - <description> "; an empty one
		// gives just "<app> app".
		if (mPhoto.getDescription().length() > 0) {
			mailSubject = String.format("%s app - %s ", ALCUtils.getApplicationName(mActivity), mPhoto.getDescription());
		}
		else {
			mailSubject = String.format("%s app", ALCUtils.getApplicationName(mActivity));
		}

		String link = mPhoto.getDetailImageUrl();
		shareData.setTitle(mPhoto.getDescription());
		shareData.setDescription("");
		shareData.setLink(link);
		shareData.setMailBody(mailBody);
		shareData.setMailSubject(mailSubject);
		shareData.setMailTo("");
		shareData.setMailAttachment("");
		shareData.setImageURL(mPhoto.getDetailImageUrl());
		shareData.setFbImageURL(mPhoto.getDetailImageUrl());
		shareData.setFbShareType(FacebookShare.SHARE_PHOTO);

		ShareContactUtils mShareUtils = new ShareContactUtils(this, shareData);
		mShareUtils.showShareOptionView(ImagePagedActivity.this ,this, ShareContactUtils.SHARE_TYPE_GALLERY);
	}

	/*
	 * Method to save this gallery photo file to the device gallery.
	 */
	public void onSavePhotoClick() {

		// Saves the cached detail file rather than downloading again. The name is "detail_" plus
		// FileCache.createFileName of the URL, the same name getView passes to DisplayImage. The
		// photo's description becomes the saved name.
		Gallery mPhoto = (Gallery) mImageSwipePageAdapter.getCurrentItem();

		// get photo description and file name
		String photoName = mPhoto.getDescription();
		String detailImageName = "detail_" + FileCache.createFileName(mPhoto.getDetailImageUrl());

		ImageLoader mImageLoader = new ImageLoader(mActivity);
		boolean result = mImageLoader.savePhotoToDeviceGallery(FileCache.getFilePath(detailImageName), photoName);

		// result reports whether savePhotoToDeviceGallery succeeded, and each outcome gets its own
		// toast.
		if (result) {
			AlertUtils.showToast(mActivity, "Saved image to Gallery");	
		}
		else {
			AlertUtils.showToast(mActivity, "Could not save image. Please retry.");
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	/**
	 * CLASS WILL HANDLES ALL THE ADAPTER RELATED FUNCTIONALITY 
	 */
	public class ImageSwipePageAdapter extends PagedAdapter {

		private Activity activity;
		/**
		 * This is the activity's list object, so adapter positions match the indices used for the
		 * caption, sharing and saving.
		 */
		private List<Gallery> mImageList;
		private LayoutInflater inflater = null;
		/**
		 * One loader per adapter, built on the application context rather than the activity.
		 */
		private GalleryImageLoader mGalleryImageLoader;
		private int mPosition;

		public ImageSwipePageAdapter(Activity a,  List<Gallery> ImageList) {
			activity = a;
			mImageList = ImageList;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			mGalleryImageLoader = new GalleryImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reads the page now on screen from the PagedView, unlike getCurrentPosition, which
		 * returns the last page built.
		 */
		public Object getCurrentItem() {
			return mImageList.get(mPagedView.getCurrentPage());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new page view is inflated on every call, and convertView is never reused.
			View pagerLayout = inflater.inflate(ALCUtils.getResourceId("layout", "image_pager_item"), parent, false);

			// A position past the end returns the inflated page with no image and no click
			// listeners.
			if (position <= getCount() -1) {

				final ViewHolder holder = new ViewHolder();
				holder.mainLayout = (RelativeLayout) pagerLayout.findViewById(ALCUtils.getResourceId("id", "layout"));
				holder.spinner = (ProgressBar) pagerLayout.findViewById(ALCUtils.getResourceId("id", "spinner"));
				holder.mDetailImage = (TouchImageView) pagerLayout.findViewById(ALCUtils.getResourceId("id", "touch_detail_image"));
				
				String detailImageName = String.format("detail_%s", FileCache.createFileName(mImageList.get(position).getDetailImageUrl()));
				
				// For ALC galleries, a cached thumbnail ("thumb_" plus the FileCache name of the
				// thumbnail URL) is shown at once while the detail image loads. It is recycled
				// when loading completes, so that bitmap must not be used anywhere else
				// afterwards. WP galleries skip the thumbnail and show only the spinner.
				if (galleryType == ALC_GALLERY) {
					
					String thumbImageName = String.format("thumb_%s", FileCache.createFileName(mImageList.get(position).getThumbnailImageUrl()));
					// A null result means there is no thumbnail, so the view stays blank until the
					// detail image arrives.
					final Bitmap thumbBitmap = mGalleryImageLoader.getBitmap("", thumbImageName);
					if (thumbBitmap != null) {
						holder.mDetailImage.setImageBitmap(thumbBitmap);
					}

					holder.mDetailImage.setTag(detailImageName);
					// download & load Image with spinner
					mGalleryImageLoader.DisplayImage(mImageList.get(position).getDetailImageUrl(), holder.mDetailImage, detailImageName, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete() {

							// hide spinner once the image is loaded
							holder.spinner.setVisibility(View.GONE);

							if (thumbBitmap != null) {
								thumbBitmap.recycle();
							}

						}
					});
				
				} else if (galleryType == WP_GALLERY) {
					
					// download & load Image with spinner
					mGalleryImageLoader.DisplayImage(mImageList.get(position).getDetailImageUrl(), holder.mDetailImage, detailImageName, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete() {

							// hide spinner once the image is loaded
							holder.spinner.setVisibility(View.GONE);
						}
					});
				}
				

				/**IMAGE CLICK EVENT*/
				holder.mainLayout.setOnClickListener(onClickListener);
				// Taps on either the page layout or the image show the header and caption again.
				holder.mDetailImage.setOnClickListener(onClickListener);

				// Records the position of the page built last, which getCurrentPosition
				// returns.
				mPosition = position;
			}
			return pagerLayout;
		}


		/**
		 * CLICK EVENT ON MAIN LAYOUT AND IMAGE
		 */

		public View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				ALCUtils.debugLog(LOGID, "--onClick--");
				
				// Shows the header and caption and schedules them to hide four seconds later.
				showHeaderFooterWithAnimationViews();

			}
		};

		/**INTERNAL CLASS*/

		public class ViewHolder {

			public RelativeLayout mainLayout;
			public TouchImageView mDetailImage;
			public ProgressBar spinner;

		}

		/**
		 * Returns the position getView built most recently, which need not be the page on screen.
		 * getCurrentItem reads the on-screen page from the PagedView instead.
		 */
		public int getCurrentPosition() {
			return mPosition;
		}		

		public GalleryImageLoader getImageLoader() {
			return mGalleryImageLoader;
		}
	}

}
