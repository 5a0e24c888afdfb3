/*
 * Stops the live stream service when audio output is about to become noisy, as when headphones are
 * unplugged, or when a connectivity change leaves both network checks negative. stopLiveStream
 * first asks the shared LiveStreamServiceBinder to force a stop and stops the service directly
 * only when that call returns false.
 */
package com.belvinor.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.belvinor.util.ALCUtils;

public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            stopLiveStream(context);
        }             

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Both checks must fail; a true result from either one keeps the stream running.
            if (!ALCUtils.checkConnection(context) && !ALCUtils.isNetworkConnectivityAvailabe(context)) {
                stopLiveStream(context);
            }
        }
    }

    /**
     * Static, so any context can stop the stream without an instance of this receiver.
     */
    public static void stopLiveStream(Context context) {
        // Stop the live stream service when the running service could not be force-stopped.
        if(LiveStreamServiceBinder.isServiceRunning(context)) {
            final LiveStreamServiceBinder liveStreamServiceBinder = LiveStreamServiceBinder.getInstance();
        	if(!liveStreamServiceBinder.forceStop()) {
        		try {
        			// Exceptions from stopService are swallowed, so a failed stop goes unreported.
        			context.stopService(new Intent(context, LiveStreamService.class));
        		} catch(Exception e) {
        		}
        	}
        }
    }
}
