/*
 * Converts a fixed hex string to bytes, parses them as TLV records for three expected tags, and
 * prints the bytes and the record count.
 */
package com.cylalix.utils.tlv.libs;

import com.cylalix.pSamCardLib.PSamCardApi;

import java.util.Arrays;

public class Test {

	public static void main(String[] args) throws Exception {
		byte[] data = PSamCardApi.str2bytes("f0d003010203f304010100000000009f790701110101010102");

		System.out.println(Arrays.toString(data));
		String[] tags= new String[]{"f0d0", "f304", "9f79"};

		TLVParser parser = new TLVParser(tags);
		TLV[] tlvs = parser.getTLVs(data);
		System.out.println(tlvs.length);
	}
}
