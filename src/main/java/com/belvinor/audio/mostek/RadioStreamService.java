/*
 * Runs a foreground service that plays one internet radio stream, taken from the shared
 * GlobalVariables stream URL, through an MMS or HTTP player. Each start command first promotes the
 * service to the foreground with an ongoing notification, then queues the intent on a background
 * HandlerThread. There, onHandleIntent resets the state and start builds the player. Player
 * callbacks write the integer state field, and notifyPlayerState maps it both to notification
 * updates and to the listener's smaller set of codes. A client bound through MLiveStreamBinder
 * attaches the listeners, and while a listener is attached, errors and forced stops leave the
 * player for that client to handle.
 */
package com.belvinor.audio.mostek;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.RadioStream;
import com.belvinor.parse.TrackInfo;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.RadioStreamFragment;
import com.belvinor.util.ALCUtils;
import com.mosteknoloji.radiostreams.core.radio.HTTPRadio;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;
import com.mosteknoloji.radiostreams.core.radio.MMSRadio;
import com.mosteknoloji.radiostreams.core.radio.Radio;

import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;

@SuppressLint("HandlerLeak")
public class RadioStreamService extends Service {
    public static final String STREAM_URL_KEY = "com.belvinor.audio.RadioStreamService.StreamUrl";
	/**
	 * Boolean start extra. When it is true, onHandleIntent keeps the current state instead of
	 * resetting it to pending, so start builds a player only if the state was already pending.
	 */
	public static final String PREROLL_KEY = "com.belvinor.audio.RadioStreamService.Preroll";
	
	/**
	 * Internal states held in state, which notifyPlayerState translates into listener codes; for
	 * example, RS_StreamLoading is sent as RS_PROCESSING. RS_StreamPending and RS_OpenError send
	 * nothing to the listener.
	 */
	public static final int RS_StreamPending = 5;
	public static final int RS_StreamLoading = 6;
	public static final int RS_StreamPlaying = 7;
	public static final int RS_PlayerStopped = 8;
	public static final int RS_PlayerError = 9;
	public static final int RS_PlayerForcedStop = 10;
	public static final int RS_OpenError = 11;
	
	/**
	 * The same id is used by startForeground and updateNotification, so each update replaces the
	 * foreground notification instead of adding a new one.
	 */
	private static final int ONGOING_NOTIFICATION = 1070;
	private static final String LOGID = "RadioStreamService";
	private final IBinder binder = new MLiveStreamBinder();
    /**
     * Held from onCreate until onDestroy.
     */
    private WifiManager.WifiLock wifiLock = null;
	/**
	 * Starts at 0, which matches none of the constants. A first start carrying the preroll flag
	 * therefore leaves state at 0, and start does nothing.
	 */
	private int state;
    private Notification ongoingNotification;
	private PendingIntent pendingIntent;
	/**
	 * The current player, or null once stopRadioStreamer has released it.
	 */
	private Radio radioStreamer = null;
	private RadioStreamServiceListener listener = null;
	public StreamMetadataListener metadataListener = null;
	/**
	 * The last URL read; getDataSource keeps it when GlobalVariables has no stream.
	 */
	private String dataSource = null;

	/**
	 * Listener Support
	 */
	public interface RadioStreamServiceListener {
		public static final int RS_STOPPED = 0;
		public static final int RS_PROCESSING = 1;
		public static final int RS_PLAYING = 2;
		public static final int RS_ERROR = 3;
		public static final int RS_FORCED_STOP = 4;
		public static final int RS_OPEN_ERROR = 5;

		public void notifyPlayerState(int state);
		public void notifyMediaPlayer(Radio radioStreamer, boolean addMediaPlayer);
	}

	/**
	 * Reports the current state to the new listener at once. Passing true skips notification
	 * changes, and a player that is already playing is handed over too. A null argument only logs,
	 * because each listener call is guarded.
	 */
	public void setListener(RadioStreamServiceListener internalServiceListener) {
		listener = internalServiceListener;
		notifyPlayerState(true );
		if (state == RS_StreamPlaying) {
			notifyMediaPlayer(radioStreamer);
		}
	}

	private void notifyMediaPlayer(Radio audioPlayer) {
		if (listener != null) {
			listener.notifyMediaPlayer(audioPlayer, true);
		}
	}

	private void notifyClearMediaPlayer(Radio audioPlayer) {
		if (listener != null) {
			listener.notifyMediaPlayer(audioPlayer, false);
		}
	}

