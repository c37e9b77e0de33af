/*
 * Loads, saves and deletes image files on external storage, and each operation first checks
 * isSdCardMounted and does nothing when storage is not mounted. save compares the bitmap's pixel
 * byte size with StorageSpaceUtil's free-space figure. It then builds the directory chain under
 * the FileConstants paths one level at a time and writes a PNG into the album folder. Failure
 * comes back as null or false instead of an exception.
 */
package cn.albeza.android.yfbplugin.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.albeza.android.yfbplugin.common.constant.FileConstants;
import cn.albeza.android.yfbplugin.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件管理功能
 */
public class SdCardImageStore {

	/**
	 * Load an image from the sd card.
	 * 
	 * @param imgPath
	 *     图片路径
	 * @return The {@link android.graphics.Bitmap}.
	 */
	public static Bitmap load(String imgPath) {
		Bitmap bitmap = null;
		if (isSdCardMounted()) {
			File file = new File(imgPath);
			if (file.exists()) {

				// try-with-resources closes the stream whether or not decoding succeeds; content
				// that cannot be decoded leaves bitmap null.
				try (FileInputStream in = new FileInputStream(file)) {
					Log.i("load", "getBitmapFromSD be used");
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return bitmap;
	}

	/**
	 * Check the SD card
	 * 
	 * @return SD卡是否已挂载
	 */
	public static Boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount reports false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 保存图片到SD卡  
	 * @param bitmap 要保存的图片
	 * @param albumName 图片分类文件夹名
	 * @param fileName 文件名
	 * @return true 如果保存成功
	 */
	public static boolean save(Bitmap bitmap,String albumName, String fileName) {
		
		boolean stored = false;
		
		Log.i("TAG", "storeInSD");
		Log.i("TAG", "ALBUM_PATH=" + FileConstants.ALBUM_PATH);
		if (isSdCardMounted()) {
			long bitmapSize = 0;
			try {
				// Row bytes times height gives the uncompressed pixel buffer size; for example,
				// 4000 bytes per row over 3000 rows is 12,000,000 bytes.
				bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
			} catch (Exception e1) {
				Logger.getInstance().e("计算bitmap异常");
				return stored;
			}
			Logger.getInstance().info("sdcard剩余大小 size=" + StorageSpaceUtil.getSdCardFreeSpace());
			Logger.getInstance().info("bitmapSize=" + bitmapSize);
			// Free space strictly below the buffer size aborts the save; equal free space counts
			// as enough.
			if (StorageSpaceUtil.getSdCardFreeSpace() < bitmapSize) {
				Logger.getInstance().info("sdcard内存不足");
				return stored;
			}
			// 判断图片父目录是否存在  
			File appDir = new File(FileConstants.APP_DIR);
			// mkdir creates only the last path element, so the app, image and album directories
			// are made in this order, each after its parent.
			if (!appDir.exists()) {
				boolean created = appDir.mkdir();
				Logger.getInstance().info("一级目录创建是否成功：" + created);
			}
			// 判断图片文件夹是否存在,不存在就创建一个  
			File imageDir = new File(FileConstants.IMAGE_DIR);
			if (!imageDir.exists()) {
				boolean created = imageDir.mkdir();
				Logger.getInstance().info("二级目录创建是否成功：" + created);
			}
			
			// 判断图片分类文件夹是否存在,不存在就创建一个  
			File albumDir = new File(FileConstants.IMAGE_DIR + albumName + File.separator);
			if (!albumDir.exists()) {
				boolean created = albumDir.mkdir();
				Logger.getInstance().info("三级级目录创建是否成功：" + created);
			}
			//文件名称  
			File file = new File(FileConstants.IMAGE_DIR + albumName + File.separator + fileName);
			try {

				// An existing file is reused, and the FileOutputStream below truncates it before
				// writing.
				if (!file.exists()) {
					boolean succ = file.createNewFile();
					Logger.getInstance().info("文件创建是否成功：" + succ);
				}
				BufferedOutputStream bufOs = new BufferedOutputStream(new FileOutputStream(file));
				// PNG at quality 100; a false return from compress makes the method return false
				// after the stream is closed.
				boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufOs);
				bufOs.flush();
				bufOs.close();
				if (!compressed) {
					return stored;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return stored;
			}
		
			Log.i("load", "storeInSD be used 存储图片成功");
			stored = true;
		}
		return stored;
	}


	/**
	 * 删除文件.
	 * 
	 * @param imgPath
	 *     文件路径
	 * @return true 如果成功
	 */
	public static boolean deleteFile(String imgPath) {
		boolean removed = false;
		if (isSdCardMounted()) {
			File file = new File(imgPath);
			// Returns false when storage is unmounted or the file is missing; otherwise it returns
			// the result of File.delete.
			if (file.exists()) {
				Log.i("load", "deleteFile be used");
				boolean delete = file.delete();
				if (delete) {
					removed = true;
				}
			}

		}
		return removed;
	}
	
	
}
