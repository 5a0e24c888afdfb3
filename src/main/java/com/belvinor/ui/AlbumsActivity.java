/*
 * Lets the user pick one album from a grid and hands the choice back to the calling activity. Each
 * onResume fetches the album list over HTTP, and AlbumImageHandler receives the result on the main
 * thread. The handler parses the response and rebuilds AlbumThumbAdapter over the new list. The
 * grid marks the album whose id matches the ALBUM_CHECK_ID extra. A tap puts that album's id and
 * name into the result intent, sets result code 1 and finishes; the activity also finishes itself
 * in onStop.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.AlbumInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppresses the lint warning for AlbumImageHandler, a non-static inner Handler that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class AlbumsActivity extends Activity
{

	private Activity mActivity;

	private final String LOGID = "AlbumActivity";
	private LinearLayout headerLayout;
	private ImageView headerImg;
	/**
	 * Rows are read through the keys "album_id", "albumname", "thumbnail_imgurl" and "photocount".
	 * Each successful response replaces the whole list, and the click listener reads this field,
	 * so it indexes the same list the current adapter shows.
	 */
	private ArrayList<HashMap<String, String>> mAlbumList;
	private GridView mAlbumGridView;
	private AlbumThumbAdapter mAlbumThumbAdapter;
	private RelativeLayout mainLayout;
	private View loadingView;

	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	private ImageLoader mImageLoader;
	public static final String ALBUM_CHECK_ID = "album_check_id";
	/**
	 * Id of the album to mark with a check; it is "-1" when the caller passes an empty extra, so
	 * an album whose id is "-1" gets the mark in that case.
	 */
	private String albumCheckID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		setContentView(ALCUtils.getResourceId("layout", "activity_album"));
		getWindow().setBackgroundDrawable(null);
		mActivity = this;

		mImageLoader = new ImageLoader(mActivity);
		setupViews();
	}

	/**
	 * Initializing all the views and variables
	 */
	private void setupViews()
	{
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		headerLayout=(LinearLayout) findViewById(ALCUtils.getResourceId("id","top_header"));
		headerImg = (ImageView) findViewById(ALCUtils.getResourceId("id", "header_img"));
		headerImg.setVisibility(View.VISIBLE);
		loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));


		// Reuses a header bitmap already held in GlobalVariables; otherwise the view is tagged
		// with the image name and then loaded from the header URL, as the adapter does for
		// thumbnails.
		if (GlobalVariables.getInstance().getHeaderBitmap() != null)
		{
			headerImg.setImageBitmap(GlobalVariables.getInstance().getHeaderBitmap());
		}
		else
		{
			headerImg.setTag(GlobalVariables.getInstance().getHeaderImageName());
			mImageLoader.DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(), this, headerImg, GlobalVariables.getInstance().getHeaderImageName(),
			        new SimpleImageLoadingListener());
		}
		
		albumCheckID = getIntent().getStringExtra(ALBUM_CHECK_ID);
		// An empty extra becomes "-1" here, and onItemClick turns "-1" back into "" before
		// returning it, so the caller gets back the same empty value it sent.
		if(albumCheckID.equalsIgnoreCase(""))
		{
			albumCheckID="-1";
		}
		
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		
		mAlbumGridView = (GridView) findViewById(ALCUtils.getResourceId("id", "gridview"));
		// Starts with an empty list so the grid has an adapter before the first response;
		// updateAlbumAdapter later swaps in the parsed list.
		mAlbumList = new ArrayList<HashMap<String, String>>();
		//Setting Album Info To Adapter
		setAlbumInfoToAdapter();
		mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				String albumID=mAlbumList.get(position).get("album_id");
				String albumName=mAlbumList.get(position).get("albumname");
				GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), albumName,"Selected");
				// Example: tapping an album with id "-1" returns ALBUM_ID "" while ALBUM_NAME
				// still carries its name.
				if(albumID.equalsIgnoreCase("-1"))
				{
					albumID="";
				}
				Intent mImageViewIntent=new Intent(AlbumsActivity.this, ImageGalleryFragment.class);
				mImageViewIntent.putExtra("ALBUM_ID", albumID);
				mImageViewIntent.putExtra("ALBUM_NAME", albumName);
				// The intent is handed to setResult, not started, so the caller receives code 1
				// with ALBUM_ID and ALBUM_NAME after finish().
				setResult(1, mImageViewIntent);
				finish();
			}
		});

	}

	/*
	 * Setting Album Adapter
	 */
	private void setAlbumInfoToAdapter()
	{
		// Builds a new adapter over the current mAlbumList rather than notifying the old one,
		// because the old adapter still holds the previous list object.
		showLoadingView(false);
		mAlbumThumbAdapter = new AlbumThumbAdapter(mActivity, mAlbumList);
		mAlbumGridView.setAdapter(mAlbumThumbAdapter);
	}

	/**
	 * Requesting to Get the AlbumINfo From Server
	 */
	private void requestToGetAlbumImageList()
	{
		ALCUtils.debugLog(LOGID, "requestToGetAlbumImageList()");
		// Each call creates a new connection with a fresh AlbumImageHandler. That Handler is built
		// on the main thread in onResume, so its messages are delivered there and may update
		// views.
		mHttpConnection = new HttpConnection(new AlbumImageHandler(), getApplicationContext());
		mHttpConnection.get(String.format("%sv2/albums.php?rid=%s", ALCSettings.getApiURL(),
		        GlobalVariables.getInstance().getRestaurantId()));
	}

	/**
	 * @return {@link JSONResponseParseHandler} instance
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler()
	{
		// Created on the first parse and reused for later responses.
		if (mJsonResponseParseHandler == null)
		{
			mJsonResponseParseHandler = new JSONResponseParseHandler(mActivity);

		}
		return mJsonResponseParseHandler;
	}

	/**
	 * Updates the AlbumInfo To Adapter
	 * @param mServerResponse
	 */
	private void updateAlbumAdapter(String mServerResponse)
	{
		showLoadingView(false);
		// The parsed list must replace mAlbumList before setAlbumInfoToAdapter reads it; swapping
		// these two steps would bind the adapter to the old list.
		AlbumInfo mAlbumInfo = getJSONResponseParseHandler().parseAlbumInfoResponse(mServerResponse);
		mAlbumList = mAlbumInfo.getAlbumList();
		//Notifiying the Adapter
		setAlbumInfoToAdapter();

	}

	/**
	 * Showing or hiding the loading view
	 */
	private void showLoadingView(boolean value)
	{
		if (value)
			loadingView.setVisibility(View.VISIBLE);
		else
			loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Runs on every resume, including the first one after onCreate.
		requestToGetAlbumImageList();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
		// Finishing here means the activity does not remain once it leaves the screen; the adapter
		// reference is dropped right after.
		finish();
		mAlbumThumbAdapter = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
	}

	/*
	 * Handler Class 
	 */
	private class AlbumImageHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{

			// DID_START shows the loading view. The error and no-connectivity cases hide it and
			// show a toast, while DID_SUCCEED hides it inside updateAlbumAdapter. Other codes are
			// ignored.
			switch (message.what)
			{
			case HttpConnection.DID_START:
				showLoadingView(true);
				break;

			case HttpConnection.DID_ERROR:
				showLoadingView(false);
				AlertUtils.showToast(mActivity, AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Album---\n" + serverResponse + "\n---End---");
				updateAlbumAdapter(serverResponse);
				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				AlertUtils.showToast(mActivity, AlertUtils.NO_NETWORK);
				break;

			}
		}

	}


	/*
	 * Album Adapter 
	 */
	public class AlbumThumbAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private Activity context;
		private ArrayList<HashMap<String, String>> mAlbumList;
		private ImageLoader mImageLoader;

		public AlbumThumbAdapter(Activity con, ArrayList<HashMap<String, String>> albumInfoList)
		{
			context = con;
			mAlbumList = albumInfoList;
			mImageLoader = new ImageLoader(context);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return mAlbumList.size();
		}

		public Object getItem(int position)
		{
			return mAlbumList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			View vi = convertView;
			// Only new cells are inflated and get a ViewHolder caching their child views; recycled
			// cells reuse the holder stored in the view's tag.
			if (convertView == null)
			{
				vi = inflater.inflate(ALCUtils.getResourceId("layout", "album_grid_item"), null);
				holder = new ViewHolder();
				holder.albumCheck = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "album_check"));
				holder.albumThumb = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "album_thumb"));
				holder.albumName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "album_name"));
				holder.photoCount = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "photo_count"));
				vi.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) vi.getTag();
			}
			HashMap<String, String> album = mAlbumList.get(position);
			//Setting Album Checks
			if(albumCheckID.equalsIgnoreCase(album.get("album_id")))
			{
				holder.albumCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.albumCheck.setVisibility(View.GONE);
			}
			// The tag and cache name are "album_" plus FileCache.createFileName of the URL; the
			// stub drawable is registered before DisplayImage is called.
			if (album.get("thumbnail_imgurl").length() > 0)
			{
				String imageName=String.format("album_%s", FileCache.createFileName(album.get("thumbnail_imgurl")));
				holder.albumThumb.setTag(imageName);
				mImageLoader.setDefaultStub(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
				mImageLoader.DisplayImage(album.get("thumbnail_imgurl"), context, holder.albumThumb, imageName, new SimpleImageLoadingListener());
			}
			else
			{
				// A recycled cell drops the previous album's image (and its pending load) for the stub.
				holder.albumThumb.setTag("");
				holder.albumThumb.setImageResource(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
			}

			holder.albumName.setText(album.get("albumname"));
			// photocount must be an integer string because Integer.valueOf parses it. Only counts
			// above 1 are plural: "1" gives "1 photo", "0" gives "0 photo" and "3" gives "3
			// photos".
			if(Integer.valueOf(album.get("photocount")) > 1)
			{
				holder.photoCount.setText(String.format("%s photos",album.get("photocount")));
			}
			else
			{
				holder.photoCount.setText(String.format("%s photo",album.get("photocount")));
			}

			return vi;
		}

		public class ViewHolder
		{
			public ImageView albumThumb;
			public TextView albumName,photoCount;
			public ImageView albumCheck;
		}
	}
}
