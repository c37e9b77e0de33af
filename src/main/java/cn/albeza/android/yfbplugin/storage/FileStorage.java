/*
 * Reads and writes files in the app's private internal storage, with each FileStorage instance
 * bound to one context and one file name. exists() scans the context's file list, and appendLine,
 * createFile, readFirstLine and readAll call it first, so each acts only when the file's presence
 * suits it. reset deletes the file and then recreates it. The static methods take their own
 * context and name and handle whole bitmaps and deletion. Errors are caught and printed, and
 * callers see them only as a false, empty or null result.
 */
package cn.albeza.android.yfbplugin.storage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 内部文件读写工具类<br/>
 * 
 * 提供读取行文本、写入文本、读取文本内容、写入图像等多项方法。
 */
public class FileStorage {
	
	public enum ImageFormat {
		png, jpeg
	}

	private Context context;
	private String fileName;
	private String tag = "PhoneStorageUtil";

	public FileStorage(Context context, String filename) {
		this.context = context;
		this.fileName = filename;
	}

	/**
	 * Decodes the named private file into a Bitmap; the result is null when the file cannot be
	 * opened or BitmapFactory cannot decode its bytes.
	 */
	public static Bitmap loadBitmap(Activity activity, String photoname) {

		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = activity.openFileInput(photoname);
		} catch (FileNotFoundException e) {
			// 没有该文件
			e.printStackTrace();
		}

		if (fileInputStream != null) {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					fileInputStream);
			bitmap = BitmapFactory.decodeStream(bufferedInputStream);
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 判断文件是否已经存在
	 */
	public boolean exists() {
		boolean exists = false;
		// The check is an exact, case-sensitive match against the names the context lists, and it
		// stops at the first hit.
		String[] fileNames = context.fileList();
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i].equals(fileName)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * 存储指定位图到自定义文件名（始终以PNG格式压缩）
	 */
	public static boolean saveBitmap(Activity activity, Bitmap bitmap,
			String fileName, ImageFormat format, int quality) {
		// Clamps quality into 1..100, so 150 becomes 100 and 0 becomes 1, before it is passed to
		// compress.
		if (quality > 100)
			quality = 100;
		else if (quality < 1)
			quality = 1;
		boolean saved = false;

		try {
			// MODE_PRIVATE replaces any existing file of that name; any exception from opening,
			// compressing or closing makes the method return false.
			FileOutputStream fileOutputStream = activity.openFileOutput(
					fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality,
					fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			saved = true;

		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	/**
	 * 删除指定文件
	 */
	public static boolean deleteFile(Context context, String filename) {

		boolean flag = false;
		// An absent name returns false without calling deleteFile; a present name returns whatever
		// the context reports for the delete.
		String[] files = context.fileList();
		for (int i = 0; i < files.length; i++) {
			if (files[i].equals(filename)) {
				boolean deleted = context.deleteFile(filename);
				if (deleted) {
					flag = true;
				}
				break;
			}
		}
		return flag;
	}

	public static void deleteFileQuietly(Context context, String filename) {
		context.deleteFile(filename);
	}

	/**
	 * 向文件中追加一行字符串，换行符由方法负责追加
	 * 
	 * @param line
	 *          要追的加的文本行
	 * @return true, 如果成功追加完毕
	 */
	public boolean appendLine(String line) {
		boolean appended = true;
		FileOutputStream fileOutputStream = null;
		// When the file does not exist, nothing is written and true is still returned, so
		// createFile must run first for the line to be stored.
		if (exists()) {
			try {
				fileOutputStream = context.openFileOutput(fileName,
						Context.MODE_APPEND);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				appended = false;
			}
			// The text is encoded with the platform default charset and one newline is added, so
			// "abc" appends 4 bytes in a one-byte charset.
			byte[] completeLine = (line + "\n").getBytes();
			if (fileOutputStream != null) {
				try {
					fileOutputStream.write(completeLine);
				} catch (IOException e) {
					e.printStackTrace();
					appended = false;
				}
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					appended = false;
				}
			}
		}

		return appended;
	}

	/**
	 * 创建指定文件
	 * 
	 * @return true, if successfully created
	 */
	public boolean createFile() {
		boolean created = false;
		// An existing file is left untouched and reported as false, so false does not always mean
		// a failure.
		if (!exists()) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (fileOutputStream != null) {
				created = true;
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return created;
	}

	/**
	 * 读取文件第一行
	 * 
	 * @return 第一行文本字符串
	 */
	public String readFirstLine() {
		FileInputStream fileInputStream = null;
		String firstLine = "";
		if (exists()) {
			try {
				fileInputStream = context.openFileInput(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(fileInputStream));

			try {
				// readLine returns null for an empty file, so in that case the result is null
				// rather than the empty string.
				firstLine = bufferedReader.readLine();
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			firstLine = "";
		}
		return firstLine;
	}

	/**
	 * 将文本文件全部内容读入一个文本字符串，各行直接相连，不含换行符
	 * 
	 * @return 全部文本字符串
	 */
	public String readAll() {
		FileInputStream fileInputStream = null;
		String allContents = "";
		if (exists()) {
			try {
				fileInputStream = context.openFileInput(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(fileInputStream));
			try {
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					// Line terminators are dropped, so a file holding "ab" and "cd" on two lines
					// yields "abcd".
					allContents += line;
				}
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return allContents;
	}

	/**
	 * 删除并重建文件
	 */
	public void reset() {
		// Deletion must come first because createFile does nothing while the file still exists;
		// the result is an empty file.
		deleteFileQuietly(context, fileName);
		createFile();
	}
}
