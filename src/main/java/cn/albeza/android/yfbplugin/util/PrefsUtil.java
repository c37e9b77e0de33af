/*
 * Reads and writes single values in named SharedPreferences files, opened in private mode, through
 * one shared instance. Every call looks the file up again by name from the supplied Context. Each
 * write or clear goes through Editor.commit, which writes synchronously and returns whether it
 * succeeded. A missing key falls back to a fixed default: an empty string, false, true or -1
 * depending on the getter.
 */
package cn.albeza.android.yfbplugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 配置文件工具类
 */


public class PrefsUtil {

    public static final String DEVICE_FILE_NAME = "device_file";
    public static final String DEVICE_NAME_KEY = "device_name";
    public static final String DEVICE_KSN_KEY = "device_ksn";
    public static final String DEVICE_BLUENAME_DATE_KEY = "device_bluename_date";
    public static final String DEVICE_KEY_KEY = "device_key";

    public static final String APP_FILE_NAME = "app_file";
    public static final String APPTYPE_KEY = "apptype_key";

    public static final String MODE_KEY = "mode_key";

    /**
     * Created eagerly; the class has no instance fields, so the shared instance carries no state
     * between calls.
     */
    private static final PrefsUtil INSTANCE = new PrefsUtil();

    public static PrefsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 获取字符串
     * 默认值：""
     *
     * @param fileName 配置文件名
     * @param context  Context
     * @param key      String
     * @return String
     */
    public String getString(String fileName, Context context, String key) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // A missing key returns "", so a stored empty string and an absent key look the same; a
        // key stored with another type makes SharedPreferences throw ClassCastException.
        return helper.getString(key, "");

    }

    public String get(String fileName, Context context, String key) {
        // Alias of getString with the same "" default.
        return getString(fileName, context, key);
    }


    /**
     * 清空配置文件
     */
    public boolean clearPreferences(String fileName, Context context) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // Removes every key in the named file, not only the keys listed in this class;
        // removeAllPreferences does the same.
        SharedPreferences.Editor editor = helper.edit().clear();
        return editor.commit();
    }

    /**
     * 保存int值
     */
    public boolean putInt(String fileName, Context context, String key, int value) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = helper.edit();
        editor.putInt(key, value);
        // commit blocks until the value is written and returns false if the write failed.
        return editor.commit();
    }

    /**
     * 保存字符串
     */
    public boolean putString(String fileName, Context context, String key, String value) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = helper.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 保存boolean的值
     */
    public boolean putBoolean(String fileName, Context context, String key, boolean value) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = helper.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 清空配置文件
     */
    public boolean removeAllPreferences(String fileName, Context context) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = helper.edit().clear();
        return editor.commit();
    }

    /**
     * 获取boolean变量
     * 默认值：false
     */
    public boolean getBoolean(String fileName, Context context, String key) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return helper.getBoolean(key, false);
    }

    /**
     * 获取boolean变量
     * 默认值：true
     */
    public boolean getBooleanDefaultTrue(String fileName, Context context, String key) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // Same lookup as getBoolean, but a missing key reads as true.
        return helper.getBoolean(key, true);
    }

    /**
     * 获取int变量
     * 默认值：-1
     */
    public int getInt(String fileName, Context context, String key) {
        SharedPreferences helper = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // A missing key reads as -1, which cannot be told apart from a stored -1.
        return helper.getInt(key, -1);
    }

}
