package com.belvinor.android.audio;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.FloatMath;

import com.mosteknoloji.radiostreams.core.radio.Radio;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide volume helper. The effective volume is the system music-stream fraction multiplied
 * by playerVolume, so setVolume can reach levels between the system's integer steps.
 */
public class VolumeControl {

    /** Default rate at which GUI elements reflect volume changes */
    final static int VOLUME_MONITOR_RATE_MS = 1000;
    
    /** Kind of indication passed to the system on a volume change. */
    private VolumeChangeIndicator volumeChangeIndicator = VolumeChangeIndicator.SHOW_DIALOG;
    
    /** Gives 1/100 = 1% changes between zero and maximum volume */
    private static final float GRANULARITY = 100;
    
    /**
     * Static, and left at 0 until configure() runs. Kept as a float so that step / max gives a
     * fraction, for example 8 / 15 = 0.533.
     */
    private static float SYSTEM_MAX_VOLUME;
    
    /** Ratio used to set the media player volume. */ 
    private float playerVolume = 1f;
    private static VolumeControl sharedVolumeControl = null;
    private AudioManager audioManager = null;
    /** Media player or radio streamer that will play the volume. */
    private MediaPlayer mediaPlayer = null;
    private Activity activity = null;
    private volatile float monitoredVolume;
    private volatile boolean stopVolumeMonitor;
    
    /** The media player can optionally be set into a low volume mode e.g. when an
     * an incoming phone call takes focus from the media player. */
    private boolean inLowVolumeMode = false;
    
    private Radio radio;
    
    /**
     * Binds to the looper of the thread that constructs the instance, so the first call to
     * sharedVolumeControl() must come from a thread that has a looper.
     */
    private final Handler handler = new Handler();
    private final List<VolumeChangeListener> volumeChangeListeners = new ArrayList<VolumeChangeListener>();
    
    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized VolumeControl sharedVolumeControl() {
        if (sharedVolumeControl == null) {
            sharedVolumeControl = new VolumeControl();
        }
        return sharedVolumeControl;
    }
    
    private VolumeControl() {
        
    }
    
    /**
     * Sets the media player that VolumeControl will play the volume on. Should also call 
     * {@link #configure(Activity)} prior to calling this method. 
     * @param mediaPlayer
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
    
    /**
     * Sets the radio streamer that VolumeControl will play the volume on. 
     * Should also call {@link #configure(Activity)} prior to calling this method.
     *  
     * @param radio
     */
    public void setRadioStreamer(Radio radio) {
        this.radio = radio;
    }
    
    /**
     * Returns true if the specified activity was configured properly.
     *  
     * @param activity
     * @return
     */
    public boolean configure(Activity activity) {
        boolean success;
        // A null activity also clears the audio manager. After that, isConfigured() is true only
        // if a radio is set.
        if (activity == null) {
            this.activity = null;
            audioManager = null;
            success = false;
        } else {
            audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
            this.activity = activity;
            SYSTEM_MAX_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            success = true;
        } 
        return success;
    }
    
    /**
     * Gets the maximum system volume.
     */
    public int getSystemMaxVolume() {
        return (int) SYSTEM_MAX_VOLUME;
    }
    
    /**
     * Returns true if the audio manager, the activity and the media player are set, or if the radio streamer is set.
     */
    public boolean isConfigured() {
        // A radio on its own counts as configured, even without an audio manager or activity.
        return (((audioManager != null) && (activity != null) && (mediaPlayer != null)) || radio != null);
    }
    
