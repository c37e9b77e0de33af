/*
 * Starts background HTTP work for screens: a byte fetch, a file download, and string requests by
 * GET, POST or multipart POST, each run by its own AsyncTask. Every public request method first
 * checks connectivity, then silently drops the call if the app's plugin map already holds a
 * connection for that URL. A task creates a connection in onPreExecute and registers it under the
 * URL, runs it in doInBackground, unregisters it in a finally block, and reports to a
 * FileCallbackListener in onPostExecute. ByteTask and StringTask also show a loading dialog;
 * dismissing it cancels the task and aborts the URL's registered connection, and a task whose
 * connection is flagged aborted logs instead of calling back.
 */
package cn.albeza.android.yfbplugin.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import cn.albeza.android.yfbplugin.base.BaseApp;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.dialog.DialogUtils;
import cn.albeza.android.yfbplugin.dialog.LoadingDialog;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.ErrorNotifier;
import cn.albeza.android.yfbplugin.util.TaskRegistry;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.FormBodyPart;

public class HttpRequester {

    /**
     * app supplies connectivity, new connections and the URL-keyed connection registry; context is
     * the constructor's Context, used for loading dialogs and storage toasts, while network errors
     * and callbacks use the Context passed with each call.
     */
    private BaseApp app;
    private Context context;
    private LoadingDialog progressDialog;
    /**
     * These strings are compared against StringTask's method; any other value makes no request and
     * ends as -1.
     */
    public static String postMethod = "post";
    public static String getMethod = "get";
    public static String postPartsMethod = "post_parts";

    public HttpRequester(BaseApp app, Context context) {
        this.context = context;
        this.app = app;
    }

    /**
     * 请求二进制数据
     *
     * @param url
     * @param requestType
     * @param msg
     */
    public void requestBytes(Context mContext, String url, final int requestType,
                             String msg) {
        if (!app.isNetworkConnected()) {
            DialogUtils.showNetworkError(mContext);
        } else if (!app.plugins.containsKey(url)) {
            // The task casts mContext to FileCallbackListener in its constructor, so a Context
            // that doesn't implement it fails there with a ClassCastException.
            ByteTask task = new ByteTask(mContext, url, requestType, msg);
            task.execute();
        }
    }

