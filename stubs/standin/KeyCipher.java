/*
 * Stand-in support, not product code: the key arithmetic the stand-in readers do inside their
 * secure chip (3DES with double-length keys, check values, ISO 9564 format 0 PIN blocks).
 */
package standin;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class KeyCipher {

    private KeyCipher() {
    }

    /** 3DES-ECB under a 16-byte key; data is zero-padded to whole blocks. */
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            byte[] in = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, in, 0, data.length);
            return c.doFinal(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad key: " + e.getMessage(), e);
        }
    }

    /** The key's check value: its encryption of 8 zero bytes. */
    public static byte[] checkValue(byte[] key) {
        return encrypt(key, new byte[8]);
    }

    /** Clear ISO 9564 format 0 PIN block for the card number. */
    public static byte[] pinBlock(String pin, String pan) {
        String field = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF";
        String account = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] block = ReaderOutput.bytes(field.substring(0, 16));
        byte[] acct = ReaderOutput.bytes(account);
        for (int i = 0; i < 8; i++) {
            block[i] ^= acct[i];
        }
        return block;
    }

    /** A track as BCD: digits, '=' as D, F-padded to whole bytes. */
    public static byte[] trackBcd(String track) {
        return ReaderOutput.bytes(ReaderOutput.track(track));
    }
}
