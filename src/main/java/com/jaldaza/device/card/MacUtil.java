package com.jaldaza.device.card;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MacUtil {

	/**
	 * ANSI X9.9 MAC (ISO 9797-1 algorithm 1 with DES): data padded with zero bytes to a whole
	 * block, DES-CBC with a zero IV under the first 8 bytes of key; the MAC is the first 4 bytes
	 * of the last block.
	 */
	public static byte[] calculateMac(byte[] data, byte[] key) throws Exception {
		byte[] padded = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
		byte[] out = cipher.doFinal(padded);
		byte[] mac = new byte[4];
		System.arraycopy(out, out.length - 8, mac, 0, 4);
		return mac;
	}
}
