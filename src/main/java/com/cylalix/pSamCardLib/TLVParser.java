package com.cylalix.pSamCardLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads reader replies made of one-byte tags, one-byte lengths and values. Only the tags given
 * to the constructor count; any other byte between entries is skipped.
 */
public class TLVParser {

	private final byte[] tags;

	public TLVParser(byte[] tags) {
		this.tags = tags;
	}

	/** The entries in the order they stand; one whose value runs past the end is left out. */
	public TLV[] getTLVs(byte[] data) {
		List<TLV> found = new ArrayList<TLV>();
		int i = 0;
		while (i < data.length) {
			if (!isTag(data[i]) || i + 1 >= data.length) {
				i++;
				continue;
			}
			int len = data[i + 1] & 0xFF;
			if (i + 2 + len > data.length) {
				break;
			}
			byte[] value = new byte[len];
			System.arraycopy(data, i + 2, value, 0, len);
			found.add(new TLV(value));
			i += 2 + len;
		}
		return found.toArray(new TLV[0]);
	}

	private boolean isTag(byte b) {
		for (byte tag : tags) {
			if (tag == b) {
				return true;
			}
		}
		return false;
	}
}
