/*
 * Stops the radio stream service when audio output is about to become noisy, such as when
 * headphones are unplugged, or when a connectivity change leaves no network because both ALCUtils
 * checks return false.
 */
package com.belvinor.audio.mostek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.belvinor.util.ALCUtils;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
            stopLiveStream(context);
        }
        
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	if (!ALCUtils.checkConnection(context)) {
                if (!ALCUtils.isNetworkConnectivityAvailabe(context)) {
                	stopLiveStream(context);
                }
        	}
        }
    }
    
    public static void stopLiveStream(Context context) {
    	if (RadioStreamServiceBinder.isServiceRunning(context)) {
    		// A bound service is only force-stopped and stays alive. stopService is the fallback
    		// used only when the binder holds no service instance, and any exception from it is
    		// ignored.
    		if (!RadioStreamServiceBinder.getInstance().forceStop()) {
				try {
					context.stopService(new Intent(context, RadioStreamService.class));
				} catch (Exception e) {
				}
    		}
    	}
    }
}
