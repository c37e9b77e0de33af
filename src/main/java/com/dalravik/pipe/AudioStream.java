package com.dalravik.pipe;

import com.dalravik.io.AudioEndpoint;
import com.b.a.prefs.Logger;

import java.io.IOException;

/**
 * This class creates an audio stream for both record and playback.
 */
public abstract class AudioStream {

	static Logger log = Logger.getLogger(AudioStream.class);
	
	/**
	 * this is the interface that we must implement for the callback
	 */
	public interface AudioDataSink {

		/**
		 * callback function for when actual audio data has been captured.
		 * 
		 * @param data
		 *            the captured audio data
		 */
		void onAudioData(byte[] data);
	}

	/**
	 * A flag class for accessing the mutable Boolean. Used to pass boolean
	 * references around
	 * 
	 */
	protected static class Flag {
		public volatile boolean enabled = false;
	}

	/*== audio context=*/
	protected Flag recordState = new Flag();
	protected Flag playState = new Flag();

	/*== Flags to control access (necessary since we allow start/stop flexibility) */
	protected Flag captureGate = new Flag();
	/*== To know if it is released === */
	protected boolean released = false;
	/** callback for data */
	protected AudioDataSink sink = null;
	/** The input stream for record */
	protected AudioEndpoint input = null;
	/** output stream for playback */
	protected AudioEndpoint output = null;

	/**
	 * Constructor.
	 * 
	 * @param input
	 *            the input audio stream
	 * @param output
	 *            the output audio stream
	 */
	public AudioStream(AudioEndpoint input, AudioEndpoint output) {
		this.input = input;
		this.output = output;
	}

	/**
	 * set the sink object for callback
	 * 
	 * @param sink
	 *            the audio data sink object
	 */
	public void setSink(AudioDataSink sink) {
		this.sink = sink;
	}

	/**
	 * Start the audio recording
	 * 
	 * @param recordMode
	 *            the recording mode
	 */
	protected abstract void startRecording(Boolean recordMode);

	/**
	 * This is used to switch the capturing of recorded data
	 * 
	 * @param flag true: enable capture false: stop capture
	 */
	public void setCapturing(boolean flag) {
		synchronized (this.captureGate) {
			this.captureGate.enabled = flag;
		}
	}

	/**
	 * playAudio() is used to actually start playing the passed data
	 * 
	 * @param data
	 *            the byte array holding the audio data
	 * @param len
	 *            length of the data to be played
	 * @throws IOException
	 *             this is thrown if playback state is not active
	 */
	public abstract void playAudio(byte[] data, int len) throws IOException;

	/**
	 * This will stop the playback
	 */
	protected abstract void stopPlayback();

	/**
	 * Start the playback.
	 * 
	 * @param isBassBoostEnabled
	 *            selected bassBoost enabled 
	 */
	protected abstract void startPlayback(Boolean isBassBoostEnabled);

	/**
	 * this function is called to set the state of the recording system
	 * 
	 * @param flag
	 */
	public void setRecordActive(boolean flag) {
		this.recordState.enabled = flag;
	}

	/**
	 * Stop the recording activity
	 */
	protected abstract void stopRecording();

	/**
	 * this is used to clean up all allocated system resources
	 */
	protected abstract void cleanup();

	/**
	 * This is used to assert the state of the playback system
	 */
	public void setPlayActive(boolean flag) {
		this.playState.enabled = flag;
	}

	/**
	 * this is the point of recording entry into the API. This begins recording
	 * 
	 * @param recordMode
	 *            the recording mode
	 * @return a boolean representing the status of the attempt
	 */
	public boolean beginRecording(Boolean recordMode) {
		
		boolean valid = true;		
		synchronized (this.recordState) {
			if (!this.recordState.enabled) {
				this.recordState.enabled = true;
			
				/* Start the recording */
				this.startRecording(recordMode);

			} else {
				valid = false; // recording is currently on
			}

		}
		
		return valid;
	}

	public boolean isReleased() {
		return released;
	}

	/**
	 * This is the point of entry into the API for audio playback. This starts
	 * up playback.
	 * 
	 * @param bassBoostEnabled
	 *            whether bass boost is enabled
	 * @return a boolean representing the status of the attempt
	 */
	public boolean beginPlayback(Boolean bassBoostEnabled) {
		boolean valid = true;
		synchronized (this.playState) {
			if (!this.playState.enabled) {
				this.startPlayback(bassBoostEnabled);
				this.playState.enabled = true;
			} else {
				valid = false;
			}

		}
		return valid;
	}

	/**
	 * This is the point of entry into the API for stopping the recording
	 * activity.
	 */
	public void endRecording() {
		synchronized (this.recordState) {
			if (this.recordState.enabled) {
				this.recordState.enabled = false;
				this.stopRecording();
				this.cleanup();
			}
		}
	}

	/**
	 * This is the point of entry into the API for stopping the playback
	 */
	public void endPlayback() {
		synchronized (this.playState) {
			if (this.playState.enabled) {
				this.playState.enabled = false;
				this.stopPlayback();
				this.cleanup();
			}
		}
	}

	/**
	 * 
	 * @return the record state of the pipe
	 */
	public boolean isRecordActive() {
		return this.recordState.enabled;
	}

	/**
	 * 
	 * @return the play state of the pipe
	 */
	public boolean isPlayActive() {
		return this.playState.enabled;
	}

	/**
	 * 
	 * @return the input audio stream
	 */
	public AudioEndpoint getInput() {
		return input;
	}

	/**
	 * 
	 * @return the output audio stream
	 */
	public AudioEndpoint getOutput() {
		return output;
	}
}
