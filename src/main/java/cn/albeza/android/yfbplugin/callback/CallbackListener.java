/*
 * Receives results, with or without the caller's what code, or as a String.
 */
package cn.albeza.android.yfbplugin.callback;

public interface CallbackListener {

	void callBack(Object result);

	void callBack(int what, Object result);

	void callBackStr(int what, String result);
}
