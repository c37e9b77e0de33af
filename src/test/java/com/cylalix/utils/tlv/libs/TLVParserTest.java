/*
 * Runs TLVParser on hex input for the given tags and joins the entries it finds as tag=hex-value,
 * separated by spaces. This shows that bytes not belonging to a listed tag are skipped, and that
 * an entry whose value runs past the end is dropped.
 */
package com.cylalix.utils.tlv.libs;

import static org.junit.Assert.assertEquals;

import cn.albeza.android.yfbplugin.util.HexUtil;

import org.junit.Test;

public class TLVParserTest {

	private static String found(String hex, String... tags) {
		StringBuilder sb = new StringBuilder();
		for (TLV tlv : new TLVParser(tags).getTLVs(HexUtil.hexToBytes(hex))) {
			sb.append(tlv.getTag()).append('=').append(HexUtil.bytesToHex(tlv.getData())).append(' ');
		}
		// trim removes the space after the last entry, and an input with no entries gives an empty
		// string.
		return sb.toString().trim();
	}

	@Test
	public void findsTheSampleTagsSkippingTheBytesBetween() {
		// The zero bytes between f304 and 9f79 are skipped. 9f79's length of 07 takes all seven
		// bytes that remain.
		assertEquals("f0d0=010203 f304=01 9f79=01110101010102",
				found("f0d003010203f304010100000000009f790701110101010102", "f0d0", "f304", "9f79"));
	}

	@Test
	public void stopsAtAValueThatRunsPastTheEnd() {
		// The leading 00 and the 0a are skipped. The second 9f79 claims five bytes but only aabb
		// remains, so it is left out.
		assertEquals("9f79=01", found("009f7901010a9f7905aabb", "9f79"));
	}
}
