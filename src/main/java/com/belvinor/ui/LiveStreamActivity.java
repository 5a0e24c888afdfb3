/*
 * Fragment screen that plays a restaurant's radio stream through a background service and shows
 * track metadata, artwork, a Wi-Fi-only toggle and a volume slider. Each onResume fetches the
 * stream description: cached JSON can be shown first, then the server reply's version is compared
 * with the cache and, when it differs, stored and applied, restarting playback if it is running.
 * Stream info and the last track are kept in the GlobalVariables singleton, which the playlist
 * task, metadata polling and saved-state code all read and write. The state field drives play(),
 * which toggles start and stop, and setState, which posts the state to UIHandler to update the
 * button, spinner and error text. Service callbacks return through notifyPlayerState,
 * notifyMediaPlayer and updateMetadata.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.GlobalVariables;
import com.belvinor.audio.LiveStreamService;
import com.belvinor.audio.LiveStreamServiceBinder;
import com.belvinor.audio.M3UParser;
import com.belvinor.audio.PLSParser;
import com.belvinor.audio.StreamMetadata;
import com.belvinor.audio.VolumeSliderControl;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.RadioStream;
import com.belvinor.parse.TrackInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Listens to the service so playback state and MediaPlayer changes arrive here, and to
 * StreamMetadata so polled track info updates the views.
 */
