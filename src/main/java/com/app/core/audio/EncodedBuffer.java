/*
 * Holds PCM or other bytes in data, with position marking the next write slot; the write methods
 * append at position and advance it, and ToneEncoder fills data and sets position to its full
 * length.
 */
package com.app.core.audio;

import com.b.a.prefs.ByteUtils;

/**
 * Encoded Buffer
 * 
 */
public class EncodedBuffer {

	public byte[] data = null;
	
	public int position = 0;
	
	public int offset = 0;
	
	public double lastValue = 0;
	
	public double peakValue = 0;
	
	public double sum = 0;
	
	public ValueListener listener = null;
	
	public ValueListener getListener() {
		return listener;
	}

	public void writeByte(byte v) {
		data[position] = v;
		position++;
	}
	
	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	public void writeShort(short v) {
		// Writes only when two bytes still fit, otherwise the value is dropped and position stays
		// put; writeByte and writeBytes do no such check.
		if ((position + 2) <= data.length) {
			byte[] vs = ByteUtils.shortToBytes(v);
			System.arraycopy(vs, 0, this.data, position, 2);
			position += 2;
		}
	}

	public void writeBytes(byte[] buffer) {
		System.arraycopy(buffer, 0,data, position, buffer.length);
		position += buffer.length;
	}

	
	public interface ValueListener {
		public void onValue(double value);
	}
}
