/*
 * Stand-in support, not product code: the hex and TLV helpers of the stand-in readers, and what the
 * stand-in audio-jack readers make of the card in CardSetting. Those encrypt nothing: track data
 * goes out as BCD hex ('=' as D), the PAN masked.
 */
package standin;

import java.security.SecureRandom;
import java.util.Hashtable;

public final class ReaderOutput {

    private ReaderOutput() {
    }

    /** First six and last four digits of the card number, the rest as '*'. */
    public static String maskedPan() {
        String pan = CardSetting.pan();
        StringBuilder sb = new StringBuilder(pan);
        for (int i = 6; i < pan.length() - 4; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /** A track as the reader sends it: digits as BCD hex, '=' as D, padded with F to whole bytes. */
    public static String track(String track) {
        String t = track.replace('=', 'D');
        return t.length() % 2 == 0 ? t : t + "F";
    }

    /** A fresh random number of n bytes as hex, as a reader draws one per read. */
    public static String random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return hex(b);
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** BER-TLV hex, one level deep: lowercase tag hex to value hex. */
    public static Hashtable<String, String> tlv(String hex) {
        Hashtable<String, String> out = new Hashtable<String, String>();
        byte[] b = bytes(hex);
        int i = 0;
        while (i < b.length) {
            int start = i;
            if ((b[i++] & 0x1F) == 0x1F) {
                while ((b[i++] & 0x80) != 0) {
                }
            }
            String tag = hex.substring(2 * start, 2 * i).toLowerCase();
            int len = b[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0) {
                    len = (len << 8) | (b[i++] & 0xFF);
                }
            }
            out.put(tag, hex.substring(2 * i, 2 * (i + len)));
            i += len;
        }
        return out;
    }

    /** One TLV item from a tag and its value, both hex. */
    public static String item(String tag, String value) {
        int n = value.length() / 2;
        String len = n > 0xFF ? String.format("82%04X", n) : (n > 0x7F ? "81" : "") + String.format("%02X", n);
        return tag + len + value;
    }

    /** The chip's card sequence number (tag 5F34) as hex, or "" when the chip data has none. */
    public static String cardSequence() {
        String seq = tlv(CardSetting.icc()).get("5f34");
        return seq == null ? "" : seq;
    }
}
