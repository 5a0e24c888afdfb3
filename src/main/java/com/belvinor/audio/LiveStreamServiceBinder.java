/*
 * Keeps one shared helper that starts, binds, unbinds and stops LiveStreamService and forwards a
 * few calls to it. A listener given to bind waits in the listener field until onServiceConnected
 * hands it to the service, or goes straight to the service when already bound and connected. The
 * service and bound fields are set by the connection callbacks and cleared by unbind, so
 * switchStreamQuality, updateNotificationInfo and forceStop do nothing until a connection has
 * arrived. unbindAndStop releases the binding before asking the service to stop.
 */
package com.belvinor.audio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvinor.util.ALCUtils;

public class LiveStreamServiceBinder {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	protected static LiveStreamServiceBinder instance = null;
	
	private LiveStreamService service = null;
	private boolean bound = false;
	/**
	 * Listener held between bind and onServiceConnected; it is null once handed to the service or
	 * dropped by unbind.
	 */
	private LiveStreamService.LiveStreamServiceListener listener = null;
	
	protected LiveStreamServiceBinder() { }
	
	public static LiveStreamServiceBinder getInstance() {
		if(instance == null)
			instance = new LiveStreamServiceBinder(); 
		
		return instance;
	}
	
	public void startAndBind(Context context, LiveStreamService.LiveStreamServiceListener liveStreamServiceListener, boolean prerollAd) {
		System.out.println("startAndBind() ");;
		// The service is started as well as bound, so it keeps running after unbind until stop is
		// called.
		start(context, prerollAd);
		bind(context, liveStreamServiceListener);
	}

	public void start(Context context, boolean prerollAd) {
		Intent i = new Intent(context, LiveStreamService.class);
		// The pre-roll flag reaches the service through the start intent.
		i.putExtra(LiveStreamService.PREROLL_KEY, prerollAd);
		context.startService(i);
	}
	
	public void bind(Context context, LiveStreamService.LiveStreamServiceListener liveStreamServiceListener) {
		// stream service binding
		if(!bound) {
			listener = liveStreamServiceListener;
			// BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
			// onServiceConnected, so service stays null until then.
			context.bindService(new Intent(context, LiveStreamService.class), connection, Context.BIND_AUTO_CREATE);
		} else {
			// if we've reconnected, make sure we update listeners
			if(service != null) {
				// Already bound: the new listener goes straight to the service, and clearing the
				// field keeps a later onServiceConnected from attaching an older one.
				service.setListener(liveStreamServiceListener);
				listener = null;
			}
		}
	}
	
	public void unbindAndStop(Context context) {
		System.out.println("unbindAndStop() ");
		unbind(context);
		stop(context);
	}
	
	public void unbind(Context context) {
		// The listener is detached first so the service stops calling back into the caller.
		if(service != null)
			service.setListener(null);
		// A bind still waiting for its connection holds its listener here: it is released too, and
		// its listener is dropped so that no late connection attaches it.
		if(bound || listener != null) {
			try {
				bound = false;
				listener = null;
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered; the catch still clears the state.
				context.unbindService(connection);
				service = null;
			}catch(Exception e) {
				bound = false;
				service = null;
			}
		}
	}	
	
	public void switchStreamQuality() {
		if(service != null)
			service.switchStreamQuality();
	}
	
	public void stop(Context context) {
		// stopService is only requested when the service is found among the running services.
		if(isServiceRunning(context)) {
			try {
				context.stopService(new Intent(context, LiveStreamService.class));
			} catch(Exception e) { }
		}
	}	
	
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // The class name is a string literal, so it must be updated if LiveStreamService moves
	        // to another package.
	        if ("com.belvinor.audio.LiveStreamService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	////////////////////////////////////////////////////////////////////
	// non static methods
	////////////////////////////////////////////////////////////////////	
	
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to the service's own binder type, so this works only for a
			// service in the same process.
			service = ((LiveStreamService.LiveStreamBinder) binder).getService();
			bound = true;
			if(listener != null) {
				service.setListener(listener);
			}
			// Cleared so the pending listener is handed over once.
			listener = null;
		}

		public void onServiceDisconnected(ComponentName className) { 
			// Only bound is cleared here; service keeps its last reference until unbind sets it to
			// null.
			bound = false;
		}
	};
	
	public void updateNotificationInfo(String titleInfo) {
		if(service != null) 
			service.updateNotification(ALCUtils.getResourceId("drawable", "stat_notify_playing"), titleInfo, null);
	}
	
	public boolean forceStop() {
		// Returns whether a connected service was there to receive the force-stop.
		if(service != null) {
			service.forceStop();
			return true;
		}
		return false;
	}

}
