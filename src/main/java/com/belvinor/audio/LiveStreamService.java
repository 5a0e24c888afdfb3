/*
 * Plays an internet radio stream in a foreground service, driving a MediaPlayer through an int
 * state machine (the LS_ constants) and holding a Wi-Fi lock while the service exists. Each start
 * command is queued to a private HandlerThread, which sets the state from the intent's preroll
 * flag and calls start(). Loading a stream prepares the player asynchronously and starts it from
 * the prepared callback once audio focus is granted. Every state change passes through
 * notifyPlayerState, which updates the ongoing notification and maps the state onto the coarser
 * LiveStreamServiceListener codes for a bound client. While a listener is attached, errors and
 * forced stops do not release the player themselves.
 */
package com.belvinor.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.belvinor.GlobalVariables;
import com.belvinor.android.audio.VolumeControl;
import com.belvinor.parse.RadioStream;
import com.belvinor.parse.TrackInfo;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.HashMap;

/**
 * The suppression covers ServiceHandler, an inner Handler that keeps a reference to this service.
 */
@SuppressLint("HandlerLeak")
public class LiveStreamService extends Service implements AudioManager.OnAudioFocusChangeListener {
    
	/**
	 * One binder instance serves every client that binds.
	 */
	private final IBinder binder = new LiveStreamBinder();
	
	private WifiManager.WifiLock wifiLock = null;
	/**
	 * Null whenever no player exists; initializeStreamPlayer builds a new one and stopStreamPlayer
	 * releases it and sets it back to null.
	 */
	private MediaPlayer streamPlayer = null;
	
	/**
	 * Null means no bound client, in which case error() and forceStop() release the player and
	 * errors are shown in the notification.
	 */
	private LiveStreamServiceListener listener = null;
	
    /**
     * Holds one of the LS_ constants below; onStartCommand, onHandleIntent, the player callbacks
     * and focus changes all read and write it.
     */
    private int state;
    private String dataSource = null;
    /**
     * The same id is used by startForeground and updateNotification, so each update replaces the
     * foreground notification.
     */
    private static final int ONGOING_NOTIFICATION = 1070;
    private String name = "Live Stream Service";
    /**
     * Both are set by getOngoingNotification, which onStartCommand calls before any
     * updateNotification can use them.
     */
    private Notification ongoingNotification;
    private PendingIntent pendingIntent;
    