    /**
     * 下载大文件
     *
     * @param url
     * @param savePath
     * @param requestType
     * @param msg
     */
    public void downloadFile(Context mContext, String url, String savePath,
                             final int requestType, String msg) {
        // Mounted external storage is required; otherwise a toast is shown on the constructor's
        // context and nothing starts. This kind of request shows no loading dialog.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "sd卡不存在", Toast.LENGTH_SHORT).show();
        } else if (!app.isNetworkConnected()) {
            DialogUtils.showNetworkError(mContext);
        } else if (!app.plugins.containsKey(url)) {
            BigFileTask task = new BigFileTask(mContext, url, savePath);
            task.execute();
        }
    }

    /**
     * Cancelling fires that dialog's dismiss listener, which cancels its task and aborts the
     * connection registered for its URL.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 下载大文件
     *
     * @param url
     * @param savePath
     * @param handler     更新progressbar进度的UI类
     */
    public void downloadFileWithHandler(Context mContext, String url,
                                        String savePath, Handler handler) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "sd卡不存在", Toast.LENGTH_SHORT).show();
        } else if (!app.isNetworkConnected()) {
            DialogUtils.showNetworkError(mContext);
        } else if (!app.plugins.containsKey(url)) {
            // The handler is attached to the new connection in the task's onPreExecute, before the
            // download starts.
            BigFileTask task = new BigFileTask(mContext, url, savePath, handler);
            task.execute();
        }
    }

    /**
     * Only the latest dialog is held in progressDialog, and cancelProgressDialog acts on that one,
     * whichever request opened it. Each task keeps the dialog it opened and cancels only that one.
     */
    public void showProgressDialog(final AsyncTask<?, ?, ?> task, int requestType,
                                   final String url, String msg) {
        // If showLoading returns no dialog, or one that isn't showing, no dismiss listener is set
        // and the request can't be cancelled from a dialog.
        progressDialog = DialogUtils.showLoading(context, requestType, msg);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // This runs on every dismissal, including the cancel() in a task's
                            // handleResult after the request finishes; by then the background step
                            // has already called removePlugin for the URL.
                            TaskRegistry.cancel(task);
                            cancelTask(url);
                        }
                    });
        }
    }

    /**
     * 二进制数据上传
     *
     * @param parts 上传的数据项
     */
    public void requestStringWithParts(final FileCallbackListener c,
                                       Context mContext, String url, final int requestType, String msg,
                                       String method, Handler handler, FormBodyPart... parts) {
        if (!app.isNetworkConnected()) {
            DialogUtils.showNetworkError(mContext);
        } else if (!app.plugins.containsKey(url)) {
            // This task carries parts and no params; which HttpConnection call it makes is chosen
            // later from method.
            StringTask task = new StringTask(c, mContext, url, requestType,
                    msg, method, handler, parts);
            task.execute();
        }
    }

    /**
     * Aborts whatever connection the app currently returns for the URL; a null lookup is ignored.
     */
    public void cancelTask(String url) {
        HttpConnection conn = app.getPlugin(url);
        if (null != conn) {
            conn.abort();
        }
    }

    /**
     * 普通的String数据上传和下载
     *
     * @param params
     * @param requestType
     * @param msg
     * @param method
     */
    public void requestStringWithParams(List<NameValuePair> params,
                                        final FileCallbackListener c, Context mContext, String url,
                                        final int requestType, String msg, String method) {
        if (!app.isNetworkConnected()) {
            DialogUtils.showNetworkError(mContext);
        } else if (!app.plugins.containsKey(url)) {
            // This task carries params and no parts, which are sent by post or get depending on
            // method.
            StringTask task = new StringTask(params, c, mContext, url,
                    requestType, msg, method);
            task.execute();
        }
    }

    /**
     * The result code comes straight from HttpConnection.download, with -1 standing for a thrown
     * exception or a missing connection.
     */
    private class BigFileTask extends AsyncTask<Integer, Integer, Integer> {

        private HttpConnection connection;
        int result = -1;
        FileCallbackListener callback;
        private Context context;
        private String url;
        private String savePath;
        private Handler handler;

        public BigFileTask(Context context, String url, String savePath) {
            // The Context doubles as the callback, so it must implement FileCallbackListener.
            callback = (FileCallbackListener) context;
            this.context = context;
            this.url = url;
            this.savePath = savePath;
        }

        public BigFileTask(Context context, String url, String savePath,
                           Handler handler) {
            callback = (FileCallbackListener) context;
            this.context = context;
            this.url = url;
            this.savePath = savePath;
            this.handler = handler;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and registered on the UI thread before doInBackground, which is what lets
            // the duplicate-URL check in the public methods see it at once.
            connection = app.createDefaultPlugin();
            if (handler != null) {
                connection.setHandler(handler);
            }
            app.putPlugin(url, connection);
        }

        private void deleteTempFile() {
            // The file removed is the URL's last path segment inside savePath; for example, a URL
            // ending in "/dl/app.apk" deletes app.apk there. A URL with no slash uses the whole
            // URL as the name.
            String name = url.substring(url.lastIndexOf("/") + 1, url.length());
            File file = new File(savePath, name);
            if (file.exists()) {
                file.delete();
            }
        }

        protected Integer downloadInBackground(Integer... params) {
            if (null == connection) {
                return -1;
            }

            try {
                // Exceptions become -1; removePlugin in finally unregisters the URL on success and
                // failure alike, so a new request for it can start.
                result = connection.download(url, savePath);
            } catch (Exception e) {
                return -1;
            } finally {
                app.removePlugin(url);
            }

            return result;
        }

        // 根据请求结果做出对应处理
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // On -1, an error is shown and the partly written file is deleted before the callback;
            // any other code, -2 included, goes to the callback unchanged.
            if (-1 == result) {
                ErrorNotifier.showError(context, 3, 0);
                deleteTempFile();
                callback.callbackBigFile(result, url);
            } else if (-2 == result) {
                callback.callbackBigFile(result, url);
            } else if (null != callback) {
                callback.callbackBigFile(result, url);
            }
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return downloadInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }

    private class ByteTask extends AsyncTask<Integer, Integer, Integer> {

        private HttpConnection connection;
        private LoadingDialog dialog;
        byte[] data = null;
        FileCallbackListener callback;
        private Context context;
        private String url;
        private int requestType;
        private String message;

        public ByteTask(Context mContext, String url, int requestType,
                        String msg) {
            callback = (FileCallbackListener) mContext;
            this.context = mContext;
            this.url = url;
            this.requestType = requestType;
            this.message = msg;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is read back from progressDialog right after it is shown and kept, so a
            // later request that replaces progressDialog doesn't change which dialog this task
            // closes.
            showProgressDialog(this, requestType, url, message);
            dialog = progressDialog;
            connection = app.createDefaultPlugin();
            app.putPlugin(url, connection);
        }

        protected Integer downloadInBackground(Integer... params) {
            if (connection == null) {
                return -1;
            }

            try {
                // Returns 0 whenever requestBytes doesn't throw, even if data is null;
                // handleResult then logs instead of calling back.
                data = connection.requestBytes(url, app);
            } catch (Exception e) {
                return -1;
            } finally {
                app.removePlugin(url);
            }

            return 0;
        }

        // 根据请求结果做出对应处理
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // Cancelling the dialog here also fires the dismiss listener set in
            // showProgressDialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            // When the connection's aborted flag is set, only a log line is written and the
            // callback is not called.
            if (connection.aborted) {
                AppLogger.getInstance().log("被强制关闭了");
            } else if (-1 == result) {
                // A failure shows an error and still calls back; after an exception data is null.
                ErrorNotifier.showError(context, 3, 0);
                callback.callbackByte(result, url, data);
            } else if (-2 == result) {
                ErrorNotifier.showError(context, 4, 0);
                callback.callbackByte(result, url, data);
            } else if (null != callback) {// 正常结束
                if (data == null) {
                    AppLogger.getInstance().log("没有获取到数据");
                } else {
                    callback.callbackByte(result, url, data);
                }
            }
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return downloadInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }

    private class StringTask extends AsyncTask<Integer, Integer, Integer> {

        private HttpConnection connection;
        private LoadingDialog dialog;
        String result = null;
        FileCallbackListener callback;
        FormBodyPart[] parts;
        private Context context;
        private String url;
        private int requestType;
        private String message;
        private String method;
        List<NameValuePair> params;

        public StringTask(FileCallbackListener c, Context mContext,
                          String url, int requestType, String msg, String method,
                          Handler handler, FormBodyPart[] parts) {
            callback = c;
            this.parts = parts;
            this.context = mContext;
            this.url = url;
            this.requestType = requestType;
            this.message = msg;
            this.method = method;
        }

        public StringTask(List<NameValuePair> params, FileCallbackListener c,
                          Context mContext, String url, int requestType, String msg,
                          String method) {
            callback = c;
            this.params = params;
            this.context = mContext;
            this.url = url;
            this.requestType = requestType;
            this.message = msg;
            this.method = method;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(this, requestType, url, message);
            dialog = progressDialog;
            connection = app.createDefaultPlugin();
            app.putPlugin(url, connection);
        }

        protected Integer requestInBackground(Integer... params) {
            if (connection == null) {
                return -1;
            }
            try {
                // method picks the call: post and get send params, and post_parts sends parts. A
                // method matching none leaves result null, and a null method throws inside the
                // try, so both end as -1.
                if (method.equals(HttpRequester.postMethod)) {
                    result = connection.post(this.params,url);
                } else if (method.equals(HttpRequester.postPartsMethod)) {
                    result = connection.postParts(url, parts);
                } else if (method.equals(HttpRequester.getMethod)) {
                    result = connection.get(this.params, url);
                }
                AppLogger.getInstance().log("receive data=" + result);
                // An empty reply counts as failure, so the callback gets -1 together with the null
                // or empty string.
                if (result == null || "".equals(result)) {
                    return -1;
                }
            } catch (Exception e) {
                return -1;
            } finally {
                app.removePlugin(url);
            }

            return 0;
        }

        // 根据请求结果做出对应处理
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            if (connection.aborted) {
                AppLogger.getInstance().log("联网操作被强制关闭了");
            } else if (-1 == result && null != callback) {
                callback.callback(result, url, this.result);
            } else if (null != callback) {
                if (this.result == null) {
                    AppLogger.getInstance().log("没有获取到数据");
                } else {
                    // If the callback throws while handling a successful reply, it is called a
                    // second time with -1 and a fixed error string, so a callback can be invoked
                    // twice for one request.
                    try {
                        callback.callback(result, url, this.result);
                    } catch (Exception e) {
                        callback.callback(-1, url, "数据异常");
                    }
                }
            }
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }
}
