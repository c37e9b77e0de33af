package cn.albeza.android.yfbplugin.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCodec {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * 将二进制数据编码为BASE64字符串
	 * 
	 * @param binaryData
	 * @return
	 * @throws Exception
	 */
	public static String encodeToString(byte[] binaryData) throws Exception {
		// Base64 output is ASCII, so decoding it with the default charset gives the same text for
		// ASCII-compatible defaults.
		return new String(Base64Utils.encode(binaryData));
	}

	/**
	 * 将base64字符解码保存文件
	 * 
	 * @param targetPath
	 * @param base64Code
	 * @throws Exception
	 */
	public static void decodeToFile(String targetPath, String base64Code)
			throws Exception {
		byte[] buffer = decodeToBytes(base64Code);
		writeBytesToFile(buffer, targetPath);
	}

	/**
	 * 将二进制数据保存到文件
	 * 
	 * @param buffer
	 * @param filePath
	 * @throws Exception
	 */
	public static void writeBytesToFile(byte[] buffer, String filePath)
			throws Exception {
		InputStream in = new ByteArrayInputStream(buffer);
		File destinationFile = new File(filePath);
		// For a bare name such as "a.txt", getParentFile() returns null and the file goes to the
		// working directory.
		if (destinationFile.getParentFile() != null && !destinationFile.getParentFile().exists()) {
			destinationFile.getParentFile().mkdirs();
		}
		// An existing file is overwritten, because FileOutputStream truncates it.
		destinationFile.createNewFile();
		OutputStream out = new FileOutputStream(destinationFile);
		byte[] b = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(b)) != -1) {
			out.write(b, 0, len);
			out.flush();
		}
		out.close();
		in.close();
	}

	/**
	 * 将base64字符解码为二进制数据
	 * 
	 * @param base64Code
	 * @throws Exception
	 */
	public static byte[] decodeToBytes(String base64Code) throws Exception {
		return Base64Utils.decode(base64Code.getBytes());
	}

	/**
	 * 将文件转成base64 字符串
	 * 
	 * @param path 文件路径
	 * @return
	 * @throws Exception
	 */

	public static String encodeFileToString(String path) throws Exception {
		byte[] buffer = readFileBytes(path);
		return encodeToString(buffer);

	}

	/**
	 * 从文件中读取字节数组
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static byte[] readFileBytes(String path) throws Exception {
		byte[] buffer = new byte[0];
		File file = new File(path);
		// A missing file gives an empty array rather than an exception, so encodeFileToString
		// returns "" for it.
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
			byte[] b = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
				out.flush();
			}
			out.close();
			in.close();
			buffer = out.toByteArray();
		}
		return buffer;
	}
}