	/**
	 * Works in two passes. Unless a client is attaching, the notification changes for loading, for
	 * playing, or for error when no listener is attached. Any listener is then sent the mapped
	 * code. Pending and unlisted states produce neither.
	 */
	private void notifyPlayerState(boolean isClientUpdate) {
		ALCUtils.debugLog(LOGID, "notifyPlayerState(): " + isClientUpdate);
		if (!isClientUpdate) {
			switch (state) {
			case RS_StreamPending:
				break;
			case RS_StreamLoading:
				updateNotification(ALCUtils.getResourceId("drawable", 
						"stat_notify_buffering"), getResources().getString(ALCUtils.getResourceId("string", 
								"notification_buffering")), null);
				break;
			case RS_StreamPlaying:
				updateNotification(ALCUtils.getResourceId("drawable","stat_notify_playing"), getNowPlayingSongName(), null);
				break;
			case RS_PlayerStopped:
				break;
			case RS_PlayerError:
				// With a listener attached, the error is left to the client, so the notification
				// keeps its last text.
				if (listener == null) {
					updateNotification(ALCUtils.getResourceId("drawable", 
							"stat_notify_error"), getResources().getString(ALCUtils.getResourceId("string", 
									"notification_error") ), null);
				}
				break;
			case RS_PlayerForcedStop:
				break;
			}
		}

		if (listener != null) {
			switch (state) {
			case RS_StreamPending:
				break;
			case RS_StreamLoading:
				listener.notifyPlayerState(RadioStreamServiceListener.RS_PROCESSING);
				break;
			case RS_StreamPlaying:
				listener.notifyPlayerState(RadioStreamServiceListener.RS_PLAYING);
				break;
			case RS_PlayerStopped:
				listener.notifyPlayerState(RadioStreamServiceListener.RS_STOPPED);
				break;
			case RS_PlayerError:
				listener.notifyPlayerState(RadioStreamServiceListener.RS_ERROR);
				break;
			case RS_PlayerForcedStop:
				listener.notifyPlayerState(RadioStreamServiceListener.RS_FORCED_STOP);
				break;
			}
		}
	}

	/**
	 * Stream Metadata Listener Support
	 */
	public interface StreamMetadataListener {
		public void updateMetadata(TrackInfo trackInfo);
	}
	
	/**
	 * A null argument detaches the previous metadata listener.
	 */
	public void setStreamMetadataListener(
			StreamMetadataListener metadataListener) {
		this.metadataListener = metadataListener;
	}
	
