/*
 * Shows a paged server gallery as a grid of thumbnails and keeps the fetched images in the global
 * gallery detail. onResume picks a request type; requestToGetGalleryImageList reads the cached
 * page-1 JSON and sends a GET whose replies arrive as messages in ImageHandler. A parsed reply
 * goes through updateGallaryImages, which appends a new page through setImageListDataToAdapter and
 * updates the footer and header titles. The counters currentPage and previousPage decide whether a
 * reply is appended, rewound or ignored. Picking an album in AlbumsActivity clears the list and
 * restarts paging at page 1.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.GalleryInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

/**
 * This fragment class shows the gallery images as a grid of thumbnails.
 * 
 */
@SuppressLint("HandlerLeak")
public class ImageGalleryFragment extends Fragment implements
		BelviNorTabActivity.ThemeUpdateListener {
	private final String LOGID = "ImageGallaryFragment";
	public static final String TAG_RGALLERY = "GalleryImages";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_VERSION = "version";
	public static final String TAG_THUMB_URL = "ThumbnailImageUrl";
	public static final String TAG_CAPTION = "Description";
	public static final String TAG_LARGE_URL = "DetailImageUrl";

	/**
	 * Text of the cached page-1 gallery JSON, read again on every request. ImageHandler compares
	 * its version with each server reply.
	 */
	private String cacheResponse = null;
	/**
	 * True when that cache file was read. It keeps the loading overlay hidden on DID_START and
	 * sends replies down the version-comparison path.
	 */
	private boolean isCacheGallaryJsonFileExits = false;
	private GalleryInfo mGalleryInfo;
	/**
	 * currentPage is the page being asked for or last shown, and previousPage counts pages already
	 * appended. A reply is appended only while currentPage > previousPage: after page 1 both are
	 * 1, and Show more makes current 2, so the page-2 reply is appended and previous becomes 2.
	 */
	private int currentPage = 1;
	private int previousPage = 0;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	/**
	 * Pixel sizes from dimension resources, used once the grid has a width to work out the
	 * thumbnail height.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private HttpConnection mHttpConnection;
	private RelativeLayout mainLayout;
	private View loadingView;
	private GridView mImageGridView;

	private LinearLayout footerLayout;
	private Button showMoreButton;
	private ProgressBar mProgressBar;

	private ImageThumbAdapter mImageThumbAdapter;
	private ArrayList<Gallery> mImageList;

	/**
	 * The album_id sent with every request. onActivityResult replaces it with the picked album and
	 * applied replies refresh it.
	 */
	private String albumId = "-1";
	private String albumName = "All";
	/**
	 * Set when an album was picked, so onResume does not start a cached Load while that album's
	 * reload is running. onPause clears it.
	 */
	private boolean isAlbumSelected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resources are looked up by type and name through ALCUtils.getResourceId rather than
		// generated ids.
		View view = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_gallary"),
				container, false);
		mImageThumbSize = getResources().getDimensionPixelSize(
				ALCUtils.getResourceId("dimen", "image_thumbnail_size"));
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				ALCUtils.getResourceId("dimen", "image_thumbnail_spacing"));

		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		mainLayout = (RelativeLayout) view.findViewById(ALCUtils
				.getResourceId("id", "main_layout"));
		loadingView = (LinearLayout) view.findViewById(ALCUtils.getResourceId(
				"id", "loading_view"));
		// Starts hidden; ImageHandler shows it on DID_START only when no cached file exists.
		showLoadingView(false);
		mImageGridView = (GridView) view.findViewById(ALCUtils.getResourceId(
				"id", "gridview"));
		// The grid always lays out four columns; the column count computed by the layout listener
		// below is only stored in the adapter and used to size the cells.
		mImageGridView.setNumColumns(4);
		mImageGridView.setDrawSelectorOnTop(false);

		// Footer layout
		footerLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId(
				"id", "footer_layout"));
		showMoreButton = (Button) view.findViewById(ALCUtils.getResourceId(
				"id", "btn_load_more"));
		showMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowMoreClick();
			}
		});
		showMoreButton.setText(getResources().getString(
				ALCUtils.getResourceId("string", "show_more_text")));

		mProgressBar = (ProgressBar) view.findViewById(ALCUtils.getResourceId(
				"id", "progressBar"));

		setupThemeToViews();

		// The adapter holds this same list object, so adding to mImageList and then calling
		// notifyDataSetChanged is how new thumbnails reach the grid.
		mImageList = new ArrayList<Gallery>();
		mImageThumbAdapter = new ImageThumbAdapter(getActivity(), mImageList);
		mImageGridView.setAdapter(mImageThumbAdapter);

		// Sets a title
		((BelviNorTabActivity) getActivity()).setHeaderTitle("Gallery");

		// The listener fires on every layout pass, but the getNumColumns()==0 check limits the
		// sizing to the first pass where the grid is wide enough.
		mImageGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mImageThumbAdapter.getNumColumns() == 0) {
							// Example: width 480, thumb 100 and spacing 20 give 480/120 = 4
							// columns and a cell height of 480/4 - 20 = 100. If the width is under
							// one cell, numColumns is 0 and the next layout pass tries again.
							final int numColumns = (int) Math
									.floor(mImageGridView.getWidth()
											/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (mImageGridView
										.getWidth() / numColumns)
										- mImageThumbSpacing;
								mImageThumbAdapter.setNumColumns(numColumns);
								mImageThumbAdapter.setItemHeight(columnWidth);
							}
						}
					}
				});
		mImageGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Both flags make the next onResume skip its refresh, and onResume clears
						// the fragment flag itself. The position is an index into mImageList,
						// which mirrors the global detail's image list.
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;

						((BelviNorTabActivity) getActivity())
								.startImagePagedActivity(position, ImagePagedActivity.ALC_GALLERY,
										getArguments().getString("tab_name"));
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BelviNorTabActivity) getActivity()).setThemeUpdateListener(this);
		// This fills the grid from whatever gallery detail is already held globally, before any
		// network response arrives. A new instance takes over that detail's album and page, so the
		// page-1 reload from onResume is not appended a second time.
		GalleryInfo heldGalleryInfo = GlobalVariables.getInstance().getGalleryDetail();
		if (mGalleryInfo == null && heldGalleryInfo != null) {
			previousPage = currentPage = heldGalleryInfo.getCurrentPage();
			albumId = heldGalleryInfo.getAlbumID();
			albumName = heldGalleryInfo.getAlbumName();
		}
		setImageListDataToAdapter();
	}

	/**
	 * Runs on every resume. The header belongs to the tab activity, so it is reset first and then
	 * given this fragment's album button.
	 */
	private void setHeaderButtons() {
		((BelviNorTabActivity) getActivity()).resetHeaderButtons();
		ImageButton mAlbumButton = ((BelviNorTabActivity) getActivity())
				.getHeaderRightBigButton();
		mAlbumButton.setImageResource(ALCUtils.getResourceId("drawable",
				"btn_album"));
		mAlbumButton.setVisibility(View.VISIBLE);
		mAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlbumsClick();
			}
		});

		((BelviNorTabActivity) getActivity()).showHeaderImage(false);
	}

	/**
	 * Reads colours from the static ALCSettings fields; onThemeUpdateListener calls it again when
	 * the theme changes.
	 */
	public void setupThemeToViews() {
		showMoreButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
	}

	/**
	 * Each call appends every image of the held global detail to the grid list. It therefore must
	 * run once per newly fetched page, which the currentPage > previousPage check in
	 * updateGallaryImages provides.
	 */
	private void setImageListDataToAdapter() {
		ALCUtils.debugLog(LOGID, "setImageListDataToAdapter()");
		mGalleryInfo = GlobalVariables.getInstance().getGalleryDetail();

		if (mGalleryInfo != null) {
			for (Gallery mImage : mGalleryInfo.getImageList()) {
				mImageList.add(mImage);
			}

			// Sets head title and Images count
			setHeaderTitles(mGalleryInfo.getAlbumName(),
					mGalleryInfo.getTotalImageCount());

			// Notify to Adapter
			mImageThumbAdapter.notifyDataSetChanged();
			// Only the first page scrolls back to the top, so appending a later page keeps the
			// user's scroll position.
			if (currentPage == 1) {
				mImageGridView.setSelection(0);
			}
			ALCUtils.debugLog(LOGID, "ImageList Size : " + mImageList.size());

			// Writes the accumulated list back into the global detail, so a new instance's
			// onActivityCreated refills the grid with every page loaded so far.
			GlobalVariables.getInstance().getGalleryDetail()
					.setImageList(mImageList);
		}
	}

	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(
					getActivity());
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * "Load" first uses the cached page 1 and then requests currentPage. "Reload" requests
	 * currentPage, and "BReload" always requests page 1. A type other than these three sends
	 * nothing but still refreshes the cache fields.
	 */
	private void requestToGetGalleryImageList(String requestType) {
		ALCUtils.debugLog(LOGID, "requestToGetGallaryImageList(): "
				+ requestType);
		ALCUtils.debugLog(LOGID, "Requesting Page: " + currentPage);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache
				.GALLERY_JSON());

		if (cacheResponse != null) {
			isCacheGallaryJsonFileExits = true;
		} else {
			isCacheGallaryJsonFileExits = false;
		}

		// Offline with a cache, the cached gallery is shown at once. previousPage++ marks page 1
		// as appended so a later page-1 reply is not added twice.
		if (requestType.equalsIgnoreCase("Load")) {
			ALCUtils.debugLog(LOGID, "--- Cache Gallary Load ---");
			if (isCacheGallaryJsonFileExits) {
				mGalleryInfo = getJSONResponseParseHandler()
						.parseGalleryImagesResponse(cacheResponse);
				GlobalVariables.getInstance().setGalleryDetail(mGalleryInfo);
				if (!ALCUtils.checkConnection(getActivity())) {
					previousPage++;
					setImageListDataToAdapter();
				}
			}

			// The request is sent even offline; HttpConnection's reply, including the
			// no-connectivity message, is handled in ImageHandler.
			mHttpConnection = new HttpConnection(new ImageHandler(),
					getActivity());
			mHttpConnection
					.get(String.format(
							"%sv2/gallery.php?page=%s&rid=%s&album_id=%s",
							ALCSettings.getApiURL(), currentPage,
							GlobalVariables.getInstance().getRestaurantId(),
							albumId));

		} else if (requestType.equalsIgnoreCase("Reload")) {
			mHttpConnection = new HttpConnection(new ImageHandler(),
					getActivity());
			mHttpConnection
					.get(String.format(
							"%sv2/gallery.php?page=%s&rid=%s&album_id=%s",
							ALCSettings.getApiURL(), currentPage,
							GlobalVariables.getInstance().getRestaurantId(),
							albumId));

		} else if (requestType.equalsIgnoreCase("BReload")) {
			mHttpConnection = new HttpConnection(new ImageHandler(),
					getActivity());
			// Page 1 is hard-coded here. When the list already holds pages, previousPage stays at
			// or above 1, so a same-version reply changes only the footer and titles. A changed
			// version resets the counters in ImageHandler and replaces the list.
			mHttpConnection.get(String.format(
					"%sv2/gallery.php?page=%s&rid=%s&album_id=%s",
					ALCSettings.getApiURL(), 1, GlobalVariables.getInstance()
							.getRestaurantId(), albumId));
		}
	}

	/**
	 * Appends a reply only when it is for a page not yet applied, then always refreshes the
	 * loading view, footer and titles from the held gallery. Only page-1 replies are written to
	 * the cache file, which is what later requests compare against.
	 */
	private void updateGallaryImages(String mServerResponse,
			GalleryInfo galleryInfoObj) {
		ALCUtils.debugLog(LOGID, "updateGallaryImages()");
		ALCUtils.debugLog(LOGID, "previousPage: " + previousPage);
		ALCUtils.debugLog(LOGID, "currentPage: " + currentPage);
		if (currentPage > previousPage) {
			mGalleryInfo = galleryInfoObj;
			albumName = mGalleryInfo.getAlbumName();
			albumId = mGalleryInfo.getAlbumID();

			if (currentPage == 1) {
				FileLoader.cacheJSONResponseAsFile(mServerResponse,
						FileCache.GALLERY_JSON());
			}
			GlobalVariables.getInstance().setGalleryDetail(mGalleryInfo);
			previousPage++;

			ALCUtils.debugLog(LOGID, "CurrentPages : " + currentPage);
			ALCUtils.debugLog(LOGID,
					"TotalPages : " + mGalleryInfo.getTotalPageCount());

			setImageListDataToAdapter();
		}

		showLoadingView(false);
		// Example: with 3 pages in total, page 2 keeps the Show more footer and page 3 hides it.
		if (currentPage < mGalleryInfo.getTotalPageCount()) {
			showMoreThumbnailsFooterViews();
		} else {
			hideFooterViews();
		}

		// Set Header Titles
		setHeaderTitles(albumName, mGalleryInfo.getTotalImageCount());
	}

	/**
	 * Sets header title and photo count subtitle; a count of -1 clears the
	 * subtitle.
	 */
	private void setHeaderTitles(String albumName, int photoCount) {
		final BelviNorTabActivity tabActivity = (BelviNorTabActivity) getActivity();
		tabActivity.setHeaderTitle(albumName);
		if (photoCount == -1) {
			tabActivity.setHeaderSubTitle("");
		} else if (1 < photoCount) {
			tabActivity.setHeaderSubTitle(String
					.format("%d photos", photoCount));
		} else {
			tabActivity.setHeaderSubTitle(String.format("%d photo", photoCount));
		}
	}

	/*
	 * Show loading image text view, progress bar to footer views
	 */
	private void showLoadingFooterViews() {
		// Footer state while a Show more request is running: the button shows the loading text
		// next to the progress bar.
		footerLayout.setVisibility(View.VISIBLE);
		showMoreButton.setText(getResources().getString(
				ALCUtils.getResourceId("string", "loading_text")));
		mProgressBar.setVisibility(View.VISIBLE);
		showMoreButton.setVisibility(View.VISIBLE);
	}

	/*
	 * Set show more text to footer views
	 */
	private void showMoreThumbnailsFooterViews() {
		footerLayout.setVisibility(View.VISIBLE);
		showMoreButton.setText(getResources().getString(
				ALCUtils.getResourceId("string", "show_more_text")));
		mProgressBar.setVisibility(View.GONE);
		showMoreButton.setVisibility(View.VISIBLE);
	}

	/** A further page that failed is asked for again by the next Show more tap. */
	private void offerFailedPageAgain() {
		// Example: previous 2 and a failed current 3 rewind current to 2, so the next Show more
		// tap asks for page 3 again. With previous 0 (cold start or new album) nothing is rewound.
		if (previousPage > 0 && currentPage > previousPage) {
			currentPage = previousPage;
			showMoreThumbnailsFooterViews();
		}
	}

	/*
	 * Hiding all footer views
	 */
	private void hideFooterViews() {
		footerLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		showMoreButton.setVisibility(View.GONE);
	}

	/**
	 * Increments currentPage before the request so the URL asks for the next page. It reads
	 * mGalleryInfo's page count, so it relies on a gallery already being held.
	 */
	private void onShowMoreClick() {
		if (ALCUtils.checkConnection(getActivity())) {
			if (currentPage < mGalleryInfo.getTotalPageCount()) {
				currentPage++;
				requestToGetGalleryImageList("Reload");
				showLoadingFooterViews();
			}
		} else {
			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
		}
	}

	/**
	 * The flags make the resume after AlbumsActivity skip its refresh. The current albumId is
	 * passed so that album can be marked, and request code 1 identifies the call.
	 */
	private void onAlbumsClick() {
		if (ALCUtils.checkConnection(getActivity())) {
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;

			Intent mAlbumsIntent = new Intent(getActivity(),
					AlbumsActivity.class);
			mAlbumsIntent.putExtra("album_check_id", albumId);
			startActivityForResult(mAlbumsIntent, 1);

			GAUtils.trackEvent(getArguments().getString("tab_name"), "Albums");
		} else {
			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALCUtils.debugLog(LOGID, "onActivityResult()");

		// Result code 1 means an album was picked, with its id and name in the ALBUM_ID and
		// ALBUM_NAME extras. The grid is cleared and paging restarts. A count of -1 blanks the
		// subtitle until the reply arrives.
		if (resultCode == 1) { // An album was selected
			mImageList.clear();
			mImageThumbAdapter.notifyDataSetChanged();

			albumId = data.getStringExtra("ALBUM_ID");
			albumName = data.getStringExtra("ALBUM_NAME");

			// previous 0 and current 1 let the page-1 reply pass the append check in
			// updateGallaryImages.
			previousPage = 0;
			currentPage = 1;
			showLoadingView(true);
			setHeaderTitles(albumName, -1);
			hideFooterViews();

			requestToGetGalleryImageList("Reload");
			isAlbumSelected = true;
		} else {
			// No album was selected
			isAlbumSelected = false;
		}
	}

	private void showLoadingView(boolean value) {
		if (value) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		setHeaderButtons();
		// After the detail view or the album picker the refresh is skipped once and the flag is
		// cleared. Otherwise a filled grid gets a page-1 version check, and an empty grid gets a
		// cached Load unless an album reload is already running.
		if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT) {
			if (mImageThumbAdapter.getCount() > 0) {
				requestToGetGalleryImageList("BReload");
			} else if (!isAlbumSelected) {
				requestToGetGalleryImageList("Load");
			}
		} else {
			GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag here lets the next resume with an empty grid start a cached Load.
		isAlbumSelected = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// Empties the thumbnail loader's cache when the fragment is destroyed.
		mImageThumbAdapter.clearImageGalleryCache();
	}

	/**
	 * Created in fragment callbacks on the main thread, so the no-argument Handler delivers the
	 * HttpConnection messages on that thread and can touch views directly.
	 */
	private class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String serverResponse;
			// A reply that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (message.what) {
			case HttpConnection.DID_START: // request started
				// With a cached file the full-screen loading overlay stays hidden.
				if (!isCacheGallaryJsonFileExits) {
					showLoadingView(true);
				}
				break;
			case HttpConnection.DID_SUCCEED: // request succeeded
				serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Gallery: ---\n" + serverResponse
						+ "\n---End---");

				GalleryInfo galleryInfo = getJSONResponseParseHandler()
						.parseGalleryImagesResponse(serverResponse);

				if (galleryInfo != null) {
					// If the server version matches the cached one, the reply goes through the
					// normal append check. If it differs, the counters are reset and the loader
					// cache and list are cleared before the reply is applied. That reply then
					// becomes page 1 and overwrites the cache file.
					if (isCacheGallaryJsonFileExits) {
						ALCUtils.debugLog(LOGID,
								"---File already exits in Cache---");
						if (getJSONResponseParseHandler()
								.isServerAndCacheVersionSame(serverResponse,
										cacheResponse)) {
							ALCUtils.debugLog(LOGID,
									"---Both version's are same---");
							updateGallaryImages(serverResponse, galleryInfo);
						} else {
							ALCUtils.debugLog(LOGID,
									"---Both version's are not same---");
							previousPage = 0;
							currentPage = 1;
							mImageThumbAdapter.clearImageGalleryCache();
							mImageList.clear();
							updateGallaryImages(serverResponse, galleryInfo);
						}
					} else {
						ALCUtils.debugLog(LOGID,
								"---File not exits in cache---");
						updateGallaryImages(serverResponse, galleryInfo);
					}
				} else {
					ALCUtils.debugLog(LOGID,
							"Parsing Exception: Invalid JSON response");
					showLoadingView(false);
					offerFailedPageAgain();
					// Without any gallery held (a cold start) there is no page count, so no footer.
					if (mGalleryInfo != null && currentPage < mGalleryInfo.getTotalPageCount()) {
						showMoreThumbnailsFooterViews();
					} else {
						hideFooterViews();
					}
				}
				break;
			case HttpConnection.DID_ERROR: // request failed
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), AlertUtils.SERVER_ERROR);
				// A failed request rewinds currentPage so the same page can be asked for again.
				offerFailedPageAgain();
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY: // no connection
				showLoadingView(false);
				AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
				offerFailedPageAgain();
				break;
			}
		}
	}

	public class ImageThumbAdapter extends BaseAdapter {

		/**
		 * The adapter shares the fragment's list. mItemHeight stays 0 and the cell params stay
		 * MATCH_PARENT until the layout listener calls setItemHeight.
		 */
		private Activity context;
		private ArrayList<Gallery> mImageList;
		private GalleryImageLoader mGalleryImageLoader;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public ImageThumbAdapter(Activity c, ArrayList<Gallery> imageList) {
			context = c;
			mImageList = imageList;
			mGalleryImageLoader = new GalleryImageLoader(context);
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return mImageList != null ? mImageList.size() : 0;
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
		 * Adds to the shared list without notifying the grid; callers must call
		 * notifyDataSetChanged afterwards.
		 */
		public void addImage(Gallery image) {
			mImageList.add(image);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mThumbImage;

			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				mThumbImage = new ImageView(context);
				mThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mThumbImage.setLayoutParams(mImageViewLayoutParams);

			} else { // Otherwise re-use the converted view
				mThumbImage = (ImageView) convertView;
			}
			// A recycled or new ImageView can hold params from an earlier height, so it gets the
			// current params whenever its height differs.
			if (mThumbImage.getLayoutParams().height != mItemHeight) {
				mThumbImage.setLayoutParams(mImageViewLayoutParams);
			}
			// The view tag and the cache name are one string: "thumb_" followed by the file name
			// FileCache builds from the thumbnail URL. The same string is passed to DisplayImage.
			final String mGridThumbImageName = String.format("thumb_%s",
					FileCache.createFileName(mImageList.get(position)
							.getThumbnailImageUrl()));
			mThumbImage.setTag(mGridThumbImageName);
			mGalleryImageLoader.setDefaultImageStub(ALCUtils.getResourceId(
					"drawable", "ic_thumbnail"));
			mGalleryImageLoader.DisplayImage(mImageList.get(position)
					.getThumbnailImageUrl(), mThumbImage, mGridThumbImageName,
					new SimpleImageLoadingListener());
			return mThumbImage;
		}

		/**
		 * An unchanged height returns early. Otherwise new layout params are built and every
		 * visible cell is redrawn at the new height.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;

			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);

			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		public void clearImageGalleryCache() {
			mGalleryImageLoader.clearCache();
		}
	}

	/**
	 * Called by the tab activity when the theme changes; it reapplies the current colours.
	 */
	@Override
	public void onThemeUpdateListener() {
		setupThemeToViews();
	}

	/**
	 * Unregisters the theme listener set in onActivityCreated, so the activity stops calling into
	 * a fragment whose views are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((BelviNorTabActivity) getActivity()).setThemeUpdateListener(null);
	}
}
