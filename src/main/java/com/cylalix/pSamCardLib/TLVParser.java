package com.cylalix.pSamCardLib;

import cn.albeza.android.yfbplugin.util.HexUtil;

/**
 * Reads reader replies made of one-byte tags, one-byte lengths and values, as
 * com.cylalix.utils.tlv.libs.TLVParser reads them: only the tags given to the constructor count,
 * any other byte between entries is skipped, and an entry whose value runs past the end ends the
 * reading.
 */
public class TLVParser {

	private final com.cylalix.utils.tlv.libs.TLVParser parser;

	public TLVParser(byte[] tags) {
		String[] hex = new String[tags.length];
		for (int i = 0; i < tags.length; i++) {
			hex[i] = HexUtil.toHexByte(tags[i]);
		}
		parser = new com.cylalix.utils.tlv.libs.TLVParser(hex);
	}

	/** The entries in the order they stand. */
	public TLV[] getTLVs(byte[] data) {
		com.cylalix.utils.tlv.libs.TLV[] found = parser.getTLVs(data);
		TLV[] tlvs = new TLV[found.length];
		for (int i = 0; i < found.length; i++) {
			tlvs[i] = new TLV(found[i].getData());
		}
		return tlvs;
	}
}