    /**
     * 
     * Sets the volume on the media player and the audio manager. 
     * 
     * @param newValue
     */
    public void setVolume(float newValue) {
            if (audioManager != null) {
               // Rounds up, so any non-zero request reaches at least step 1. With max 15, a
               // request of 0.5 gives ceil(7.5) = 8.
               audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) FloatMath.ceil(newValue * SYSTEM_MAX_VOLUME), volumeChangeIndicator.getFlag());
            }
            // Set the player's volume (now as a fraction of the system volume). Call this ONLY after setting the
            // system volume.
            float systemVolume = getSystemVolume();
            // The ratio makes up a gap of 1% or more to a system volume above zero; otherwise it is
            // 1, so no earlier ratio is kept. Example: 0.5 requested, 8/15 = 0.533 set, gap 3.3%,
            // ratio 0.5 / 0.533 = 0.9375.
            playerVolume = (systemVolume > 0 && Math.abs(systemVolume-newValue) * GRANULARITY >= 1) ? newValue / systemVolume : 1f;
            // Failures while setting the player volume are ignored.
            if (mediaPlayer != null) {
                try {
                	mediaPlayer.setVolume(playerVolume, playerVolume);
                } catch (Exception e) {
                	
                }
            } else if (radio != null) {
                try {
                	radio.setVolume(playerVolume);
                } catch (Exception e) {
                	
                }
            }
    }
    
    /** Returns the volume as a float between 0 and 1 representing 0 to 100%. */
    public float getVolume() {
        // Example: 0.533 * 0.9375 = 0.5.
        return getSystemVolume() * playerVolume;
    }
    
    /** Sets the media player into low an audio mode. */
    public synchronized void enterLowVolumeMode() {
        // Does nothing when playerVolume is already 0.1 or lower. playerVolume itself is not
        // changed, so exitLowVolumeMode() can restore it.
        if (playerVolume > 0.1f) {
        	if (mediaPlayer != null){
        		mediaPlayer.setVolume(0.1f, 0.1f);
        	} else if (radio != null){
        		radio.setVolume(0.1f);
        	}
            inLowVolumeMode = true;
        }
    }
    
    /** Sets the media player out of low an audio mode. */
    public synchronized void exitLowVolumeMode() {
        // Has no effect unless enterLowVolumeMode() actually switched the player.
        if (inLowVolumeMode) {
	        	if (mediaPlayer != null){
	        		mediaPlayer.setVolume(playerVolume, playerVolume);
	        	} else if (radio != null){
	        		radio.setVolume(playerVolume);
	        	}
            inLowVolumeMode= false;
        }
        
    }
    
    /** Media player is always in low volume mode when true. */
    public boolean inLowVolumeMode() {
        return inLowVolumeMode;
    }
    
    private float getSystemVolume() {
        // Returns 0 until configure() has supplied an audio manager.
        return  audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / SYSTEM_MAX_VOLUME: 0f;
    }
    
    /**
     * Adds a listener that will be notified of volume changes. Any listener can be removed by passing
     * in the original object passed into this method to the
     * {@link #removeVolumeChangeListener(VolumeChangeListener)} method.    
     *  
     */
    public synchronized void addVolumeChangeListener(final VolumeChangeListener l) {
        // The new listener immediately gets the current volume on the UI thread. configure() must
        // have set an activity first.
        volumeChangeListeners.add(l);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                l.volumeChanged(getVolume());
            }
        });
    }
    
    /**
     * Removes the listener that was originally added via {@link #addVolumeChangeListener(VolumeChangeListener)}. 
     * Note, the object must be the same object so make sure to retain a reference to the object
     * used to add the listener otherwise it cannot be removed.
     */
    public synchronized void removeVolumeChangeListener(VolumeChangeListener l) {
        volumeChangeListeners.remove(l);
    }
    
    /**
     * Iterates through the registered {@link VolumeChangeListener}s and removes each one. This has no
     * effect if no listeners have been registered.
     *  
     */
    public void removeAllVolumeChangeListeners() {
        volumeChangeListeners.clear();
    }
    
    public void startVolumeMonitor() {
        stopVolumeMonitor = false;
        // Sets the baseline, so the first tick reports only a change made since the start.
        monitoredVolume = getVolume();
        primaryVolumeUpdater();
    }
    
    public void stopVolumeMonitor() {
        stopVolumeMonitor = true;
    }
    
    private void notifyVolumeListenersOnMainThread(final float volume) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (VolumeChangeListener l : volumeChangeListeners) {
                       l.volumeChanged(volume); 
                }
            }
        });
    }
    
    private void primaryVolumeUpdater() {
        // Checked once per tick, so a stop takes effect within VOLUME_MONITOR_RATE_MS. Each start
        // call begins another self-rescheduling chain.
        if (!stopVolumeMonitor) {
            float volumeNow = getVolume();
            // notify only if there is a perceptually noticeable change
            if (Math.abs(volumeNow-monitoredVolume) * GRANULARITY >= 1) {
                notifyVolumeListenersOnMainThread(volumeNow);
            }
            monitoredVolume = volumeNow;
            handler.postDelayed(new Runnable() {
                   public void run() {
                       primaryVolumeUpdater();    
                   }
               }, VOLUME_MONITOR_RATE_MS);
        }
    }
    
    public void setVolumeChangeIndicator(VolumeChangeIndicator indicator) {
        this.volumeChangeIndicator = indicator;
    }
    /**
     * Setting this property tells Android what kind of indication to enable during a volume change, 
     * bit flags mean that more than one kind of indicator can be specified. Default is 
     * {@link VolumeChangeIndicator#SHOW_DIALOG}.
     */
    public VolumeChangeIndicator getVolumeChangeIndicator() {
        return volumeChangeIndicator;
    }

    public enum VolumeChangeIndicator {
        /** Instructs Android to play a sound. */
        PLAY_SOUND,
        /** Instructs Android to show its volume dialog. */
        SHOW_DIALOG,
        /** Instructs Android to play a sound, combined with the flag of {@link #SHOW_DIALOG}. */
        PLAY_SOUND_AND_SHOW_DIALOG, 
        /** Default volume settings are not changed. At least one of the notification
         * properties must be on in order for the user to know that the volume change succeeded. */
        NONE;
        
        /**
         * NONE falls to the default, and PLAY_SOUND_AND_SHOW_DIALOG combines FLAG_PLAY_SOUND with
         * FLAG_SHOW_UI.
         */
        int getFlag() {
            int flag;
            switch(this) {
                case PLAY_SOUND:
                    flag = AudioManager.FLAG_PLAY_SOUND;
                    break;
                case SHOW_DIALOG:
                    flag = AudioManager.FLAG_SHOW_UI;
                    break;
                case PLAY_SOUND_AND_SHOW_DIALOG:
                    flag = PLAY_SOUND.getFlag() | SHOW_DIALOG.getFlag();
                    break;
                default: 
                    flag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
            }
            return flag;
        }
    }

    /**
     * 
     * Warning: the listener passed into 
     * {@link VolumeControl#addVolumeChangeListener(VolumeChangeListener)} must be 
     * removed manually since it takes a strong reference to its creator.  
     *
     */
    public interface VolumeChangeListener {
        /**
         * {@link VolumeControl} promises to call this method in the UI thread
         * and whenever the volume changes by at least 1%.  
         * @param volume a number between 0 and 1 where 0 represents 0% volume and
         * 1 represents 100% volume.
         */
        public void volumeChanged(float volume);
    }

}
