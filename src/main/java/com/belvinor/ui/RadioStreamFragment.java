/*
 * Drives a live radio screen: it fetches stream info for the current restaurant over HTTP, checks
 * it against a cached JSON copy, and shows artwork, artist and song. Play/stop clicks and player
 * service callbacks move one state field between stopped, processing, playing and error. Every
 * change to the play button, spinner and error text goes through UIHandler messages keyed by that
 * state. Stream and track info live in GlobalVariables and are carried across recreation through
 * the saved-instance bundle. A Wi-Fi-only toggle, stored as a preference, gates starting and can
 * stop a running stream, and playlist URLs are downloaded and parsed off the main thread to find
 * the real stream URL.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import com.belvinor.audio.M3UParser;
import com.belvinor.audio.PLSParser;
import com.belvinor.audio.mostek.RadioStreamService;
import com.belvinor.audio.mostek.RadioStreamServiceBinder;
import com.belvinor.audio.mostek.VolumeSliderControl;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.RadioStream;
import com.belvinor.parse.TrackInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.mosteknoloji.radiostreams.core.radio.Radio;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Covers the two inner Handler subclasses below, which as inner classes hold a reference to this
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class RadioStreamFragment extends Fragment implements RadioStreamService.RadioStreamServiceListener, RadioStreamService.StreamMetadataListener {
  private static final String LOGID = RadioStreamFragment.class.getSimpleName();
  public static final int STREAM_TYPE_PLS = 1;
  public static final int STREAM_TYPE_M3U = 2;
  public static final int STREAM_TYPE_NORMAL = 3;
  /**
   * Static, so it is shared by every instance. It is read in the RS_ERROR branch of UIHandler and
   * cleared there only when it equals "RS_OpenError".
   */
  private static String errorType = "";
  /**
   * Last state set through setState, onCreateView, onStart or restore. A forced stop is never
   * stored here, because setState maps it to stopped.
   */
  private int state;
   private ImageButton playButton;
   private ProgressBar progressBar;
   private TextView errorText;
   private ToggleButton wifiToggle;
   private TextView songTitle;
   private TextView artistTitle;
   private ImageView albumArtwork;
   /**
    * Raw cached JSON read on each request, or null when no cache file exists. The request handler
    * parses it again to compare versions with the server reply.
    */
   private String cacheResponse = null;
   private VolumeSliderControl volumeControl;
   private JSONResponseParseHandler mJsonResponseParseHandler;
   private HttpConnection mHttpConnection;
   /**
    * Decides whether the server reply is compared by version or cached and applied
    * unconditionally. A "BReload" request forces it to false.
    */
   private boolean isCacheRadioJsonFileExits = false;

   /**
    * Built with the no-argument constructor, so messages run on the looper of the thread that
    * created the fragment. setState can therefore post from service callbacks.
    */
   private final Handler UIHandler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
       switch (msg.what) {
         case RS_STOPPED:
           progressBar.setVisibility(View.INVISIBLE);
           playButton.setImageResource(ALCUtils.getResourceId("drawable","btn_play"));
           playButton.setEnabled(true);
           errorText.setVisibility(View.INVISIBLE);
           break;
         case RS_PROCESSING:
           progressBar.setVisibility(View.VISIBLE);
           playButton.setImageResource(ALCUtils.getResourceId("drawable","btn_stop"));
           playButton.setEnabled(false);
           errorText.setVisibility(View.INVISIBLE);
           break;
         case RS_PLAYING:
           progressBar.setVisibility(View.INVISIBLE);
           playButton.setImageResource(ALCUtils.getResourceId("drawable","btn_stop"));
           playButton.setEnabled(true);
           errorText.setVisibility(View.INVISIBLE);
           break;
         case RS_ERROR:
           progressBar.setVisibility(View.INVISIBLE);
           playButton.setImageResource(ALCUtils.getResourceId("drawable","btn_play"));
           playButton.setEnabled(true);
           // A loaded stream with no error type shows live_stream_error, and "RS_OpenError" shows
           // fixed text and clears the flag so a later error does not repeat it. Any other case
           // shows no_radio_feed. For example, a loaded stream with error type "X" fails both
           // tests and ends up on no_radio_feed.
           if((GlobalVariables.getInstance().getRadioStream() != null) && (getErrorType().length() == 0))
        	   errorText.setText(getResources().getString(ALCUtils.getResourceId("string","live_stream_error")));
           else if(getErrorType().length() > 0 && getErrorType().equalsIgnoreCase("RS_OpenError")){
        	   errorText.setText("Error while streaming, Unable to open stream.");
        	   setErrorType("");
           }
           else
        	   errorText.setText(getResources().getString(ALCUtils.getResourceId("string","no_radio_feed")));

           errorText.setVisibility(View.VISIBLE);
           break;
       }
     }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View view = inflater.inflate(ALCUtils.getResourceId("layout","fragment_radio_stream"), container,false);
     // Starting value before setupViews. A restored bundle may overwrite it, and onStart
     // overwrites it again depending on whether the service is running.
     state = RS_STOPPED;
     setupViews(view, savedInstanceState);
     return view;
   }

   /**
    * Casts the host to BelviNorTabActivity, so this fragment must live in that activity. It resets
    * the header first and then wires the small right button to reload. It is called from onResume.
    */
   private void setHeaderButtons() {
     ((BelviNorTabActivity) getActivity()).resetHeaderButtons();

     ImageButton mReloadButton = ((BelviNorTabActivity) getActivity()).getHeaderRightSmallButton();
     mReloadButton.setImageResource(ALCUtils.getResourceId("drawable","ic_reload"));
     mReloadButton.setVisibility(View.VISIBLE);
     mReloadButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         onRadioReload();
       }
     });
   }

   private void setupViews(View view, Bundle savedInstanceState) {
     playButton = view.findViewById(ALCUtils.getResourceId("id","playButton"));
     playButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View view) {
         GAUtils.trackEvent(getArguments().getString("tab_name"),"PlayStop");
         // Only a start is gated on the connection; connecting (1) or playing (2) always stops.
         if (state == RS_PLAYING || state == RS_PROCESSING || shouldStartStreaming()) {
           play();
         }
       }
     });

     progressBar = view.findViewById(ALCUtils.getResourceId("id","progressBar"));
     errorText = view.findViewById(ALCUtils.getResourceId("id","errorText"));
     songTitle = view.findViewById(ALCUtils.getResourceId("id","song_title"));
     artistTitle = view.findViewById(ALCUtils.getResourceId("id","artist_title"));
     albumArtwork = view.findViewById(ALCUtils.getResourceId("id","album_artwork"));
    
     wifiToggle = view.findViewById(ALCUtils.getResourceId("id","btn_toggle"));
     // Defaults to true, so on first run streaming is allowed only on Wi-Fi.
     wifiToggle.setChecked(ALCUtils.getSharedPreference().getBoolean("wifi_toggle_state",  true));
     wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       @Override
       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if(!isChecked){
        	 AlertUtils.showToast(getActivity(), AlertUtils.CELLULAR_NETWORK_CHARGES);
         }
         // Stops an active stream when the new setting no longer allows it. For example, turning
         // the toggle on while playing over cellular makes shouldStartStreaming return false (and
         // toast NO_WIFI), so play() takes its stop branch.
         if (state == RS_PLAYING && !shouldStartStreaming()) {
           play();
         }
         GAUtils.trackEvent(getArguments().getString("tab_name"),"WiFi Switch " + (isChecked ? "ON" : "OFF"));
         ALCUtils.setBooleanPreference("wifi_toggle_state", isChecked);
       }
     });
     volumeControl = view.findViewById(ALCUtils.getResourceId("id","volumeControl"));
     // Restores the fields written by onSaveInstanceState. The bundle keys, including
     // "liveStreme", must match there exactly.
     if (savedInstanceState != null) {
       ALCUtils.debugLog(LOGID, "onRestoreInstanceState()");
       state = savedInstanceState.getInt("state");
       GlobalVariables.getInstance().setRadioStream(savedInstanceState.getParcelable("liveStreme"));
       GlobalVariables.getInstance().setTrackInfo(savedInstanceState.getParcelable("trackInfo"));

     }
   }

   /**
    * Returns true only when connected and either the toggle is off, or the toggle is on and Wi-Fi
    * is active. Each refusal shows a toast: NO_NETWORK when there is no connection, NO_WIFI when
    * Wi-Fi is required but absent.
    */
   private boolean shouldStartStreaming() {
     if (!ALCUtils.checkConnection(getActivity())) {
    	 AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
       return false;
     }
     else if (wifiToggle.isChecked()) {
       if (!ALCUtils.wifi(getActivity())) {
    	   AlertUtils.showToast(getActivity(), AlertUtils.NO_WIFI);
       }
       return ALCUtils.wifi(getActivity());
     }
     else {
       return ALCUtils.checkConnection(getActivity());
     }

   }

   /**
    * Stores the state and the global stream and track info so setupViews can put them back after
    * recreation.
    */
   public void onSaveInstanceState(Bundle outState) {
     ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
     outState.putInt("state", state);
     outState.putParcelable("liveStreme", GlobalVariables.getInstance().getRadioStream());
     outState.putParcelable("trackInfo", GlobalVariables.getInstance().getTrackInfo());
     super.onSaveInstanceState(outState);
   }

   public void onStart() {
     super.onStart();
     volumeControl.start(getActivity());
     // When the service is already running, it rebinds with this fragment as both listeners and
     // marks the state playing. It assigns the field directly, so unlike the else branch no UI
     // message is posted here.
     if (RadioStreamServiceBinder.isServiceRunning(getActivity())) {
       RadioStreamServiceBinder.getInstance().bind(getActivity(), this, this);
       state = RS_PLAYING;
     }
     else {
       setState(RS_STOPPED);
     }
   }

   /**
    * Acts as a toggle. Stopped or error starts and binds the service, while processing or playing
    * unbinds, stops it and sets stopped. Any other state does nothing.
    */
   private void play() {
     ALCUtils.debugLog(LOGID, "play(): " + state);
     switch (state) {
       case RS_STOPPED:
       case RS_ERROR:
         RadioStreamServiceBinder.getInstance().startAndBind(getActivity(), this, this);
         break;
       case RS_PROCESSING:
       case RS_PLAYING:
         RadioStreamServiceBinder.getInstance().unbindAndStop(getActivity());
         setState(RS_STOPPED);
         break;
     }
   }

   private void setState(int state) {
     ALCUtils.debugLog(LOGID, "setState() " + state);
     // State 4 is shown as stopped
     this.state = state == RS_FORCED_STOP ? RS_STOPPED : state;
     // Posts the mapped value, so UIHandler only ever receives one of its four cases.
     UIHandler.sendEmptyMessage(this.state);
     // Tests the original parameter rather than the mapped field, so a forced stop still unbinds
     // the service and detaches the player from the volume slider.
     if (state == RS_FORCED_STOP || state == RS_ERROR) {
       RadioStreamServiceBinder.getInstance().unbindAndStop(getActivity());
         volumeControl.clearMediaPlayer();
     }
   }

   private JSONResponseParseHandler getJSONResponseParseHandler() {
     // Created lazily on first use and reused for both the cached and the server responses.
     if (mJsonResponseParseHandler == null)
       mJsonResponseParseHandler = new JSONResponseParseHandler(getActivity());
     return mJsonResponseParseHandler;
   }

   /**
    * "Load" shows cached info at once when it exists. "Reload" reads the cache only for the later
    * version compare, and "BReload" ignores the cache so the server reply is always cached and
    * applied. Every type then issues the same GET.
    */
   private void requestToGetRadioStreamInfoForRestaurantID(String requestType) {
     ALCUtils.debugLog(LOGID, "requestToGetRadioStreamInfoForRestaurantID() : " + requestType);
     cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.RADIO_JSON(getActivity()));
     isCacheRadioJsonFileExits = (cacheResponse != null ? true : false);
     if (requestType.equalsIgnoreCase("Load")) {
       if (isCacheRadioJsonFileExits) {
         ALCUtils.debugLog(LOGID, "--- Cache Load ---");
         updateRadioStreamInfo(getJSONResponseParseHandler().parseLiveStreamResponse(cacheResponse), false);
       }
     }
     else if (requestType.equalsIgnoreCase("Reload")) {
     }
     else if (requestType.equalsIgnoreCase("BReload")) {
       isCacheRadioJsonFileExits = false;
     }
     mHttpConnection = new HttpConnection(new RadioStreamRequestHandler(), getActivity());
     // The reply arrives in RadioStreamRequestHandler.
     mHttpConnection.get(String.format("%sv2/radio.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));

   }

   /**
    * Publishes the stream globally and shows its default metadata. Without a direct stream URL it
    * downloads the playlist in the background to fill one in.
    */
   private void updateRadioStreamInfo(RadioStream radioStream, boolean isVersionChange) {
     ALCUtils.debugLog(LOGID, "updateRadioStreamInfo()");
     if (radioStream != null) {
       GlobalVariables.getInstance().setRadioStream(radioStream);
       setDefaultMetadata(radioStream);
       if(radioStream.getStreamUrl() == null)
       {
    	   ALCUtils.debugLog(LOGID,"It's playlist URL");
    	   new DownloadPlaylistTask().execute(radioStream.getPlaylistUrl());
       }

       if (isVersionChange) {
         ALCUtils.debugLog(LOGID, "On CMS Radio data is changed.");
         if (state == RS_PLAYING || state == RS_PROCESSING) {
           ALCUtils.debugLog(LOGID, "Stopping current streaming.");
           // In the playing or processing state this call stops the stream and sets stopped, so
           // the second play() 5000 ms later takes the start branch and picks up the new info.
           play();
           UIHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
               ALCUtils.debugLog(LOGID, "Starting streaming with new info.");
               play();
             }
           }, 5000);
         }
       }
       // Clears the text of an earlier error; its visibility is left as it is.
       errorText.setText("");
     }
   }

   /**
    * Shows the spinner until the artwork finishes loading and tags the view with a name built from
    * the image date. An image smaller than the view in both dimensions is centered without
    * scaling, otherwise it is scaled to fit. For example, 200x200 in a 300x300 view is centered,
    * while 400x200 is fitted inside.
    */
   private void setDefaultMetadata(RadioStream radioStream)
   {
     ImageLoader mImageLoader = new ImageLoader(getActivity());
     String imgName = "artwork_"+radioStream.getImageDate();
     albumArtwork.setTag(imgName);
     progressBar.setVisibility(View.VISIBLE);
     mImageLoader.DisplayImage(radioStream.getImageUrl(),getActivity(),albumArtwork,imgName,new SimpleImageLoadingListener(){
       @Override
       public void onLoadingComplete(Bitmap loadedImage) {
         progressBar.setVisibility(View.INVISIBLE);
         if(loadedImage.getWidth() < albumArtwork.getWidth() && loadedImage.getHeight() < albumArtwork.getHeight()){
           albumArtwork.setScaleType(ImageView.ScaleType.CENTER);
         }else{
           albumArtwork.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         }
       }
     });
     artistTitle.setText(radioStream.getArtistName());
     songTitle.setText(radioStream.getSongName());	
   }
   
   /**
    * Matches substrings case-insensitively, and ".pls" is checked first, so "a.pls.m3u" counts as
    * PLS. Every other URL is normal, so 0 is never returned; mediaUrl must be non-null.
    */
   public static int getStreamType (String mediaUrl) {
     int streamType = 0;
     
     if (mediaUrl.toLowerCase().contains(".pls")) {
       streamType = STREAM_TYPE_PLS;
     } else if (mediaUrl.toLowerCase().contains(".m3u")){
       streamType = STREAM_TYPE_M3U;
     } else {
       streamType = STREAM_TYPE_NORMAL;
     }
     
     return streamType;
   }
   
   /**
    * Runs on the DownloadPlaylistTask background thread. The parser is chosen from the URL's
    * extension, not from the content, and the first URL found becomes the global stream's URL.
    * When neither extension matches, the stream URL is left unchanged.
    */
   private void parsePlaylist(String playlist,InputStream inputPlaylist) {
	    ALCUtils.debugLog(LOGID, "parsePlaylist()");
		List<String> urls = null;
		if (inputPlaylist != null) {
			if (playlist.toLowerCase().contains(".pls")) {
				urls = new PLSParser(inputPlaylist).getUrls();
			} else if (playlist.toLowerCase().contains(".m3u")) {
				urls = new M3UParser(inputPlaylist).getUrls();
			}
		}
		if (urls != null) {
			GlobalVariables.getInstance().getRadioStream().setStreamUrl(urls.get(0));
		}
	}
	
	 public static void setErrorType(String errorFlg){
		 errorType = errorFlg;
	 }
	 
	 public static String getErrorType(){
		 return errorType;
	 }

   /**
    * Service callback; all player state changes go through setState.
    */
   public void notifyPlayerState(int state) {
     setState(state);
   }

   /**
    * Attaches or detaches the player on the volume slider. It is ignored before the view exists.
    */
   public void notifyMediaPlayer(Radio player, boolean set) {
     if (volumeControl != null) {
       if(set)
    	   volumeControl.setMediaPlayer(player);
       else
    	   volumeControl.clearMediaPlayer(player);
     }
   }

   @Override
   public void updateMetadata(final TrackInfo trackInfo) {
     ALCUtils.debugLog(LOGID, "updateMetadata()");
     if(trackInfo != null){
       GlobalVariables.getInstance().setTrackInfo(trackInfo);
       getActivity().runOnUiThread(new Runnable() {
         public void run() {
           artistTitle.setText(trackInfo.getArtistName());
           songTitle.setText(trackInfo.getSongName());
         }
       });
     }else{
    	 setDefaultMetadata(GlobalVariables.getInstance().getRadioStream());
     }
   }

   public void onResume() {
     super.onResume();
     setHeaderButtons();
     // Uses "Load" when both titles are empty or no stream is known, so cached info appears at
     // once. Otherwise it uses "Reload", which only checks the server for a newer version.
     if ((artistTitle.getText().toString().length() <= 0 && songTitle.getText().toString().length() <= 0) || GlobalVariables.getInstance().getRadioStream() == null) {
       requestToGetRadioStreamInfoForRestaurantID("Load");
     }
     else
       requestToGetRadioStreamInfoForRestaurantID("Reload");
   }

   public void stopAllOnLogOut() {
     // Acts only while processing or playing, where play() takes its stop branch.
     if (state > RS_STOPPED && (state == RS_PLAYING || state == RS_PROCESSING)) {
       play();
     }
   }

   /**
    * With a known stream it uses "Reload", applied only if the version changed. Without one it
    * uses "BReload", so the server reply is applied even when a cache exists. The request handler
    * hides the spinner again.
    */
   public void onRadioReload() {
     if (GlobalVariables.getInstance().getRadioStream() != null) {
       progressBar.setVisibility(View.VISIBLE);
       requestToGetRadioStreamInfoForRestaurantID("Reload");
     }
     else {
       progressBar.setVisibility(View.VISIBLE);
       requestToGetRadioStreamInfoForRestaurantID("BReload");
     }
     GAUtils.trackEvent(getArguments().getString("tab_name"), "Reload");
   }

   /**
    * Unbinds without stopping the service, so playback can go on while the screen is hidden.
    * onStart then rebinds if the service is still running.
    */
   public void onStop() {
     super.onStop();
     volumeControl.stop();
     RadioStreamServiceBinder.getInstance().unbind(getActivity());
   }

   public void onPause() {
     super.onPause();
     ALCUtils.debugLog(LOGID, "onPause()");
   }

   public void onDestroy() {
     super.onDestroy();
   }

   /**
    * Created in the request method on each call and handles the three HttpConnection outcomes.
    * Error and no-connectivity only hide the spinner, the latter with a toast, while success
    * parses the reply and applies it.
    */
   private class RadioStreamRequestHandler extends Handler {
     @Override
     public void handleMessage(Message message) {
       switch (message.what) {
         case HttpConnection.DID_ERROR:
           progressBar.setVisibility(View.INVISIBLE);
           break;
         case HttpConnection.DID_SUCCEED:
           String serverResponse = (String) message.obj;
           ALCUtils.debugLog(LOGID, "---SUCCESS Radio Stream: Response Start---\n" + serverResponse + "\n---Response End---");
           progressBar.setVisibility(View.INVISIBLE);
           RadioStream serverLiveStream = getJSONResponseParseHandler().parseLiveStreamResponse(serverResponse);
           if (serverLiveStream != null) {

             // Same version as the cache means nothing changes, since a "Load" already showed the
             // cached data. A different version rewrites the cache and applies the data,
             // restarting an active stream. With no cache, the reply is written and applied
             // without a restart.
             if(isCacheRadioJsonFileExits){
               ALCUtils.debugLog(LOGID,"Radio Json exits in cache");
               RadioStream cacheLiveStream = getJSONResponseParseHandler().parseLiveStreamResponse(cacheResponse);
               if(cacheLiveStream.getVersion().equalsIgnoreCase(serverLiveStream.getVersion())){
                 ALCUtils.debugLog(LOGID,"Both version's are same");
               }else{
                 ALCUtils.debugLog(LOGID,"Both version's are differrent");
                 FileLoader.cacheJSONResponseAsFile(serverResponse,FileCache.RADIO_JSON(getActivity()));
                 updateRadioStreamInfo(serverLiveStream, true);
               }
             }else{
               ALCUtils.debugLog(LOGID,"Radio Json doesn't exits in cache");
               FileLoader.cacheJSONResponseAsFile(serverResponse,FileCache.RADIO_JSON(getActivity()));
               updateRadioStreamInfo(serverLiveStream, false);
             }
           }
           else {
             ALCUtils.debugLog(LOGID, "Error while parsing Radio response");
           }
           break;
         case HttpConnection.NO_NETWORK_CONNECTIVITY:
        	 AlertUtils.showToast(getActivity(), AlertUtils.NO_NETWORK);
           progressBar.setVisibility(View.INVISIBLE);
           break;
       }
     }
   }
   
   /**
    * Downloads and parses the playlist in the background. Any exception clears the global stream,
    * so a later error shows no_radio_feed. The stream is closed in finally, and onPostExecute does
    * nothing with the result.
    */
   private class DownloadPlaylistTask extends AsyncTask<String, Void, InputStream> {
		String streamUrl = "";

		@Override
		protected InputStream doInBackground(String... urls) {
			InputStream lResult = null;
			// Only the first URL passed to execute is used.
			streamUrl = urls[0];
			try {
				ALCUtils.debugLog(LOGID,"Dowloading playlist...");
				lResult = ALCUtils.downloadUrl(streamUrl);
				parsePlaylist(streamUrl,lResult);
			} catch (IOException e) {
				ALCUtils.debugLog(LOGID,"Exception while downloading Playlist");
				GlobalVariables.getInstance().setRadioStream(null);
			}catch(Exception e){
				ALCUtils.debugLog(LOGID,"Exception while downloading Playlist");
				GlobalVariables.getInstance().setRadioStream(null);
			}
			finally {
				if (lResult != null) {
					try {
						lResult.close();
					} catch (final IOException e) {
					}
				}
			}
			return lResult;
		}

		@Override
    protected void onPostExecute(InputStream result){
    }
	}

   

 }
