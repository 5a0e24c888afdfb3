/*
 * Keeps one process-wide object that starts, binds, unbinds and stops RadioStreamService for UI
 * clients. bind either holds the listeners until onServiceConnected hands them to the service, or
 * passes them straight to a service that is already bound. unbind detaches them and releases the
 * connection. isServiceRunning searches the running services by class name, and forceStop calls
 * the bound instance directly.
 */
package com.belvinor.audio.mostek;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvinor.audio.mostek.RadioStreamService.MLiveStreamBinder;
import com.belvinor.audio.mostek.RadioStreamService.RadioStreamServiceListener;
import com.belvinor.audio.mostek.RadioStreamService.StreamMetadataListener;
import com.belvinor.util.ALCUtils;

public class RadioStreamServiceBinder {
	private static final String LOGID = "RadioStreamServiceBinder";
	protected static RadioStreamServiceBinder instance = null;
	private RadioStreamService service = null;
	private boolean bound = false;
	private RadioStreamServiceListener listener = null;
	private StreamMetadataListener metadataListener = null;

    protected RadioStreamServiceBinder() {
    }

	public static RadioStreamServiceBinder getInstance() {
		if (instance == null) {
			instance = new RadioStreamServiceBinder();
		}
		return instance;
	}

	/**
	 * The same connection object must reach both bindService and unbindService for the unbind to
	 * match.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			// Bound to RadioStreamService; cast the IBinder to get the
			// service instance
			service = ((MLiveStreamBinder) obj).getService();
			bound = true;
			
			if (listener != null) {
				service.setListener(listener);
			}
			
			if (metadataListener != null) {
				try {
					service.setStreamMetadataListener(metadataListener);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			// Clearing it marks the bind as completed for the check in unbind; metadataListener
			// stays stored.
			listener = null;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Called when the connection is lost unexpectedly; the service reference is kept.
			bound = false;
		}
	};

	public void startAndBind(
			Context context, 
			RadioStreamServiceListener listener, 
			StreamMetadataListener metaListener) {
		ALCUtils.debugLog(LOGID, "startAndBind()");
		start(context);
		bind(context, listener, metaListener);
	}

	public void start(Context context) {
    	context.startService(new Intent(context, RadioStreamService.class));

	}

	public void bind(Context context, RadioStreamServiceListener listener, StreamMetadataListener metaListener) {
		// Before the first connection, the listeners wait in fields, and BIND_AUTO_CREATE creates
		// the service if needed. Once bound, they go straight to the service.
		if (bound == false) {
			this.listener = listener;
			this.metadataListener = metaListener;
			context.bindService(new Intent(context, RadioStreamService.class),
					connection, Context.BIND_AUTO_CREATE);
		} else {
			if (service != null) {
				service.setListener(listener);
				service.setStreamMetadataListener(metaListener);
				this.listener = null;
				this.metadataListener = null;
			}
		}
	}

	public void unbindAndStop(Context context) {
		ALCUtils.debugLog(LOGID, "unbindAndStop()");
		// Unbinding first detaches the listeners, so the RS_STOPPED that onDestroy sends reaches
		// no client.
		unbind(context);
		stop(context);
	}

	public void unbind(Context context) {
		if (service != null) {
			service.setListener(null);
			service.setStreamMetadataListener(null);
		}
		// A bind still waiting for its connection holds its listener here: it is released too, and
		// its listeners are dropped so that no late connection attaches them.
		if (bound || listener != null) {
			try {
				bound = false;
				listener = null;
				metadataListener = null;
				context.unbindService(connection);
				service = null;
			} catch (Exception ex) {
				// unbindService throws when the connection is not registered; the binder ends up
				// unbound either way.
				bound = false;
				service = null;
			}
		}
	}

	public void stop(Context context) {
		if (isServiceRunning(context )) {
			try {
				context.stopService(new Intent(context, RadioStreamService.class));
			} catch (Exception ex) {}
		}
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Compares fully qualified class names against every service the ActivityManager
			// lists.
			if ("com.belvinor.audio.mostek.RadioStreamService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when no service instance is held, which lets AudioIntentReceiver fall back to
	 * stopService.
	 */
	public boolean forceStop() {
		if (service != null) {
			service.forceStop();
			return true;
		}
		return false;
	}
}