@SuppressLint("HandlerLeak")
public class LiveStreamActivity extends Fragment implements
		LiveStreamService.LiveStreamServiceListener,
		StreamMetadata.StreamMetadataListener {

	
	/**
	 * Codes returned by getStreamType: a URL containing .pls gives 1, one containing .m3u gives 2,
	 * and anything else gives 3.
	 */
	public static final int STREAM_TYPE_NORMAL = 3;
	public static final int STREAM_TYPE_PLS = 1;
	public static final int STREAM_TYPE_M3U = 2;
	public static final String LAUNCH_TO_STREAM = "com.belvinor.LaunchToStream";

	private static final String LOGID = "LiveStreamActivity";
	/**
	 * Passed to startAndBind on every start; only notifyPrerollComplete changes it, setting it to
	 * false.
	 */
	private boolean prerollRequired = false;
	private Context mContext;
	private ImageButton playButton;
	private ProgressBar progressBar;
	private TextView songTitle, artistTitle, errorText;
	private ImageView albumArtwork;
	private ToggleButton wifiToggle;
	private VolumeSliderControl volumeControl;

	/**
	 * Cache file path, resolved from the context in onCreateView; read and written by the radio
	 * request and its response handler.
	 */
	private String CACHE_RADIO_JSON;
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJSONResponseParseHandler;
	/**
	 * Raw cached JSON and whether it was found, set on each request and read later by
	 * RadioStreamRequestHandler to compare versions.
	 */
	private String cacheResponse = null;
	private boolean isCacheRadioJsonFileExits = false;

	// 0 = stopped, 1 = buffering, 2 = playing, 3 = error
	private int state;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "activity_live_stream"),
				container, false);
		
		// Set before setupViews so a saved instance state can override it.
		state = LS_STOPPED;
		mContext = getActivity();
		CACHE_RADIO_JSON = FileCache.RADIO_JSON(mContext);
		setupViews(view, savedInstanceState);
		return view;
	}

	private void setupViews(View view, Bundle savedInstanceState) 
	{
		playButton = view.findViewById(ALCUtils.getResourceId("id", "playButton"));
		playButton.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) {
				// Only a start is gated on the connection; buffering (1) or playing (2) always stops.
				if (state == LS_PLAYING || state == LS_PROCESSING || shouldStartStreaming()) {
					play();
				}
			}
		});

		progressBar = view.findViewById(ALCUtils.getResourceId("id", "progressBar"));
		errorText = view.findViewById(ALCUtils.getResourceId("id", "errorText"));

		songTitle = view.findViewById(ALCUtils.getResourceId("id", "song_title"));
		artistTitle = view.findViewById(ALCUtils.getResourceId("id", "artist_title"));

		albumArtwork = view.findViewById(ALCUtils.getResourceId("id", "album_artwork"));
		wifiToggle = view.findViewById(ALCUtils.getResourceId("id", "btn_toggle"));
		

		// Wi-Fi-only mode defaults to on when no preference has been stored.
		wifiToggle.setChecked(ALCUtils.getSharedPreference().getBoolean("wifi_toggle_state", true));
		wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(!isChecked)
				{
					AlertUtils.showToast(getActivity(), AlertUtils.CELLULAR_NETWORK_CHARGES);
				}
				
				// Turning Wi-Fi-only on while playing over cellular fails shouldStartStreaming,
				// and play() then stops the stream. Because play() always stops from LS_PLAYING,
				// this branch can only stop playback, never start it.
				if (state == LS_PLAYING) {
					if (!shouldStartStreaming()) {
						play();
					}
				}
				
				ALCUtils.setBooleanPreference("wifi_toggle_state", isChecked);
			}
		});

		volumeControl = view.findViewById(ALCUtils.getResourceId("id", "volumeControl"));	
		
		// Restores the state code and puts the saved stream and track back into GlobalVariables,
		// using the same keys that onSaveInstanceState writes. onStart may still override the
		// state.
		if (savedInstanceState != null) 
		{
			ALCUtils.debugLog(LOGID, "onRestoreInstanceState()");
			state = savedInstanceState.getInt("state");
			GlobalVariables.getInstance().setRadioStream(savedInstanceState.getParcelable("liveStreme"));
			GlobalVariables.getInstance().setTrackInfo(savedInstanceState.getParcelable("trackInfo"));
		}

	}

	/**
	 * Returns true only when there is a connection and, in Wi-Fi-only mode, Wi-Fi is active.
	 * Example: a cellular connection with the toggle on shows NO_WIFI and returns false; the same
	 * connection with the toggle off returns true.
	 */
	private boolean shouldStartStreaming() {
		if (!ALCUtils.checkConnection(mContext)) {
			AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
			return false;
		} else {
			if (wifiToggle.isChecked()) {
				if (!ALCUtils.wifi(mContext)) {
					AlertUtils.showToast(getActivity(), AlertUtils.NO_WIFI);
				}
				if (!ALCUtils.wifi(mContext))
					return false;
			} else {
				if (!ALCUtils.checkConnection(mContext)) {
					return false;
				}
			}
		}
		return true;
	}

	public void onSaveInstanceState(Bundle outState) 
	{
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// Keys here must match the ones read back in setupViews.
		outState.putInt("state", state);
		outState.putParcelable("liveStreme", GlobalVariables.getInstance().getRadioStream());
		outState.putParcelable("trackInfo", GlobalVariables.getInstance().getTrackInfo());
		super.onSaveInstanceState(outState);
	}

	public void onStart() 
	{
		super.onStart();
		volumeControl.start(getActivity());
		// If the service is still running, this new instance rebinds so it receives the callbacks,
		// and it assumes playback. The state is assigned directly, so no UI message is posted
		// here; the views change on the next setState.
		if (LiveStreamServiceBinder.isServiceRunning(getActivity())) 
		{
			LiveStreamServiceBinder.getInstance().bind(getActivity(), this);
			state = LS_PLAYING;
			// Polling stopped in onStop starts again with the playback.
			startMetadataRequest();
		} 
		else {
			setState(LS_STOPPED);
		}
	}

	private void play() 
	{
		System.out.println("play() "+state);
		// Works as a toggle. Stopped or error starts the service and metadata polling; buffering
		// or playing stops both and shows stopped. Any other state code matches no case and does
		// nothing.
		switch (state) {

			case LS_STOPPED:
			case LS_ERROR:
		
				LiveStreamServiceBinder.getInstance().startAndBind(getActivity(), this, prerollRequired);
				startMetadataRequest();
			
			break;
			case LS_PROCESSING:
			case LS_PLAYING:
				
				LiveStreamServiceBinder.getInstance().unbindAndStop(getActivity());
				stopMetadataRequest();
				setState(LS_STOPPED);
			break;
		}
	}

	/**
	 * Posts the display state to UIHandler rather than touching views, so callers such as service
	 * callbacks do not update the widgets themselves.
	 */
	private void setState(int state) 
	{
		System.out.println("setState() "+state);
		
		// A completed stream (4) is shown as stopped
		this.state = state == LS_FORCED_STOP ? LS_STOPPED : state;
		UIHandler.sendEmptyMessage(this.state);

		// Tests the parameter, not the mapped field, so a forced stop still tears down the
		// service, polling and volume player even though it is displayed as stopped.
		if (state == LS_FORCED_STOP || state == LS_ERROR)
		{
			LiveStreamServiceBinder.getInstance().unbindAndStop(getActivity());
			stopMetadataRequest();
			volumeControl.clearMediaPlayer();
		}
	}

	/**
	 * Bound to the thread that constructs the fragment; only the four display codes change the
	 * views.
	 */
	private final Handler UIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LS_PROCESSING:
					
					progressBar.setVisibility(View.VISIBLE);
					playButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_stop"));
					errorText.setVisibility(View.INVISIBLE);
					break;
				case LS_PLAYING:
					
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_stop"));
					errorText.setVisibility(View.INVISIBLE);
					break;

				// The error wording depends on whether any stream info is known: the stream error
				// if it is, the no-feed text if not.
				case LS_ERROR:
				
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_play"));
					
					if(GlobalVariables.getInstance().getRadioStream()!= null)
					{
						errorText.setText(getResources().getString(ALCUtils.getResourceId("string", "live_stream_error")));
					}
					else
					{
						errorText.setText(getResources().getString(ALCUtils.getResourceId("string", "no_radio_feed")));
					}
					errorText.setVisibility(View.VISIBLE);
					break;
				case LS_STOPPED:
					
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_play"));
					errorText.setVisibility(View.INVISIBLE);
					break;
			}
		}
	};

	/**
	 * The type is compared case-insensitively. Load shows the cached stream at once if one exists.
	 * Reload keeps the flag as found but redraws nothing from the cache. BReload clears the flag,
	 * so the server reply is treated as uncached and applied. Every type then queries the server.
	 */
	private void requestToGetRadioStreamInfoForRestaurantID(String type)
	{
		ALCUtils.debugLog(LOGID, "requestToGetRadioStreamInfoForRestaurantID() : "+type);
		mJSONResponseParseHandler = new JSONResponseParseHandler(mContext);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(CACHE_RADIO_JSON);
		if(cacheResponse != null)
		{
			isCacheRadioJsonFileExits = true;
		}
		else
		{
			isCacheRadioJsonFileExits = false;
		}

		if (type.equalsIgnoreCase("Load")) 
		{
			if (isCacheRadioJsonFileExits) 
			{
				ALCUtils.debugLog(LOGID, "--- Cache Load ---");
				updateRadioStreamInfo(mJSONResponseParseHandler.parseLiveStreamResponse(cacheResponse), false);
			}
		}
		else if (type.equalsIgnoreCase("BReload")) 
		{
			isCacheRadioJsonFileExits = false;
		}

		mHttpConnection = new HttpConnection(new RadioStreamRequestHandler(), mContext);
		// Request URL is the API base, then "v2/radio.php?rid=", then the restaurant id from
		// GlobalVariables.
		mHttpConnection.get(String.format("%sv2/radio.php?rid=%s", ALCSettings.getApiURL(),
		        GlobalVariables.getInstance().getRestaurantId()));
	}

	/**
	 * Publishes the stream globally and shows its default title, artist and artwork. A stream with
	 * no direct URL gets one from its playlist on a background task.
	 */
	private void updateRadioStreamInfo(RadioStream radioStream, boolean isVersionChange)
	{
		ALCUtils.debugLog(LOGID, "updateRadioStreamInfo()");
		if (radioStream != null) 
		{
			GlobalVariables.getInstance().setRadioStream(radioStream);
		
			setDefaultMetadata(radioStream);
			if(radioStream.getStreamUrl() == null)
			{
				ALCUtils.debugLog(LOGID, "It's playlist URL");
				new DownloadPlaylistTask().execute(radioStream.getPlaylistUrl());
			}
		
			// On a version change during playback, the first play() stops and sets LS_STOPPED. The
			// play() posted 5000 ms later then sees stopped and starts again with the new stream.
			if (isVersionChange) 
			{
			
				ALCUtils.debugLog(LOGID, "On CMS Radio data is changed.");
				if (state == LS_PLAYING || state == LS_PROCESSING) 
				{
					ALCUtils.debugLog(LOGID, "Stopping current streaming.");
					play();
				
					UIHandler.postDelayed(new Runnable() {
						public void run() {
							ALCUtils.debugLog(LOGID, "Starting streaming with new info.");
							play();
						}
					}, 5000);
				}
				
			}
			// Clears any earlier error message once valid stream info is applied.
			errorText.setText("");
		}
	}

	private void setDefaultMetadata(RadioStream radioStream) 
	{
	
		ImageLoader mImageLoader = new ImageLoader(mContext);
		// The image name joins a fixed prefix and the stream's image date; it becomes the view's
		// tag and the name handed to the loader.
		String imgName = "artwork_" + radioStream.getImageDate();
		albumArtwork.setTag(imgName);
		progressBar.setVisibility(View.VISIBLE);
		mImageLoader.DisplayImage(radioStream.getImageUrl(), getActivity(), albumArtwork, imgName, new SimpleImageLoadingListener() 
		{
			
			public void onLoadingComplete(Bitmap loadedImage) 
			{
				progressBar.setVisibility(View.INVISIBLE);
				// An image smaller than the view on both sides is shown at natural size; otherwise
				// it is scaled down to fit. Example: 200x200 in a 300x300 view is centered
				// unscaled, while 400x200 is scaled.
				if (loadedImage.getWidth() < albumArtwork.getWidth() && loadedImage.getHeight() < albumArtwork.getHeight()) 
				{
					albumArtwork.setScaleType(ImageView.ScaleType.CENTER);
				} 
				else 
				{
					albumArtwork.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
		});

		artistTitle.setText(radioStream.getArtistName());
		songTitle.setText(radioStream.getSongName());
	}

	/**
	 * Runs on the thread that created it and relies on cacheResponse and the cache flag set by the
	 * same request.
	 */
	private class RadioStreamRequestHandler extends Handler 
	{

		public void handleMessage(Message message) 
		{
		
			switch (message.what) {
				case HttpConnection.DID_SUCCEED:
					String serverResponse = (String) message.obj;
					ALCUtils.debugLog(LOGID, "---SUCCESS Radio Stream: Response Start---\n"+ serverResponse+ "\n---Response End---");
					RadioStream serverLiveStream = mJSONResponseParseHandler.parseLiveStreamResponse(serverResponse);
					if (serverLiveStream != null) 
					{
					
						// With a cache, only a differing version is saved and applied with
						// isVersionChange true, which may restart playback; an equal version keeps
						// what is already shown. Without a cache, the reply is saved and shown
						// with no restart.
						if (isCacheRadioJsonFileExits) 
						{
							ALCUtils.debugLog(LOGID, "Radio Json exits in cache");
							RadioStream cacheLiveStream = mJSONResponseParseHandler.parseLiveStreamResponse(cacheResponse);
							if (!(cacheLiveStream.getVersion().equalsIgnoreCase(serverLiveStream.getVersion()))) 
							{
								ALCUtils.debugLog(LOGID, "Both version's are differrent");
								FileLoader.cacheJSONResponseAsFile(serverResponse, CACHE_RADIO_JSON);
								updateRadioStreamInfo(serverLiveStream, true);
						
							} 
							else 
							{
							
								ALCUtils.debugLog(LOGID, "Both version's are same");
							}
					
						} 
						else 
						{
							ALCUtils.debugLog(LOGID, "Radio Json doesn't exits in cache");
							FileLoader.cacheJSONResponseAsFile(serverResponse, CACHE_RADIO_JSON);
							updateRadioStreamInfo(serverLiveStream, false);
						}
					}
					else
					{
						ALCUtils.debugLog(LOGID, "Error while parsing Radio response");
					}
					break;

				// Any other message code is ignored.
				case HttpConnection.NO_NETWORK_CONNECTIVITY:
					AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
					break;
			}
		}
	}

	/**
	 * Downloads and parses the playlist on a worker thread and writes the first stream URL into
	 * the shared RadioStream. Any failure sets the shared stream to null, so a later error shows
	 * the no-feed text.
	 */
	private class DownloadPlaylistTask extends AsyncTask<String, Void, InputStream> 
	{
		String streamUrl = "";

		protected InputStream doInBackground(String... urls) 
		{
			InputStream inputStream = null;
			streamUrl = urls[0];
			
			try 
			{
			
				ALCUtils.debugLog(LOGID, "Dowloading playlist...");
				inputStream = ALCUtils.downloadUrl(streamUrl);
			
				parsePlaylist(streamUrl, inputStream);

			}
			catch (IOException e) 
			{
				ALCUtils.debugLog(LOGID, "Exception while downloading Playlist");
			
				GlobalVariables.getInstance().setRadioStream(null);
			} 
			catch (Exception e) 
			{
				ALCUtils.debugLog(LOGID, "Exception while downloading Playlist");
			
				GlobalVariables.getInstance().setRadioStream(null);
			} 
			finally 
			{
			
				// The stream is closed here whether or not parsing succeeded.
				if (inputStream != null) 
				{
					try 
					{
						inputStream.close();
					} 
					catch (IOException ignore) 
					{
					}
				}
			}

			return inputStream;
		}

		protected void onPostExecute(InputStream inputStream) 
		{
		}
	}

	/**
	 * Chooses the parser from the URL text, checking .pls first, so a URL containing both is
	 * parsed as PLS. For any other URL the list stays null and the stream URL is unchanged;
	 * otherwise the first parsed entry becomes the stream URL.
	 */
	private void parsePlaylist(String streamUrl, InputStream inputStream) 
	{
		ALCUtils.debugLog(LOGID, "parsePlaylist()");
		List<String> parsedStationUrls = null;
		if (inputStream != null) 
		{
			if (streamUrl.toLowerCase().contains(".pls")) 
			{
				parsedStationUrls = new PLSParser(inputStream).getUrls();
			} 
			else if (streamUrl.toLowerCase().contains(".m3u")) 
			{
				parsedStationUrls = new M3UParser(inputStream).getUrls();
			}
		}

		if (parsedStationUrls != null) 
		{
			GlobalVariables.getInstance().getRadioStream().setStreamUrl(parsedStationUrls.get(0));
		}
	}

	/**
	 * Uses the same precedence as parsePlaylist and ignores case. Example: "radio.PLS" gives 1,
	 * "list.m3u8" gives 2 because it contains .m3u, and "live.mp3" gives 3.
	 */
	public static int getStreamType(String streamUrl) 
	{
		return (streamUrl.toLowerCase().contains(".pls")) ? STREAM_TYPE_PLS : (streamUrl.toLowerCase().contains(".m3u")) ? STREAM_TYPE_M3U : STREAM_TYPE_NORMAL;
	}

	/**
	 * Once cleared, later starts pass false to the service.
	 */
	public void notifyPrerollComplete() 
	{
		prerollRequired = false;
	}

	/**
	 * The service's state callback goes through setState, so forced stops and errors reported by
	 * the service also tear down playback.
	 */
	public void notifyPlayerState(int state) {
		setState(state);
		
	}

	
	/**
	 * When status is true the new player is handed to the volume slider; when false that player is
	 * detached. Nothing happens before the views exist.
	 */
	public void notifyMediaPlayer(MediaPlayer mediaPlayer, boolean status)
	{
		if (volumeControl != null) 
		{
		
			if (status) 
			{
				volumeControl.setMediaPlayer(mediaPlayer);
			} 
			else 
			{
				volumeControl.clearMediaPlayer(mediaPlayer);
			}

		}
	}

	/**
	 * Non-null track info is stored globally, shown, and pushed to the service notification.
	 * Artwork downloads only for a non-empty URL, so an empty URL keeps the current image. Null
	 * info reverts to the stream's default metadata.
	 */
	public void updateMetadata(TrackInfo trackInfo) 
	{
	
		ALCUtils.debugLog(LOGID, "updateMetadata()");
		
		String imageUrl;
		if (trackInfo != null) 
		{
			GlobalVariables.getInstance().setTrackInfo(trackInfo);
			artistTitle.setText(trackInfo.getArtistName());
			songTitle.setText(trackInfo.getSongName());
		
			imageUrl = trackInfo.getAlbumArtUrl();
			if (imageUrl.length() > 0) 
			{
			
				new DownloadImageTask(albumArtwork).execute(imageUrl);
			} 
			
			LiveStreamServiceBinder.getInstance().updateNotificationInfo(trackInfo.getSongName());
		} 
		else 
		{
		
			setDefaultMetadata(GlobalVariables.getInstance().getRadioStream());
		}
	}

	/**
	 * Fetches the album-art bitmap off the main thread. Any exception leaves the result null, and
	 * onPostExecute then falls back to the station's artwork.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
	{
		ImageView bmImage;
		public DownloadImageTask(ImageView bmImage) 
		{
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) 
		{
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) 
		{
			if (result != null) 
			{
				bmImage.setImageBitmap(result);
				// Uses the same fit rule as setDefaultMetadata: natural size when smaller on both
				// sides, otherwise scaled down to fit.
				if (result.getWidth() < bmImage.getWidth() && result.getHeight() < bmImage.getHeight()) 
				{
					bmImage.setScaleType(ImageView.ScaleType.CENTER);
				} 
				else 
				{
					bmImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				
			} 
			else
			{
				// Fall back to the station's default artwork
				RadioStream lStream = GlobalVariables.getInstance().getRadioStream();

				// With no stream known, the current image is left as it is.
				if (lStream != null)
				{
					ImageLoader mImageLoader = new ImageLoader(mContext);
					String imgName = "artwork_" + lStream.getImageDate();
					albumArtwork.setTag(imgName);
					progressBar.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(lStream.getImageUrl(), getActivity(), albumArtwork, imgName, new SimpleImageLoadingListener()
					{
					
						public void onLoadingComplete(Bitmap loadedImage)
						{
							progressBar.setVisibility(View.INVISIBLE);
							if (loadedImage.getWidth() < albumArtwork.getWidth() && loadedImage.getHeight() < albumArtwork.getHeight()) 
							{
								albumArtwork.setScaleType(ImageView.ScaleType.CENTER);
							} 
							else
							{
								albumArtwork.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}
						}
					});
				}			
			}		
		}
	}

	/**
	 * Makes this fragment the shared StreamMetadata listener and starts polling only when the
	 * global stream has a non-empty URL. With no stream or a malformed URL, the exception is
	 * caught and polling stays off.
	 */
	private void startMetadataRequest()
	{
		StreamMetadata mStreamMetadata = StreamMetadata.getInstance();
		mStreamMetadata.setStreamMetadataListener(this);
		try 
		{
			String streamURL = GlobalVariables.getInstance().getRadioStream().getStreamUrl();
			if (streamURL != null && streamURL.length() > 0)
			{
				mStreamMetadata.setStreamUrl(new URL(streamURL));
				mStreamMetadata.startMetadataPolling();
			}

		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception ex) 
		{
			
		}
	}
	
	/**
	 * Stops polling and detaches the listener so the singleton stops calling back into this
	 * fragment.
	 */
	private void stopMetadataRequest()
	{
		StreamMetadata.getInstance().stopMetadataPolling();
		StreamMetadata.getInstance().setStreamMetadataListener(null);
	}
	
	/**
	 * Chooses Reload when a title already shows text and a stream is known, so the cached data is
	 * not redrawn; otherwise Load shows the cache first.
	 */
	public void onResume() 
	{
		super.onResume();
		if ((artistTitle.getText().toString().length() > 0 || songTitle.getText().toString().length() > 0)
				&& GlobalVariables.getInstance().getRadioStream() != null) 
		{
			requestToGetRadioStreamInfoForRestaurantID("Reload");
		} 
		else 
		{
			requestToGetRadioStreamInfoForRestaurantID("Load");
		}
	}

	/**
	 * Stops through the play() toggle only when buffering or playing; stopped and error states are
	 * left unchanged.
	 */
	public void stopAllOnLogOut()
	{
		
		if (state > LS_STOPPED)
		{
			if(state == LS_PLAYING || state == LS_PROCESSING)
			{
				play();
			}
		}
	}
	
	/**
	 * With no stream info yet, BReload makes the server reply count as new, so it is cached and
	 * shown.
	 */
	public void onRadioReload() 
	{
		if (GlobalVariables.getInstance().getRadioStream() != null) 
		{
			requestToGetRadioStreamInfoForRestaurantID("Reload");
		}
		else
		{
			requestToGetRadioStreamInfoForRestaurantID("BReload");
		}
	}
	
	/**
	 * Unbinds without stopping the service, so playback can continue and onStart can rebind.
	 * Metadata polling and the volume slider stop until then.
	 */
	public void onStop() 
	{
		super.onStop();
		volumeControl.stop();
		LiveStreamServiceBinder.getInstance().unbind(this.getActivity());
		stopMetadataRequest();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ALCUtils.debugLog(LOGID,"onPause()");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
