/*
 * Reports total and free bytes of external storage and of the /data partition by reading StatFs
 * block counts and multiplying by the block size. The external-storage getters return 0 unless
 * storage is mounted. hasEnoughSpace picks one partition from the path prefix and compares its
 * free space with a file's length.
 */
package cn.albeza.android.yfbplugin.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间工具类<br/>
 * 
 * 提供机身存储容量、扩展卡容量查询功能。
 */
public class StorageSpaceUtil {
	/**
	 * 获取SDCARD总的存储空间
	 * 
	 * @return 返回SDCARD总的存储空间 byte
	 */
	public static long getSdCardTotalSpace() {

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
			return getTotalSpace(Environment.getExternalStorageDirectory().toString());
		} else {
			return 0;
		}

	}

	/**
	 * 获取SDCARD剩余的存储空间
	 * 
	 * @return 返回SDCARD剩余的存储空间 byte
	 */
	public static long getSdCardFreeSpace() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
			return getFreeSpace(Environment.getExternalStorageDirectory().toString());
		} else {
			return 0;
		}

	}

	/**
	 * data分区的总空间
	 */
	public static long getDataTotalSpace() {
		return getTotalSpace("/data");
	}

	/**
	 * data的剩余空间
	 */
	public static long getDataFreeSpace() {
		return getFreeSpace("/data");
	}

	/**
	 * 获取可用空间
	 */
	@SuppressWarnings("deprecation")
	private static long getFreeSpace(String path) {
		StatFs stat = new StatFs(path);
		stat.restat(path);
		// Counts only the blocks available to the app, so 1000 free blocks of 4096 bytes give
		// 4,096,000 bytes; the product is taken in long.
		long count = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		return count * blockSize;
	}

	/**
	 * 获取总空间
	 */
	@SuppressWarnings("deprecation")
	private static long getTotalSpace(String path) {
		StatFs stat = new StatFs(path);
		stat.restat(path);
		// Same product over all blocks, giving the partition size rather than the free part.
		long count = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		return count * blockSize;
	}

	@SuppressWarnings("deprecation")
	public static void printSdCardSpace() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// 获取分区的大小
		long blockSize = stat.getBlockSize();
		// 获取分区的可用扇区数
		long availableBlocks = stat.getAvailableBlocks();
		// 获取分区可用扇内存
		@SuppressWarnings("unused")
		long freeMem = availableBlocks * blockSize;

		// 获取分区的所有扇区数
		long allBlocks = stat.getBlockCount();
		// 获取分区的所有内存
		@SuppressWarnings("unused")
		long allMem = allBlocks * blockSize;

	}
	
	/**
	 * 判断传入的文件路径在data分区或sdcard分区是否够整个传输文件用
	 * @param filePath  一个为文件的路径
	 * @return 如果有足够空间，返回true，否则返回false
	 */
	public static boolean hasEnoughSpace(String filePath) {
		// 得到存储文件的路径，计算传入文件的大小
		boolean hasSpace = true;
		File file = new File(filePath);
		// A missing file has length 0, so the check then passes unless the chosen partition has no
		// free bytes.
		long fileSize = file.length();
		// 判断是data还是sdcard
		if(!filePath.startsWith("/sdcard") && !filePath.startsWith("/mnt/sdcard")) {
			// Paths that start with neither sdcard prefix are measured against /data; the <= test
			// means free space equal to the file size counts as not enough.
			if(getDataFreeSpace() <=  fileSize) {
				hasSpace = false;
			}	
		} else {
			if(getSdCardFreeSpace() <=  fileSize) {
				hasSpace = false;
			}
		}
		return hasSpace;
	}
	
	

}
