package cn.albeza.android.yfbplugin;

/** The merchant app's callback: told once when the payment ends ("success", "fail" or "cancel"). */
interface IRemoteServiceCallback {
    void payEnd(boolean isEnd, String result);
}
