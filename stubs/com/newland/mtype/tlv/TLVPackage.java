/* Stand-in for the Newland ME reader SDK (no reader here): a BER-TLV list, in order of append. */
package com.newland.mtype.tlv;

import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLVPackage {
    private final Map<Integer, byte[]> items = new LinkedHashMap<Integer, byte[]>();

    /** A null value is left out. */
    public void append(int tag, byte[] value) {
        if (value != null) {
            items.put(tag, value);
        }
    }

    /** The value is given in hex. */
    public void append(int tag, String hexValue) {
        append(tag, ISOUtils.hex2byte(hexValue));
    }

    /** Null when the tag is absent. */
    public byte[] getValue(int tag) {
        return items.get(tag);
    }

    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : items.entrySet()) {
            int tag = e.getKey();
            byte[] v = e.getValue();
            for (int shift = 24; shift >= 0; shift -= 8) {
                if ((tag >>> shift) != 0 || shift == 0) {
                    out.write((tag >>> shift) & 0xff);
                }
            }
            if (v.length > 0xff) {
                out.write(0x82);
                out.write(v.length >> 8);
            } else if (v.length > 0x7f) {
                out.write(0x81);
            }
            out.write(v.length & 0xff);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    public void unpack(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xff;
            if ((tag & 0x1f) == 0x1f) {
                int b;
                do {
                    b = data[i++] & 0xff;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            int len = data[i++] & 0xff;
            if (len > 0x80) {
                int n = len & 0x7f;
                len = 0;
                while (n-- > 0) {
                    len = (len << 8) | (data[i++] & 0xff);
                }
            }
            byte[] v = new byte[len];
            System.arraycopy(data, i, v, 0, len);
            i += len;
            items.put(tag, v);
        }
    }
}
