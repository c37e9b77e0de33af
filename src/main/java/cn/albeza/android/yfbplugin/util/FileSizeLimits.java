/*
 * Exposes one fixed download size cap in bytes.
 */
package cn.albeza.android.yfbplugin.util;

/**
 * 下载文件的大小上限
 */
public class FileSizeLimits {

    /**
     * 20 * 1024 * 1024 = 20,971,520, which int arithmetic holds without overflow.
     */
    private static final long MAX_DOWNLOAD_SIZE = 20 * 1024 * 1024;

    public static long getMaxDownloadSize() {
        return MAX_DOWNLOAD_SIZE;
    }
}
