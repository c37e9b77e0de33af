/*
 * Adds callbacks for a downloaded file's path and for string or byte results along with their URL.
 */
package cn.albeza.android.yfbplugin.callback;

public interface FileCallbackListener extends CallbackListener {

	void callbackBigFile(Integer what,String path);

	void callback(Integer what,String url, String result);

	void callbackByte(Integer what,String url, byte[] result);
}
