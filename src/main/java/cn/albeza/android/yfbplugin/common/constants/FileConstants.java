/*
 * Names the single file that downloads are written to.
 */
package cn.albeza.android.yfbplugin.common.constants;

/**
 * 下载文件的名字
 */
public class FileConstants {

    public static final String DOWNLOAD_FILE_NAME = "download.tmp";
}
