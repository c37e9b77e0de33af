package cn.albeza.android.yfbplugin.image.store;

import cn.albeza.android.yfbplugin.storage.SdCardImageStore;

/**
 * SD卡图片存取（SdCardImageStore）
 */
public class BitmapStore extends SdCardImageStore {
}
