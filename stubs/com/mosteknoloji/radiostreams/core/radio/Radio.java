/*
 * Stand-in for the radio streaming library: a small replacement written for this build, not the
 * real library. It opens the stream, reads its ICY titles and reports states and titles to the
 * listener. There is no sound device here, so the audio bytes are read and dropped.
 */
package com.mosteknoloji.radiostreams.core.radio;

import java.io.IOException;

public abstract class Radio {

	public enum RadioState {
		RADIO_STATE_STOPPED, RADIO_STATE_CONNECTING, RADIO_STATE_BUFFERING, RADIO_STATE_PLAYING, RADIO_STATE_ERROR
	}

	public enum RadioError {
		RADIO_ERROR_PLAYLIST_PARSING, RADIO_ERROR_FILE_STREAM_OPEN, RADIO_ERROR_DECODING, RADIO_ERROR_NETWORK_ERROR
	}

	public interface RadioChangeListener {
		void radioStateChanged(RadioState newState);

		void radioMetadataChanged(IcyMetadata newMetadata);
	}

	private RadioChangeListener listener;
	private volatile Thread thread;
	private RadioState state = RadioState.RADIO_STATE_STOPPED;
	private RadioError radioError;

	/** Opens the stream and reads it until it fails or pause() ends it. Runs on the radio thread. */
	protected abstract void stream() throws IOException;

	/** Unblocks a read in progress; called by pause(). */
	protected void close() {
	}

	public void setVolume(float volume) {
		// No sound device: the audio is dropped, so there is no gain to apply.
	}

	public void setRadioChangeListener(RadioChangeListener listener) {
		this.listener = listener;
	}

	public RadioError getRadioError() {
		return radioError;
	}

	public boolean isPlaying() {
		return thread != null;
	}

	/** Connects and streams on a thread of its own; the listener is called from that thread. */
	public synchronized void play() {
		if (thread == null) {
			thread = new Thread("Radio") {
				public void run() {
					setState(RadioState.RADIO_STATE_CONNECTING);
					try {
						stream();
					} catch (IOException e) {
						// Failing before the stream was open is an open error, later a network one.
						radioError = state == RadioState.RADIO_STATE_CONNECTING
								? RadioError.RADIO_ERROR_FILE_STREAM_OPEN : RadioError.RADIO_ERROR_NETWORK_ERROR;
						setState(RadioState.RADIO_STATE_ERROR);
					}
					synchronized (Radio.this) {
						if (thread == this) {
							thread = null;
						}
					}
				}
			};
			thread.start();
		}
	}

	/** Ends the stream; the radio thread reports nothing more. */
	public synchronized void pause() {
		thread = null;
		close();
		state = RadioState.RADIO_STATE_STOPPED;
		listener.radioStateChanged(state);
	}

	/** True on a radio thread that pause() has let go. */
	protected boolean isStopped() {
		return Thread.currentThread() != thread;
	}

	protected RadioState getState() {
		return state;
	}

	protected void setState(RadioState newState) {
		if (!isStopped()) {
			state = newState;
			listener.radioStateChanged(newState);
		}
	}

	protected void setMetadata(IcyMetadata metadata) {
		if (!isStopped()) {
			listener.radioMetadataChanged(metadata);
		}
	}
}
