/*
 * Maps an error code to a message and shows it through ToastUtil as a toast or an alert.
 */
package cn.albeza.android.yfbplugin.util;

import android.content.Context;

/**
 * 联网出错提示：3 请求失败，4 文件超过大小限制；showType 0 用Toast，其他用对话框
 */
public class ErrorNotifier {

    public static void showError(Context context, int errorCode, int showType) {
        // Only code 4 has its own text; every other code, 3 included, gets the request-failed
        // message.
        String msg = errorCode == 4 ? "文件超过大小限制" : "网络请求失败，请稍后重试";
        if (showType == 0) {
            ToastUtil.showToast(context, msg);
        } else {
            ToastUtil.showAlert(context, msg);
        }
    }
}
