package cn.albeza.android.yfbplugin.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes bytes in groups of 3 into 4 Base64 characters. close() or flushBuffer() must run to
 * write a final partial group of 1 or 2 bytes.
 */
public class Base64OutputStream extends OutputStream {
    private OutputStream out = null;
    private int buffer = 0;
    private int bufferedBytes = 0;
    private int lineCount = 0;
    private int lineLength = 0;

    /**
     * 初始化Base64输出流的一个实例(自动处理输出流中的数据行长度)
     *
     * @param out 原始输出流
     */
    public Base64OutputStream(OutputStream out) {
        this(out, 76);
    }

    /**
     * 初始化Base64输出流的一个实例(设定输出流中的数据行长度)
     *
     * @param out        原始输出流
     * @param lineLength 行长(多少字节换行),<=0表示不自动换行
     */
    public Base64OutputStream(OutputStream out, int lineLength) {
        this.out = out;
        this.lineLength = lineLength;
    }

    protected void flushBuffer() throws IOException {
        if (bufferedBytes > 0) {

            // write a new line if necessary... A line ends at the first group boundary at or past
            // lineLength, so a length that is not a multiple of 4 rounds up to the next one.
            if ((lineLength > 0) && (lineCount >= lineLength)) {
                out.write("\r\n".getBytes());
                lineCount = 0;
            }

            // convert buffered bytes to as many as 4 b64 characters...
            char c0 = Base64Constants.ALPHABET.charAt(buffer << 8 >>> 26);
            char c1 = Base64Constants.ALPHABET.charAt(buffer << 14 >>> 26);

            char c2 = (bufferedBytes < 2) ? Base64Constants.PAD
                    : Base64Constants.ALPHABET.charAt(buffer << 20 >>> 26);

            char c3 = (bufferedBytes < 3) ? Base64Constants.PAD
                    : Base64Constants.ALPHABET.charAt(buffer << 26 >>> 26);

            // and write them out....
            out.write(c0);
            out.write(c1);
            out.write(c2);
            out.write(c3);

            lineCount += 4;

            // reset for next write...
            bufferedBytes = 0;
            buffer = 0;
        }
    }

    @Override
    public void close() throws IOException {
        flushBuffer();
        out.close();
    }

    @Override
    public void write(int b) throws IOException {

        // The first byte goes into bits 23..16, the second into 15..8 and the third into 7..0. &
        // 0xFF keeps only the low 8 bits of the int argument.
        buffer |= ((b & 0xFF) << ((2 - bufferedBytes) * 8));
        bufferedBytes += 1;

        if (bufferedBytes == 3) {
            flushBuffer();
        }
    }
}