	private void updateStreamMetadata(TrackInfo trackInfo) {
		if (metadataListener != null) {
			this.metadataListener.updateMetadata(trackInfo);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		acquireWifiLock();
		// The thread runs start intents one at a time, and onDestroy quits its looper.
		HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
		thread.start();
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
    }

	/**
	 * Runs on the main thread; the intent is handed to the handler thread
	 * through onStart so the work does not run on the UI thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Going foreground before the hand-off also creates the notification and pendingIntent
		// that updateNotification later changes. START_NOT_STICKY means a killed service is not
		// recreated.
		startForeground(ONGOING_NOTIFICATION, getOngoingNotification());
		onStart(intent, startId);
		return Service.START_NOT_STICKY;
	}

	/**
	 * This will run on the service thread so don't call this directly.
	 */
	protected void onHandleIntent(Intent intent) {
		// A null intent, or one without the preroll flag, resets the state to pending so start
		// builds a fresh player. A preroll intent to a service that is already playing changes
		// nothing.
		if (intent != null) {
			if (!intent.getBooleanExtra(PREROLL_KEY, false )) {
				state = RS_StreamPending;
			}
		} else {
			state = RS_StreamPending;
		}
		
		start();
	}
	
	@Override
	public void onDestroy() {
		ALCUtils.debugLog(LOGID, "onDestroy()");
		// stop releases the player and sends RS_STOPPED before the wifi lock and the handler
		// thread are released.
		stop();
		releaseWifiLock();
		serviceLooper.quit();
	}

	private void stop() {
		ALCUtils.debugLog(LOGID, "stop()");
		stopRadioStreamer();
		state = RS_PlayerStopped;
		notifyPlayerState(false );
	}
	
	private void start() {
		ALCUtils.debugLog(LOGID, "start()");
		
		// Only pending triggers work: it becomes loading, the buffering notification shows and the
		// player is built. Every other state, including the initial 0, falls through, so repeated
		// starts while loading or playing never rebuild the player.
		switch (state) {
		case RS_StreamPending:
			state = RS_StreamLoading;
			notifyPlayerState(false );
			initializeStreamPlayer();
			break;
		case RS_StreamLoading:
			break;
		case RS_StreamPlaying:
			break;
		case RS_PlayerStopped:
			break;
		case RS_PlayerError:
			break;
		case RS_PlayerForcedStop:
			break;
		default:
			break;
		}
	}

	/**
	 * Reached through the binder. With a listener attached, the player keeps running and the
	 * listener receives RS_FORCED_STOP. Without one, the player is released here. The service
	 * itself is not stopped in either case.
	 */
	public void forceStop() {
		ALCUtils.debugLog(LOGID, "forceStop()");
		state = RS_PlayerForcedStop;
		
		if (listener == null) {
			stopRadioStreamer();
		}
		notifyPlayerState(false );
	}
	
	private String name = "Radio Stream Service";
	/**
	 * Written in onCreate and read from onStart and onDestroy.
	 */
	private volatile Looper serviceLooper;
	private volatile ServiceHandler serviceHandler;

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
		}
	}

	public class MLiveStreamBinder extends Binder {
		/**
		 * Package-private, so only classes in this package, such as RadioStreamServiceBinder, can
		 * reach the instance.
		 */
		RadioStreamService getService() {
			return RadioStreamService.this ;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder ;
	}

	private void acquireWifiLock() {
		if (wifiLock == null) {
			WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			// A full-mode lock keeps the Wi-Fi radio active while streaming with the screen off.
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "lswifilock");
		}
		
		// Wifi locks are reference-counted by default, and the isHeld guard keeps a second call
		// from adding another count.
		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	private void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			// Cleared so that a later acquireWifiLock creates a new lock.
			wifiLock = null;
		}
	}
	
	private void initializeStreamPlayer() {
		ALCUtils.debugLog(LOGID, "initializeStreamPlayer()");
		// Releases and detaches any earlier player first, so that no more than one player is ever
		// kept.
		stopRadioStreamer();
		
		if (radioStreamer == null) {
			ALCUtils.debugLog(LOGID, "radioStreamer == null");
			try {
				// getDataSource reads the shared URL again each time it is called. A URL starting
				// with "mms" gets an MMSRadio and any other gets an HTTPRadio; a null URL goes
				// straight to error.
				if (getDataSource() != null) {
					if (getDataSource().startsWith("mms")) { //MMS
						radioStreamer = new MMSRadio(new URI(getDataSource()));
					} else { //HTTP
						radioStreamer = new HTTPRadio(new URI(getDataSource()));
					}
					radioStreamer.setVolume(.5f);
					// These callbacks write state and call notifyPlayerState, so the player's own
					// states drive the same notification and listener path that start uses.
					radioStreamer.setRadioChangeListener(new Radio.RadioChangeListener() {
						@Override
						public void radioStateChanged(Radio.RadioState newState) {
							ALCUtils.debugLog(LOGID, "RadioStateChanged()");
							switch (newState) {
							case RADIO_STATE_STOPPED: {
								ALCUtils.debugLog(LOGID, "RadioState -- Stopped");
								break;
							}
			
							case RADIO_STATE_CONNECTING:
							// Connecting and buffering share this branch and both report loading.
							// If ALCUtils reports neither Wi-Fi nor cellular, the stream is
							// treated as an error.
							case RADIO_STATE_BUFFERING: {
								if (newState == Radio.RadioState.RADIO_STATE_BUFFERING) {
									ALCUtils.debugLog(LOGID, "RadioState -- Buffering");
								}
								ALCUtils.debugLog(LOGID, "RadioState -- Connecting");
								state = RS_StreamLoading;
								notifyPlayerState(false);
								
								if (!ALCUtils.wifi(getApplicationContext()) && 
										!ALCUtils.cellular(getApplicationContext())) {
									error();
								}
								
								break;
							}
			
							case RADIO_STATE_PLAYING: {
								ALCUtils.debugLog(LOGID, "RadioState -- Playing");
								state = RS_StreamPlaying;
								notifyPlayerState(false );
								break;
							}
			
							case RADIO_STATE_ERROR: {
								// A player already dropped by stopRadioStreamer has nothing left to
								// report.
								if (radioStreamer == null) {
									break;
								}
								// Playlist, open, decoding and network errors all call error. Any
								// other error value is only logged, and state keeps its value.
								switch (radioStreamer.getRadioError()) {
									case RADIO_ERROR_PLAYLIST_PARSING: {
										ALCUtils.debugLog(LOGID, "RadioState Error -- Playlist Parsing");
										error();
										break;
									}
            
									case RADIO_ERROR_FILE_STREAM_OPEN:
									{
										ALCUtils.debugLog(LOGID, "RadioState Error -- Stream Open");
										// A stream-open failure is also recorded in
										// RadioStreamFragment before the common error path runs.
										RadioStreamFragment.setErrorType("RS_OpenError");
										error();
										break;
									}
            
									case RADIO_ERROR_DECODING:
									{
										ALCUtils.debugLog(LOGID, "RadioState Error -- Decoding");
										error();
										break;
									}
            
									case RADIO_ERROR_NETWORK_ERROR: {
										ALCUtils.debugLog(LOGID, "RadioState Error -- Network");
										error();
										break;
									}
									
									default:
										ALCUtils.debugLog(LOGID, "RadioState Error -- default");
										break;
								}
								
								break;
							}
							default: {
								break;
							}
							}
						}
						
						@Override
						public void radioMetadataChanged(IcyMetadata newMetadata) {
							ALCUtils.debugLog(LOGID, "radioMetadataChanged()");
							ALCUtils.debugLog(LOGID, "Radio Title: " + newMetadata.radioTitle);
							// Metadata returns null for an empty or null title, and that case
							// changes nothing. Otherwise the listener and the notification both
							// receive the parsed song.
							TrackInfo t = Metadata.getTrackInfo(newMetadata);
							if (t != null) {
								updateStreamMetadata(t);
								updateNotification(
										ALCUtils.getResourceId(
												"drawable",
												"stat_notify_playing"), 
												t.getSongName(), 
												null);
							}
							}
					});
					startRadioStreamer();
				} else {
					error();
				}			
			} catch (ProtocolException pe) {
				pe.printStackTrace();
				error();
			} catch (URISyntaxException use) {
				use.printStackTrace();
				error();
			} catch (Exception ex) {
				ex.printStackTrace();
				error();
			}
		}
	}

	private void startRadioStreamer() {
		// The listener receives the player before play() is called.
		notifyMediaPlayer(radioStreamer);
		radioStreamer.play();
	}

	private void stopRadioStreamer() {
		if (radioStreamer != null) {
			// The player is paused in every state, so one still connecting or buffering ends too,
			// and the listener is told to drop it before the reference is cleared.
			radioStreamer.pause();
			// Passing false tells the listener to drop this player.
			notifyClearMediaPlayer(radioStreamer);
			radioStreamer = null;
		}
	}

	private void error() {
		ALCUtils.debugLog(LOGID, "error()");
		// Without a listener, the player is released and the error notification is shown. With
		// one, the player stays and the client receives RS_ERROR instead.
		state = RS_PlayerError;
		if (listener == null) {
			stopRadioStreamer();
		}
		notifyPlayerState(false);
	}

	private String getNowPlayingSongName() {
		// Prefers the track info in GlobalVariables, then the stream's song name, and otherwise an
		// empty string.
		String songName = "";
        TrackInfo trackInfo = GlobalVariables.getInstance().getTrackInfo();
        RadioStream radioStream = GlobalVariables.getInstance().getRadioStream();
        if (trackInfo != null) { 
        	songName = trackInfo.getSongName(); 
       	} else if (radioStream != null) { 
       		songName = radioStream.getSongName(); 
       	} else {
       		songName = "";
       	}
		return songName;
	}
	
	public void updateNotification(int resourceId, String text, String ticker) {
		// Expects getOngoingNotification to have run through onStartCommand first, because it
		// changes that notification and reuses its pendingIntent.
		ongoingNotification.tickerText = ticker;
		ongoingNotification.icon = resourceId;
		ongoingNotification.when = 0;
		ongoingNotification.setLatestEventInfo(
				getApplicationContext(), ALCUtils.
					getApplicationName(getApplicationContext()), 
					text, 
					pendingIntent);

        NotificationManager nm = (NotificationManager)getSystemService(
        		Context.NOTIFICATION_SERVICE);
		nm.notify(ONGOING_NOTIFICATION, ongoingNotification);
	}

	private Notification getOngoingNotification() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, BelviNorTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.belvinor.LaunchToStream", true);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending intent. Tapping
		// the notification opens the tab activity with a LaunchToStream extra.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		ongoingNotification = new Notification();
		ongoingNotification.when = 0;
		ongoingNotification.icon = ALCUtils.getResourceId("drawable", "stat_notify_buffering");
		// An ongoing event cannot be dismissed by the user.
		ongoingNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		ongoingNotification.setLatestEventInfo(
				context, 
				ALCUtils.getApplicationName(getApplicationContext()),
				getResources().getString(ALCUtils.getResourceId("string", "notification_buffering")),
				pendingIntent);

		return ongoingNotification;
	}
	
	protected String getDataSource() {
		// Falls back to the cached URL when GlobalVariables has no stream.
		if(GlobalVariables.getInstance().getRadioStream() != null) {
			this.dataSource = GlobalVariables.getInstance().getRadioStream().getStreamUrl();
		}
		return this.dataSource;
	}
	
}
