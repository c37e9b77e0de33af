/*
 * Keeps one shared stack of open activities so a finished payment can close every screen at once.
 * Screens register with addActivity and leave with removeActivity. exitApp finishes every tracked
 * screen, empties the stack, then broadcasts "ExitApp".
 */
package cn.albeza.android.yfbplugin.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity管理：记录打开的界面，支付结束时全部关闭
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final Stack<Activity> activities = new Stack<Activity>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity(Context context) {
        // Iterating a copy keeps the loop valid even if removeActivity changes the stack
        // meanwhile.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * 关闭全部界面，并通知仍在监听的界面（BaseAct 的 ExitApp 广播）退出
     */
    public void exitApp(Context context) {
        finishAllActivity(context);
        context.sendBroadcast(new Intent("ExitApp"));
    }
}
