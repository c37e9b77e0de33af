/*
 * Static helpers that show network and warning messages through ToastUtil.showAlert and create
 * cancelable loading dialogs.
 */
package cn.albeza.android.yfbplugin.dialog;

import android.content.Context;
import android.text.TextUtils;

import cn.albeza.android.yfbplugin.util.ToastUtil;

/**
 * 对话框工具类
 */
public class DialogUtils {

    public static void showNetworkError(Context context) {
        ToastUtil.showAlert(context, "网络不可用，请检查网络设置");
    }

    /**
     * requestType 为 0 时不显示，其他显示可取消的加载框
     */
    public static LoadingDialog showLoading(Context context, int requestType, String msg) {
        // Callers get null in this case, so they must null-check before dismissing or updating the
        // dialog.
        if (requestType == 0) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(context, true,
                TextUtils.isEmpty(msg) ? "加载中..." : msg);
        dialog.show();
        return dialog;
    }

    public static void showWarning(Context context, String msg) {
        ToastUtil.showAlert(context, msg);
    }
}
