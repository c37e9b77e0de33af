package com.dalravik.io;

/**
 * One side of the audio jack: its sample rate and the buffer size the pipe chose for it.
 */
public class AudioEndpoint {

	private final int sampleRate;
	private int bufferSize;

	public AudioEndpoint(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
}