    /* Binder is retrieved by clients during the call to onBind(). The same binder is shared between clients. */
    public class LiveStreamBinder extends Binder {
    	/**
    	 * Package-private, so only classes in this package can reach the service through the
    	 * binder.
    	 */
    	LiveStreamService getService() {
            return LiveStreamService.this;
        }
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Only the intent is used; the startId stored in arg1 is not read.
            LiveStreamService.this.onHandleIntent((Intent)msg.obj);
        }
    }
    
    /**
     * Volatile because onCreate writes these on the main thread while other threads read them.
     */
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;
    
    
    /**
     * Internal player states; notifyPlayerState translates them into the smaller set of listener
     * codes.
     */
    public static final int LS_PrerollPending = 0;
    public static final int LS_WaitingForPreroll = 1;
    public static final int LS_PrerollLoading = 2;
    public static final int LS_PrerollPlaying = 3;
    public static final int LS_StreamPending = 5;
    public static final int LS_StreamLoading = 6;
    public static final int LS_StreamPlaying = 7;
    public static final int LS_PlayerStopped = 8;
    public static final int LS_PlayerError = 9;
    public static final int LS_PlayerForcedStop = 10;
    
    /**
     * Read in onHandleIntent; a missing extra counts as true.
     */
    public static final String PREROLL_KEY = "com.belvinor.audio.LiveStreamService.Preroll";
    public static final String STREAM_URL_KEY = "com.belvinor.audio.LiveStreamService.StreamUrl";
    
	public class NetworkChangeReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(final Context context, final Intent intent) {
	        // Both checks must fail before the toast is shown and the player is put into the error
	        // state.
	        if (!ALCUtils.checkConnection(context) && !ALCUtils.isNetworkConnectivityAvailabe(context)) {
                System.out.println("Change in Network"); 
				new AlertUtils(getApplicationContext()).showToast(AlertUtils.NO_NETWORK);
                error();
	        }
	        
	    }
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        
        // The lock is taken before any stream is loaded and is released only in onDestroy.
        acquireWifiLock();
        
        // Start up the thread that handles the start intents of the service.
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        // The thread must be started before getLooper can return its looper.
        thread.start();
        
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }
	
	@Override
    public void onStart(Intent intent, int startId) {
        // The message carries the start id and the intent to the worker thread, where
        // handleMessage passes the intent on to onHandleIntent.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Going to the foreground before the intent is queued shows the buffering notification at
		// once.
		startForeground(ONGOING_NOTIFICATION, getOngoingNotification());
		onStart(intent, startId);
		// The system will not restart the service with a fresh command after it is killed.
		return START_NOT_STICKY;
	}
	
	/**
	 * Runs on the worker thread. Example: an intent without the preroll extra gives
	 * LS_PrerollPending, which start() turns into LS_WaitingForPreroll with a buffering
	 * notification and no player; a false extra or a null intent goes straight to loading the
	 * stream.
	 */
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null) {
			boolean preroll = intent.getBooleanExtra(PREROLL_KEY, true);
			if(preroll) {
				state = LS_PrerollPending;
			} else {
				state = LS_StreamPending;
			}
		} else {
			state = LS_StreamPending;
		}
		
		start();
    }
	
	@Override
	public void onDestroy() {
		
		System.out.println("onDestroy()");
		
		// The player is stopped before the lock is released and the worker looper is quit.
		stop();
		releaseWifiLock();
		serviceLooper.quit();
	}
	
	/**
	 * Releases the player first, then reports LS_PlayerStopped to the notification and the
	 * listener.
	 */
	private void stop() {
		stopStreamPlayer();
		state = LS_PlayerStopped;
		notifyPlayerState(false);
	}

	private void start() {
		// Only the two pending states act; any other state is ignored.
		switch(state) {
		case LS_PrerollPending:
			state = LS_WaitingForPreroll;
			notifyPlayerState(false);
			break;
			
		case LS_StreamPending:
			state = LS_StreamLoading;
			notifyPlayerState(false);
			initializeStreamPlayer();
			break;
			
		default:
		}
	}
	
	/**
	 * Force stopping.
	 */
	public void forceStop() {
		// With a listener attached the player is left as it is, and the listener receives
		// LS_FORCED_STOP.
		state = LS_PlayerForcedStop;
		if(listener == null) {
			stopStreamPlayer();
		}
		notifyPlayerState(false);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
    /* Keeps the Wi-Fi connection awake while the service is running. */
    private void acquireWifiLock() {
        // The lock is created lazily and recreated after releaseWifiLock has cleared it.
        if (wifiLock == null) {
            WifiManager wm = 
                (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "lswifilock");
        }
        // WifiLock is reference-counted by default, so the isHeld check keeps one acquire matched
        // to the single release.
        if (!wifiLock.isHeld()){ 
            wifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            // Cleared so the next acquireWifiLock creates a new lock.
            wifiLock = null;
        }
    }
    
    private void initializeStreamPlayer() {
    	
    	// This releases any earlier player, so streamPlayer is always null at the check below and
    	// each call builds a fresh player with its listeners.
    	stopStreamPlayer();
		
    	if (streamPlayer == null) {
    		
    		streamPlayer = new MediaPlayer();
    		streamPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	
        	// mediaPlayer.setWakeMode requires android.permission.WAKE_LOCK
            streamPlayer.setWakeMode(getBaseContext(), PowerManager.PARTIAL_WAKE_LOCK);
            
        	streamPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                	// Only a player still in LS_StreamLoading is started, so a stop or error
                	// during preparation leaves it idle.
                	if(state == LS_StreamLoading) {
                    	if(streamPlayer != null) {
                    		startStreamPlayer();

						} else {
							error();
						}
                    }
                }
            });
        	
        	streamPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
    			@Override
    			public boolean onError(MediaPlayer mp, int what, int extra) {
    				
    				System.out.println("onError(): " + what);
    				
    				error();
    	            
    	            // Returning false makes MediaPlayer go on to call an OnCompletionListener, of
    	            // which none is set here.
    	            return false;
    			}
        	});
        	streamPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
    			@Override
    			public void onBufferingUpdate(MediaPlayer mp, int percent) {
    				System.out.println("onBufferingUpdate(): " + percent);
    			}
        	});
        	streamPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
    			@Override
    			public boolean onInfo(MediaPlayer mp, int what, int extra) {
    				System.out.println("onInfo(): " + what);
    				// Metadata updates are only logged.
    				if(what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
    					System.out.println("---MEDIA_INFO_METADATA_UPDATE");
    				}
    				return false;
    			}
        	});
    	}
		
		try {
			// A null URL or a failing setDataSource calls error(), which sets LS_PlayerError, so
			// the check below then skips prepareAsync.
			if(getDataSource() != null) {
				streamPlayer.setDataSource(getDataSource());
			} else {
				error();
			}
		} catch(Exception e) {
			error();
        }
		
		if(state == LS_StreamLoading) {
			try {
				// Exceptions from prepareAsync are ignored and the state stays LS_StreamLoading.
				streamPlayer.prepareAsync();
			} catch(Exception e) {
			}
		}
    }
    
    private void startStreamPlayer() {
    	// The listener receives the player before audio focus is requested.
    	notifyMediaPlayer(streamPlayer);
    	state = LS_StreamPlaying;
    	requestAudioFocus();
    	// A denied focus request has already reported the error (and may have released the
    	// player), so nothing starts.
    	if(state != LS_StreamPlaying) {
    		return;
    	}
    	streamPlayer.start();
    	notifyPlayerState(false);
        // Opens a second connection to the same URL only to print metadata. This runs on the
        // service thread, since the prepared callback may come on the main thread.
        serviceHandler.post(new Runnable() {
            public void run() {
                getStreamMetadata();
            }
        });
    }
    
    /**
     * Audio focus is abandoned only when a player existed to release.
     */
    private void stopStreamPlayer() {
    	if (streamPlayer != null) {
        	if(streamPlayer.isPlaying()) {
            	streamPlayer.stop();
            }
    		notifyClearMediaPlayer(streamPlayer);
            streamPlayer.release();
            streamPlayer = null;
            
            abandonAudioFocus();
    	}
    }
    
    /**
     * Always moves to LS_PlayerError; the player is released only when no listener is attached.
     */
    private void error() {
    	state = LS_PlayerError;
    	if(listener == null) {
    		stopStreamPlayer();
    	}
    	notifyPlayerState(false);
    }
    
    private String getNowPlayingSongName() {
    	
    	final GlobalVariables globalVars = GlobalVariables.getInstance();
    	
    	TrackInfo trackInfo = globalVars.getTrackInfo();
    	RadioStream radioStream = globalVars.getRadioStream();
    	
    	// Prefers the current track's song name, then the radio stream's, and falls back to an
    	// empty string.
    	return (trackInfo!=null)?(trackInfo.getSongName()):(radioStream!=null)?(radioStream.getSongName()):("");
	}
	
	public void setListener(LiveStreamServiceListener listener) {
		this.listener = listener;
		// Sends only the listener code, leaving the notification as it is; a null listener
		// receives nothing.
		notifyPlayerState(true);
		// A listener attached during playback also receives the running player.
		if(state == LS_StreamPlaying) {
			notifyMediaPlayer(streamPlayer);
		}
	}
	
    private void notifyMediaPlayer(MediaPlayer player) {
    	if(listener != null) {
    		listener.notifyMediaPlayer(player, true);
    	}
    }
    
    private void notifyClearMediaPlayer(MediaPlayer player) {
    	if(listener != null) {
    		listener.notifyMediaPlayer(player, false);
    	}
    }
	
	/**
	 * Primary method for communicating player states to the status bar notification and the listener. 
	 */
	private void notifyPlayerState(boolean listenerOnly) {
		
		System.out.println("notifyPlayerState: " + state);
		
		// Example: LS_PlayerError with a listener attached falls through to default, so the
		// notification keeps its last text and only the listener receives LS_ERROR.
		if(!listenerOnly) {
			switch(state) {
			case LS_PrerollPending:
			case LS_StreamPending:
				break;
			case LS_WaitingForPreroll:
			case LS_PrerollLoading:
			case LS_StreamLoading:
				updateNotification(ALCUtils.getResourceId("drawable", "stat_notify_buffering"), 
						getResources().getString(ALCUtils.getResourceId("string", "notification_buffering")), null);
				break;
			case LS_PrerollPlaying:
			case LS_StreamPlaying:
				updateNotification(ALCUtils.getResourceId("drawable", "stat_notify_playing"), getNowPlayingSongName(), null);
				break;
			case LS_PlayerError:
				if(listener == null) {
					updateNotification(ALCUtils.getResourceId("drawable", "stat_notify_error"), 
							getResources().getString(ALCUtils.getResourceId("string", "notification_error")), null);
					break;
				}
			// Stopped, forced-stop and pending states leave the notification unchanged.
			default:
			}
		}
		
		if(listener != null) {
			switch(state) {
			case LS_PrerollPending:
			case LS_StreamPending:
				break;
			case LS_WaitingForPreroll:
			case LS_PrerollLoading:
			case LS_StreamLoading:
				listener.notifyPlayerState(LiveStreamServiceListener.LS_PROCESSING);
				break;
			case LS_PrerollPlaying:
			case LS_StreamPlaying:
				listener.notifyPlayerState(LiveStreamServiceListener.LS_PLAYING);
				break;
			case LS_PlayerError:
				listener.notifyPlayerState(LiveStreamServiceListener.LS_ERROR);
				break;
			case LS_PlayerForcedStop:
				listener.notifyPlayerState(LiveStreamServiceListener.LS_FORCED_STOP);
				break;
			case LS_PlayerStopped:
				listener.notifyPlayerState(LiveStreamServiceListener.LS_STOPPED);
				break;
			default:
			}
		}
	}
	
	/**
	 * Codes passed to notifyPlayerState; attach is true when a player is handed over and false
	 * when it is about to be released.
	 */
	public interface LiveStreamServiceListener {
		
		public static final int LS_STOPPED = 0;
		public static final int LS_PROCESSING = 1;
		public static final int LS_PLAYING = 2;
		public static final int LS_ERROR = 3;
		public static final int LS_FORCED_STOP = 4;
		
		public void notifyPrerollComplete();
		public void notifyPlayerState(int state);
		public void notifyMediaPlayer(MediaPlayer player, boolean attach);
	}
	
	private void requestAudioFocus() {
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
	    // Asks for lasting focus on the music stream; a denial sends the player into the error
	    // state.
	    int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	        // could not get audio focus
	    	error();
	    }
	}
	
	// Should be called when we don't need the audio focus anymore
	private void abandonAudioFocus() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(this);  
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		    case AudioManager.AUDIOFOCUS_GAIN:
		        // Can change the volume to original value
		        if (VolumeControl.sharedVolumeControl().inLowVolumeMode()) {
		        	// Gain after ducking only restores the volume through the shared
		        	// VolumeControl.
		        	VolumeControl.sharedVolumeControl().exitLowVolumeMode();
		        } else {
		        	if(state == LS_StreamPlaying) {
		        		state = LS_StreamLoading;
		        		initializeStreamPlayer();
		        	}
		        }
		        break;
		    case AudioManager.AUDIOFOCUS_LOSS:
		        // Lost focus, and no idea how long is going to last: force stop player
		    	forceStop();
		        break;
		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		    	// Loss, but already know is for short period of time
		    	if(state == LS_StreamPlaying) {
		    		// The player is stopped and reset but not released, so streamPlayer stays
		    		// non-null.
		    		streamPlayer.stop();
		    		streamPlayer.reset();
		    	}
		        break;
		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		    	// Loss, but already know is for short period of time and CAN be ducked,
		    	// this means lower the volume to attenuate sound.
		    	VolumeControl.sharedVolumeControl().enterLowVolumeMode();
            	break;
		}
	}

    public void updateNotification(int icon, String text, String tickerText) {
        
    	// The fields are changed in place on the one notification object, and notify under the
    	// same id replaces what is shown.
    	ongoingNotification.tickerText = tickerText;
        ongoingNotification.icon = icon;
        
        ongoingNotification.when = 0;
        ongoingNotification.setLatestEventInfo(getApplicationContext(), ALCUtils.getApplicationName(getApplicationContext()), text, pendingIntent);
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ONGOING_NOTIFICATION, ongoingNotification);
    }
    
	private Notification getOngoingNotification() {
    	Context applicationContext = getApplicationContext();
        Intent notificationIntent = new Intent(applicationContext, BelviNorTabActivity.class);
        // Single-top lets an activity already on top receive the intent instead of a new instance
        // being started.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("com.belvinor.LaunchToStream", true);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        pendingIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ongoingNotification = new Notification();
        ongoingNotification.when = 0;
        ongoingNotification.icon = ALCUtils.getResourceId("drawable", "stat_notify_buffering");
        // The ongoing flag keeps the notification from being cleared by the user.
        ongoingNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        ongoingNotification.setLatestEventInfo(applicationContext, ALCUtils.getApplicationName(getApplicationContext()), 
        		getResources().getString(ALCUtils.getResourceId("string", "notification_buffering")), pendingIntent);
        return ongoingNotification;
    }

    protected String getDataSource() {
        
        // The URL is read afresh on every call, so a change in the global radio stream takes
        // effect on the next load.
        dataSource = GlobalVariables.getInstance().getRadioStream().getStreamUrl();
        
        return dataSource;
    }
	
	/**
	 * When the stream is loading or playing, restarts it from the current data source.
	 */
	public void switchStreamQuality() {
		
		// Other states ignore the call.
		if(state == LS_StreamLoading || state == LS_StreamPlaying) {
			if(streamPlayer != null) {
				if(streamPlayer.isPlaying()) {
					streamPlayer.stop();
				}
				// The old player is only reset here; start() then calls initializeStreamPlayer,
				// which releases it and builds a new one from the current URL.
				streamPlayer.reset();
			    abandonAudioFocus();
			}
			// Going through LS_StreamPending lets start() reload the stream exactly as a new start
			// command would.
			state = LS_StreamPending;
			start();
		}
	}
	
    /**
     * Creates a MediaMetadataRetriever, extracts the metadata of the stream, prints it and releases the retriever.
     */
	@TargetApi(14)
    public void getStreamMetadata() {
    	
        try {
        	MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            
        	/*
        	 * android.media.MediaMetadataRetriever#setDataSource(String path, Map<String, String> headers) is available only on API level >= 14.
        	 * */
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	    // On API level 14 and above the overload with a header map is used, passing an
        	    // empty map.
        	    metaRetriever.setDataSource(getDataSource(), new HashMap<String, String>());  
            } else {
                metaRetriever.setDataSource(getDataSource());
            }
        	
            String out = "";
            out = out + "METADATA_KEY_TITLE: " + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            out = out + "\n";
            out = out + "METADATA_KEY_ARTIST: " + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            out = out + "\n";
            out = out + "METADATA_KEY_ALBUM: " + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            out = out + "\n";
            out = out + "METADATA_KEY_YEAR: " + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            out = out + "\n";
            out = out + "METADATA_KEY_MIMETYPE: " + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            out = out + "\n";
            out = out + "METADATA_KEY_DURATION: " + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            out = out + "\n";
            byte[] songCover = metaRetriever.getEmbeddedPicture();
            System.out.println("Metadata:\n" + out);
            if(songCover != null) {
            	System.out.println("Song cover is available:\n");
            } else {
            	System.out.println("Song cover not is available:\n");
            }
            
            // The retriever is released only when every step above succeeds.
            metaRetriever.release();
            
        } catch(IllegalArgumentException | java.io.IOException iae) {
        	
        	iae.printStackTrace();
        	
        }
    }
}
