package com.cylalix.utils.tlv.libs;

/**
 * One tag, as its hex text, with its value.
 */
public class TLV {

	private final String tag;
	private final byte[] data;

	public TLV(String tag, byte[] data) {
		this.tag = tag;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public byte[] getData() {
		return data;
	}
}
