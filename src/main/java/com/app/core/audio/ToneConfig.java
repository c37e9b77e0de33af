package com.app.core.audio;

/**
 * Sample rate, baud rate and the mark (one) and space (zero) frequencies of the tone modem.
 */
public class ToneConfig {

	private final int sampleRate;
	private final int baudRate;
	private final int oneFrequency;
	private final int zeroFrequency;

	public ToneConfig(int sampleRate, int baudRate, int oneFrequency, int zeroFrequency) {
		this.sampleRate = sampleRate;
		this.baudRate = baudRate;
		this.oneFrequency = oneFrequency;
		this.zeroFrequency = zeroFrequency;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getOneFrequency() {
		return oneFrequency;
	}

	public int getZeroFrequency() {
		return zeroFrequency;
	}
}
