package com.belvinor.audio.mostek;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belvinor.android.audio.VolumeControl;
import com.belvinor.util.ALCUtils;
import com.mosteknoloji.radiostreams.core.radio.Radio;

/**
 * Compound view that keeps a SeekBar and the shared VolumeControl in step: the shared volume moves
 * the slider, and user drags set the shared volume.
 */
public class VolumeSliderControl extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, VolumeControl.VolumeChangeListener {

    // This view's slider control
    private SeekBar sliderControl;

    // Keep track of when the volume control is being adjusted
    private boolean volumeSeekControlBeingAdjusted = false;

    // Keep track of the current player
    private MediaPlayer player;
    private Radio radio;
    
    public VolumeSliderControl(Context context) {
        super(context);

        // Attaching the inflated layout to this view has to happen before initView, which looks up
        // the slider among this view's children.
        LayoutInflater.from(context).inflate(ALCUtils.getResourceId("layout", "view_volume"), this, true);
        initView();
    }

    public VolumeSliderControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ALCUtils.getResourceId("layout", "view_volume"), this, true);
        initView();
    }

    private void initView() {

        // Pull out slider controls from layout
        sliderControl = findViewById(ALCUtils.getResourceId("id", "sliderControl"));

        sliderControl.setOnSeekBarChangeListener(this);
    }

    /**
     * With a null activity nothing is configured or registered, so this view gets no volume
     * updates until start is called again.
     */
    public void start(Activity activity) {

        if (activity != null) {
            // Configure the volume control with the activity
            VolumeControl.sharedVolumeControl().configure(activity);

            // Add ourself as a listener of volume changes
            VolumeControl.sharedVolumeControl().addVolumeChangeListener(this);

            // Start the volume control monitor
            VolumeControl.sharedVolumeControl().startVolumeMonitor();
        }
    }

    /**
     * VolumeControl is shared, so this clears its activity and media player for every user of it,
     * not only this view.
     */
    public void stop() {

        // Configure the volume control to clear the activity
        VolumeControl.sharedVolumeControl().configure(null);

        // Remove ourself as a listener of volume changes
        VolumeControl.sharedVolumeControl().removeVolumeChangeListener(this);

        // Stop the volume control monitor
        VolumeControl.sharedVolumeControl().stopVolumeMonitor();

        // Clear the media player
        VolumeControl.sharedVolumeControl().setMediaPlayer(null);
    }

    public void setMediaPlayer(MediaPlayer player) {
        this.player = player;
        VolumeControl.sharedVolumeControl().setMediaPlayer(this.player);
    }

    /**
     * Only clears when the given player is the one held here, so an older player cannot detach a
     * newer one.
     */
    public void clearMediaPlayer(MediaPlayer player) {
        if (this.player == player) {
            this.player = null;
            VolumeControl.sharedVolumeControl().setMediaPlayer(this.player);
        }
    }

    public void clearMediaPlayer() {
        clearMediaPlayer(player);
    }
    
    public void setMediaPlayer(Radio radio) {
        this.radio = radio;
        VolumeControl.sharedVolumeControl().setRadioStreamer(this.radio);
    }

    public void clearMediaPlayer(Radio radio) {
        if (this.radio == radio) {
            this.radio = null;
            VolumeControl.sharedVolumeControl().setRadioStreamer(this.radio);
        }
    }

    public void clearRadioStreamer() {
        clearMediaPlayer(radio);
    }    

    /**
     * Received when the volume changes via the volume control.
     *
     * @param volume The new volume between 0.0 and 1.0
     */
    @Override
    public void volumeChanged(float volume) {

        // Set the progress of the slider control, but only if it has not been changed manually
        // by the user!
        if (!volumeSeekControlBeingAdjusted) {
            // Volume in 0.0..1.0 maps to the slider's 0..100, truncated, e.g. 0.456 gives 45. This
            // relies on the slider's max staying 100.
            sliderControl.setProgress((int)(volume * 100));
        }
    }

    // SeekBar.OnSeekBarChangeListener

    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter to
     * distinguish user-initiated changes from those that occurred programmatically.
     *
     * @param seekBar The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max was
     *                 set by setMax(int). (The default value for max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Set the volume if initiated by the user
        if (fromUser) {

            // Set the volume in the volume control
            VolumeControl.sharedVolumeControl().setVolume(progress / 100f);
        }
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this to
     * disable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the user drags, volumeChanged leaves the slider alone so it does not jump under
        // the finger.
        volumeSeekControlBeingAdjusted = true;
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this to
     * re-enable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        volumeSeekControlBeingAdjusted = false;
    }
}
