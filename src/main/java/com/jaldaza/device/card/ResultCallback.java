package com.jaldaza.device.card;

/**
 * What a reader link reports to its caller.
 */
public interface ResultCallback {

	/** A whole reply frame's payload. */
	void onReceive(byte[] data);

	/** 0 connected, -1 frame error, -2 link lost. */
	void onMessage(int code, String message);

	void onTimeout();
}
