/*
 * Gives the plugin's activities a common base. onCreate sets the layout, reads the layout strings
 * and the stored mode, and sets up the crash handler. It then creates an HttpRequester, adds the
 * activity to AppManager and listens for the "ExitApp" broadcast, and onDestroy undoes both
 * registrations. getBigFile, getByte and sendRequest all hand off to mRequester, so they only work
 * after onCreate. askToGiveUpPay and reportPayEnd end a payment by calling the remote callback
 * held by MyIntentService and then asking AppManager to finish all activities.
 */
package cn.albeza.android.yfbplugin.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.MyIntentService;
import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.PrefsUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Base activity. onCreate sets up mBApp, mRequester and the activity registry, so subclasses must
 * call super.onCreate before using them.
 */
public class BaseAct extends Activity {
    public BaseApp mBApp;
    public Context mContext;
    public HttpRequester mRequester;
    public String str_layout_type = "";
    public String str_layout_simple = "";
    public String strMode;
    public Button mBtnLeft;
    public Button mBtnRight;
    public TextView mTxtTitle;
    /**
     * Finishes this activity when "ExitApp" arrives, so one broadcast closes every BaseAct still
     * listening.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ExitApp")) {
                    BaseAct.this.finish();
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
     * never registered throws, so the two calls must stay paired.
     */
    private void regExitBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Asks "是否放弃支付？"; 确认 reports payEnd(true, "cancel") and closes the screens, 取消 keeps
     * the screen.
     */
    public void askToGiveUpPay() {
        new AlertDialogBuilder(mContext).builder().setMessage("是否放弃支付？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 通知调用方支付已取消
                        reportPayEnd("cancel");
                        // 销毁所有的Activity
                        AppLogger.getInstance().error("ExitApp");
                        AppManager.getInstance().finishAllActivity(mContext);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /** Reports the end of the payment to the caller: payEnd(true, result). */
    protected void reportPayEnd(String result) {
        try {
            // The remote callback is read from a static field of MyIntentService, so that field
            // must be set before a payment end is reported.
            MyIntentService.mIRemoteServiceCallback.payEnd(true, result);
        } catch (RemoteException e) {
            e.printStackTrace();
            try {
                // The RemoteException is wrapped in a PayException, which is caught and printed
                // right away, so no failure reaches the caller.
                throw PayException.wrap(e);
            } catch (PayException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void bindWidget() {

    }

    public void getBigFile(Context context, String url, String fileName,int what) {

        mRequester.downloadFile(context, url, fileName,what,"");

    }

    public void getByte(Context context, String url, int what) {

        mRequester.requestBytes(context, url, what,"");
    }

    /**
     * Expects act's layout to contain home_head_left, home_head_right and home_head_title; the
     * left button finishes this BaseAct, and the right button gets no listener here.
     */
    public void initHeadView(Activity act, String strTitle) {

        mBtnLeft = (Button) act.findViewById(R.id.home_head_left);

        mBtnRight = (Button) act.findViewById(R.id.home_head_right);

        mTxtTitle = (TextView) act.findViewById(R.id.home_head_title);

        mBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLogger.getInstance().log("点击了back按钮");
                BaseAct.this.finish();
            }
        });

        mTxtTitle.setText(strTitle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass starts with activity_main as its content; a subclass that calls
        // setContentView after super.onCreate replaces it.
        setContentView(R.layout.activity_main);

        mContext = this;

        str_layout_type = this.getResources().getString(R.string.layout_type);

        str_layout_simple = this.getResources().getString(R.string.layout_simple);

        // The cast requires the manifest's application class to be BaseApp or a subclass; its
        // crash handler is set in BaseApp.onCreate.
        mBApp = (BaseApp) this.getApplication();

        mBApp.getCrashHandler().init(mContext);

        mRequester = new HttpRequester(mBApp, this);

        AppManager.getInstance().addActivity(this);

        regExitBroadCast();

        // strMode is read once here through PrefsUtil with "app_file" and "mode_key", so a later
        // change is seen only by activities created afterwards.
        strMode = PrefsUtil.getInstance().getString("app_file",mContext,"mode_key");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the activity leaves the AppManager registry and stops listening for
        // "ExitApp".
        AppManager.getInstance().removeActivity(this);
        unregisterReceiver(broadcastReceiver);

    }

    /**
     * Passes every argument unchanged to mRequester.requestStringWithParams; the result arrives
     * through listener, not as a return value.
     */
    public void sendRequest(List<NameValuePair> params, final FileCallbackListener listener,
                            Context context, String url,
                            int requestType, String msg, String method) {
                mRequester.requestStringWithParams(params, listener,
                        context, url, requestType, msg, method);
    }

    public void setWidget() {

    }


}
