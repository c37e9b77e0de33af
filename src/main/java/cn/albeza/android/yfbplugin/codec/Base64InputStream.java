package cn.albeza.android.yfbplugin.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Base64 one byte per read(). Only alphabet characters, PAD, CR and LF are accepted. Any
 * other character, a stream ending mid-group, or data other than line breaks after a padded group
 * throws IOException.
 */
public class Base64InputStream extends InputStream {
    private InputStream in = null;
    private int[] buffer = null;
    private int position = 0;
    private boolean eof = false;

    /**
     * 初始化Base64输入流的一个实例
     *
     * @param in 原始输入流
     */
    public Base64InputStream(InputStream in) {
        this.in = in;
    }

    private void fillBuffer() throws IOException {

        char[] quad = new char[4];

        int quadPos = 0;
        int bits = 0;
        int numPads = 0;

        while (quadPos < 4) {
            int b = in.read();
            // end of stream?
            if (b == -1) {
                // Ending exactly on a group boundary is normal end of stream; ending part way
                // through a group is an error.
                if (quadPos != 0) {
                    throw new IOException("Bad base64 stream");
                }

                buffer = new int[0];
                eof = true;
                return;
            }

            char ch = (char) b;

            if ((Base64Constants.ALPHABET.indexOf(ch) != -1)
                    || (ch == Base64Constants.PAD)) {
                quad[quadPos++] = ch;
            } else if ((ch != '\r') && (ch != '\n')) {
                throw new IOException("Bad base64 stream");
            }
        }

        // padding may only be followed by padding
        for (int i = 0; i < 4; i++) {
            if (quad[i] == Base64Constants.PAD) {
                if (numPads == 0) {
                    numPads = 1;
                }
            } else if (numPads != 0) {
                throw new IOException("Bad base64 stream");
            }
        }

        // are we at end of stream? Only line breaks may follow a padded group.
        if (quad[3] == Base64Constants.PAD) {
            int b;
            while (((b = in.read()) == '\r') || (b == '\n')) {
            }
            if (b != -1) {
                throw new IOException("Bad base64 stream");
            }

            eof = true;
        }

        // Two pads give 1 byte, one pad gives 2, none gives 3.
        int len = (quad[3] == Base64Constants.PAD)
                ? ((quad[2] == Base64Constants.PAD) ? 1 : 2) : 3;

        for (int i = 0; i < 4; i++) {
            if (quad[i] != Base64Constants.PAD) {
                // Each character supplies 6 bits of a 24-bit value, first character highest.
                bits |= Base64Constants.ALPHABET.indexOf(quad[i]) << (6 * (3 - i));
            }
        }

        buffer = new int[len];

        for (int j = 0; j < len; j++) {
            buffer[j] = (bits >>> (8 * (2 - j))) & 0xFF;
        }
    }

    /**
     * Reads byte by byte like InputStream's, but lets a bad character's IOException through
     * instead of ending the block early and skipping it.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        for (int c; n < len && (c = read()) != -1; n++) {
            b[off + n] = (byte) c;
        }
        return (n == 0 && len > 0) ? -1 : n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int read() throws IOException {
        int result = -1;

        if ((buffer == null) || (position == buffer.length)) {
            if (!eof) {
                fillBuffer();
            } else {
                return result;
            }

            // An empty buffer marks end of stream. eof is already true, so later reads return -1
            // directly.
            if (buffer.length == 0) {
                buffer = null;
                return result;
            }

            position = 0;
        }

        return buffer[position++];
    }
}
