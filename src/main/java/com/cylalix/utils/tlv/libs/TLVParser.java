package com.cylalix.utils.tlv.libs;

import cn.albeza.android.yfbplugin.util.HexUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the given tags (hex text, any number of bytes each) in a byte string, each followed by a
 * one-byte length and its value. Bytes that start no known tag are skipped.
 */
public class TLVParser {

	private final String[] tags;
	private final byte[][] tagBytes;

	public TLVParser(String[] tags) {
		this.tags = tags;
		tagBytes = new byte[tags.length][];
		for (int i = 0; i < tags.length; i++) {
			tagBytes[i] = HexUtil.hexToBytes(tags[i]);
		}
	}

	public TLV[] getTLVs(byte[] data) {
		List<TLV> found = new ArrayList<TLV>();
		int pos = 0;
		while (pos < data.length) {
			int t = tagAt(data, pos);
			if (t < 0) {
				pos++;
				continue;
			}
			int lenPos = pos + tagBytes[t].length;
			if (lenPos >= data.length) {
				break;
			}
			int len = data[lenPos] & 0xFF;
			if (lenPos + 1 + len > data.length) {
				break;
			}
			byte[] value = new byte[len];
			System.arraycopy(data, lenPos + 1, value, 0, len);
			found.add(new TLV(tags[t], value));
			pos = lenPos + 1 + len;
		}
		return found.toArray(new TLV[0]);
	}

	/** Index of the tag that starts at data[pos], or -1. */
	private int tagAt(byte[] data, int pos) {
		for (int t = 0; t < tagBytes.length; t++) {
			byte[] tag = tagBytes[t];
			boolean match = pos + tag.length <= data.length;
			for (int i = 0; match && i < tag.length; i++) {
				match = data[pos + i] == tag[i];
			}
			if (match) {
				return t;
			}
		}
		return -1;
	}
}
