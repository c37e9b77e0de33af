package com.dalravik.config;

/**
 * How AudioPipe drives the reader.
 */
public class ReaderConfig {

	/** "1": capture only while a message is being answered, and release the recorder between. */
	private final String captureMode;
	/** Extra milliseconds to wait after playing, as text. */
	private final String playDelay;

	public ReaderConfig(String captureMode, String playDelay) {
		this.captureMode = captureMode;
		this.playDelay = playDelay;
	}

	public String getCaptureMode() {
		return captureMode;
	}

	public String getPlayDelay() {
		return playDelay;
	}
}
