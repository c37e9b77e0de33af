package com.cylalix.pSamCardLib;

/** One tag-length-value entry of a reader reply. */
public class TLV {

	private final byte[] data;

	public TLV(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
