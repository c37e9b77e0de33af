/*
 * Builds storage directory paths once, when the class loads. Each ends in a separator so names can
 * be appended directly, and ALBUM_PATH equals IMAGE_DIR.
 */
package cn.albeza.android.yfbplugin.common.constant;

import android.os.Environment;

import java.io.File;

/**
 * SD卡上的目录：APP_DIR 下的 IMAGE_DIR 存放各分类图片（IMAGE_DIR + 分类名 + "/" + 文件名）
 */
public class FileConstants {

    public static final String APP_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "yfbplugin" + File.separator;

    public static final String IMAGE_DIR = APP_DIR + "image" + File.separator;

    public static final String ALBUM_PATH = IMAGE_DIR;
}
