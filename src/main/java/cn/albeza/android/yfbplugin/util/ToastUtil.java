/*
 * Shows short toasts and a simple alert dialog with a fixed title and a single confirm button.
 */
package cn.albeza.android.yfbplugin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast提示，dialog提示工具类
 */
public class ToastUtil {

    private static ImageView firstImageView;
    private static ImageView secondImageView;
    private static ImageView thirdImageView;
    private static ImageView fourthImageView;
    private static TextView messageTextView;

    public static void showToast(Context context, String info) {
        // Every toast from this class goes through here, so all of them use LENGTH_SHORT.
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String info) {
        showToast(context, info);
    }

    public static void show(Context context, String info,
                                          boolean enable) {
        // Shows the toast only when enable is true; otherwise nothing happens.
        if (enable) {
            showToast(context, info);
        }
    }

    public static void showAlert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alert = builder.create();
        // The dialog that appears comes from this chained Builder.show, which builds a new dialog
        // with the title, message and button already set; the empty click listener leaves the
        // button to simply close it.
        builder.setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }

                ).show();
    }

    public static void showAlertIfEnabled(Context context, String msg,
                                          boolean enable) {
    }


}
