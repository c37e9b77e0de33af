/*
 * Static accessors that return the running device's SDK level and brand from Build.
 */
package cn.albeza.android.yfbplugin.util;

import android.os.Build;

/**
 * 手机信息工具类
 */
public class DeviceInfoUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
