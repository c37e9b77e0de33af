/*
 * Derives the signature directory from IMAGE_DIR. sdkSignatureDir is the same path and ends in a
 * separator.
 */
package cn.albeza.android.yfbplugin.config;

import cn.albeza.android.yfbplugin.common.constant.FileConstants;

import java.io.File;

/**
 * 签名图片目录：BitmapStore.save(bitmap, "signature", 文件名) 写入的地方
 */
public class FilePaths {

    public static final String SIGNATURE_DIR = FileConstants.IMAGE_DIR + "signature" + File.separator;

    public static final String sdkSignatureDir = SIGNATURE_DIR;
}
