/*
 * Compound view that inflates a layout holding a SeekBar and keeps it in step with the shared
 * VolumeControl both ways. User drags set the volume to progress / 100, and volume changes
 * reported by VolumeControl move the bar except while the user holds it. start registers this view
 * and starts monitoring, and stop undoes that and clears the MediaPlayer on VolumeControl. A
 * MediaPlayer and a Radio are tracked separately, and each clear method acts only if it is given
 * the one that is current.
 */
package com.belvinor.audio;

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

public class VolumeSliderControl extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, VolumeControl.VolumeChangeListener {
	
	private SeekBar sliderControl;
	
	private boolean volumeSeekControlBeingAdjusted = false;
	
	private MediaPlayer player;
	private Radio radio;
	
	public VolumeSliderControl(Context context) {
		super(context);
		// The layout and the view id are looked up by name at runtime, so renaming those resources
		// breaks this view.
		LayoutInflater.from(context).inflate(ALCUtils.getResourceId("layout", "view_volume"), this, true);
		initView();
	}

	public VolumeSliderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ALCUtils.getResourceId("layout", "view_volume"), this, true);
		initView();
	}
	
	private void initView() {
		sliderControl = findViewById(ALCUtils.getResourceId("id", "sliderControl"));
		sliderControl.setOnSeekBarChangeListener(this);		
	}
	
	public void start(Activity activity) {
		// A null activity skips everything, so no listener is added and no monitor is started.
		if(activity != null) {
			VolumeControl.sharedVolumeControl().configure(activity);
			VolumeControl.sharedVolumeControl().addVolumeChangeListener(this);
			VolumeControl.sharedVolumeControl().startVolumeMonitor();
		}
	}
	
	public void stop() {	
		// Clears configuration, listener, monitor and MediaPlayer; the Radio streamer is not
		// cleared here.
		VolumeControl.sharedVolumeControl().configure(null);
		VolumeControl.sharedVolumeControl().removeVolumeChangeListener(this);
		VolumeControl.sharedVolumeControl().stopVolumeMonitor();
		VolumeControl.sharedVolumeControl().setMediaPlayer(null);
	}
	
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.player = mediaPlayer;
		VolumeControl.sharedVolumeControl().setMediaPlayer(player);
	}
	
	public void clearMediaPlayer(MediaPlayer mediaPlayer) {
		// Identity check: clearing a player that has since been replaced does nothing.
		if(player == mediaPlayer) {
			this.player = null;
			VolumeControl.sharedVolumeControl().setMediaPlayer(player);
		}
	}
	
	public void clearMediaPlayer() {
		// Clears whichever player is current.
		clearMediaPlayer(player);
	}
	
	public void setMediaPlayer(Radio radio) {
		this.radio = radio;
		VolumeControl.sharedVolumeControl().setRadioStreamer(radio);
	}
	
	public void clearMediaPlayer(Radio radio) {
		if(this.radio == radio) {
			this.radio = null;
			VolumeControl.sharedVolumeControl().setRadioStreamer(this.radio);
		}
	}
	
	public void clearRadioStreamer() {
		clearMediaPlayer(radio);
	}
	
	@Override
	public void volumeChanged(float newVolume) {
		System.out.println("volumeChanged: " + newVolume);
		if(!volumeSeekControlBeingAdjusted) {
			// Volume 0..1 maps to progress 0..100, truncated: 0.456 gives 45. Skipped while the
			// user drags so the bar does not jump under the finger.
			sliderControl.setProgress((int)(newVolume * 100F));
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		System.out.println("onProgressChanged: " + progress);
	
		// Only user changes set the volume; progress set from volumeChanged arrives with fromUser
		// false, so it does not feed back into VolumeControl.
		if(fromUser)
			VolumeControl.sharedVolumeControl().setVolume((float)progress / 100F);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		volumeSeekControlBeingAdjusted = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		volumeSeekControlBeingAdjusted = false;
	}
}
