/*
 * Converts between raw bytes and Base64 text for strings, byte arrays, files and streams. Every
 * path funnels into two stream routines: encodeStreamWithLineLength pushes input through a
 * Base64OutputStream, and decodeStream pulls it through a Base64InputStream, both by way of
 * copyStream. The array and string forms wrap their data in in-memory streams and turn any
 * IOException, including malformed Base64 on decode, into a RuntimeException. The file forms open
 * both files, run the stream routine, and then close output before input, ignoring any failure to
 * close. Line breaks appear only when a caller passes a positive line length; every other entry
 * point passes 0.
 */
package cn.albeza.android.yfbplugin.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Base64Utils {
    /**
     * 将文本进行BASE64编码，使用ASCII作为默认字符集
     *
     * @param text 原文本
     * @return 编码后的字符串
     * @throws RuntimeException
     */
    public static String encode(String text) throws RuntimeException {
        // The text becomes bytes in the platform default charset, not ASCII; ASCII is used only to
        // turn the encoded bytes back into a String.
        byte[] b = Base64Utils.encode(text.getBytes());

        try {
            return new String(b, "ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }
    }

    /**
     * 将文本进行BASE64编码
     *
     * @param text    原文本
     * @param charset 字符集
     * @return 编码后的字符串
     * @throws RuntimeException
     */
    public static String encodeWithCharset(String text, String charset)
            throws RuntimeException {
        byte[] b;
        try {
            // An unknown charset name surfaces as a RuntimeException that carries the name, before
            // any encoding happens.
            b = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported charset: " + charset, e);
        }
        b = encode(b);
        try {
            return new String(b, "ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }
    }

    /**
     * 将文件进行BASE64编码
     *
     * @param in  输入文件
     * @param out 输出文件
     * @throws java.io.IOException
     */
    public static void encodeFile(File in, File out) throws IOException {
        // Both streams start null so the finally block can tell which ones were opened; if opening
        // the output file throws, only the input is closed.
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(in);
            outStream = new FileOutputStream(out);
            // encodeStream passes a line length of 0, so the file receives one unbroken line of
            // Base64.
            encodeStream(inStream, outStream);
        } finally {
            // Each close sits in its own try, so a failure closing the output never skips closing
            // the input; close errors are swallowed, while an error from the encoding itself still
            // propagates.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 将文件进行BASE64编码(设定行长)
     *
     * @param in         输入文件
     * @param out        输出文件
     * @param lineLength 指定输出数据时的行长
     * @throws java.io.IOException
     */
    public static void encodeFileWithLineLength(File in, File out,
                                                int lineLength) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(in);
            outStream = new FileOutputStream(out);
            encodeStreamWithLineLength(inStream, outStream, lineLength);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 将输入流中的数据进行BASE64编码后输出
     *
     * @param in  输入数据流
     * @param out 输出数据流
     * @throws java.io.IOException
     */
    public static void encodeStream(InputStream in, OutputStream out)
            throws IOException {
        encodeStreamWithLineLength(in, out, 0);
    }

    /**
     * 将输入流中的数据进行BASE64编码后输出(设定行长)
     *
     * @param in         输入数据流
     * @param out        输出数据流
     * @param lineLength 指定输出数据时的行长
     * @throws java.io.IOException
     */
    public static void encodeStreamWithLineLength(InputStream in,
                                                  OutputStream out, int lineLength) throws IOException {
        // The line length reaches the wrapper unchanged: a positive value puts CRLF before a group
        // once the line already holds that many characters or more, and 0 or less never breaks.
        Base64OutputStream base64Stream = new Base64OutputStream(out,
                lineLength);
        Base64Utils.copyStream(in, base64Stream);
        // The wrapper is flushed, not closed, so the caller's stream stays open and the last 1 or
        // 2 leftover bytes go out as a padded group. For example, 4 input bytes give one full
        // group from write() and one leftover byte, which flushBuffer emits as 2 characters plus
        // two PAD, 8 characters in all.
        base64Stream.flushBuffer();
    }

    /**
     * 将指定数组中的数据进行BASE64编码
     *
     * @param data 需要进行编码的数据
     * @return 编码后的数据
     * @throws RuntimeException
     */
    public static byte[] encode(byte[] data) throws RuntimeException {
        return encode(data, 0);
    }

    /**
     * 将指定数组中的数据进行BASE64编码(设定行长)
     *
     * @param data       需要进行编码的数据
     * @param lineLength 指定输出数据时的行长
     * @return 编码后的数据
     * @throws RuntimeException
     */
    public static byte[] encode(byte[] data, int lineLength)
            throws RuntimeException {
        // In-memory streams don't fail on their own, so any IOException here is reported as
        // unexpected; closing a ByteArrayOutputStream has no effect, which is why toByteArray
        // still works after the finally.
        ByteArrayInputStream inStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            encodeStreamWithLineLength(inStream, outStream, lineLength);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {
                inStream.close();
            } catch (Throwable e) {
            }
            try {
                outStream.close();
            } catch (Throwable e) {
            }
        }
        return outStream.toByteArray();
    }

    /**
     * 将BASE64编码的的ASCII文本进行解码
     *
     * @param text 需要进行解码的文本
     * @return 解码后的明文
     * @throws RuntimeException
     */
    public static String decode(String text) throws RuntimeException {
        byte[] b;
        try {
            // The Base64 text is read as ASCII, and the decoded bytes are then made into a String
            // with the platform default charset.
            b = text.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }
        // Malformed input reaches here as a RuntimeException from decode(byte[]): a character
        // outside the alphabet, PAD, CR and LF, a truncated group, or data after a padded group.
        b = decode(b);
        return new String(b);
    }

    /**
     * 将BASE64编码的的ASCII文本进行解码
     *
     * @param text    需要进行解码的文本
     * @param charset 编码字符集标识
     * @return 解码后的明文
     * @throws RuntimeException
     */
    public static String decodeWithCharset(String text, String charset)
            throws RuntimeException {
        byte[] b;
        try {
            // The charset applies only to the decoded output; the Base64 text itself is always
            // read as ASCII.
            b = text.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }
        b = decode(b);
        try {
            return new String(b, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported charset: " + charset, e);
        }
    }

    /**
     * 将用BASE64编码的输入文件中的数据解码后输出到输出文件中
     *
     * @param in  输入文件
     * @param out 输出文件
     * @throws java.io.IOException
     */
    public static void decodeFile(File in, File out) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(in);
            outStream = new FileOutputStream(out);
            // Decoded bytes are written as they arrive, so if a bad character appears part way
            // through, output from earlier reads stays in the file and the IOException propagates
            // once both files are closed.
            decodeStream(inStream, outStream);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 将用BASE64编码的输入流中的数据解码后输出到输出流中
     *
     * @param in  输入数据流
     * @param out 输出数据流
     * @throws java.io.IOException
     */
    public static void decodeStream(InputStream in, OutputStream out)
            throws IOException {
        // The decoding wrapper is not closed, so the caller's input stream stays open.
        Base64InputStream base64Stream = new Base64InputStream(in);
        Base64Utils.copyStream(base64Stream, out);
    }

    /**
     * 将指定数组中的BASE64编码数据进行解码
     *
     * @param data BASE64编码的数据
     * @return 解码后的数据
     * @throws RuntimeException
     */
    public static byte[] decode(byte[] data) throws RuntimeException {
        ByteArrayInputStream inStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // With byte-array streams, an IOException here comes from malformed Base64, and it is
            // rethrown as a RuntimeException.
            decodeStream(inStream, outStream);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {
                inStream.close();
            } catch (Throwable e) {
            }
            try {
                outStream.close();
            } catch (Throwable e) {
            }
        }
        return outStream.toByteArray();
    }

    /**
     * 将数据流中的数据输出到输出流
     *
     * @param in  输入数据流
     * @param out 输出数据流
     * @throws java.io.IOException
     */
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buf = new byte[1024];

        // Each read fills at most 1024 bytes, and -1 marks the end. Base64InputStream's
        // read(byte[],int,int) returns -1 only when it read nothing, so a short final chunk is
        // still written.
        for (int n = 0; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
