/*
 * Wraps a supplied Apache HttpClient to send GET, POST, PUT and multipart requests and read a 200
 * response body into a UTF-8 string, a byte array or a file on disk. Each request method stores
 * its request object in a field before executing it, so abort can cancel the latest GET, POST or
 * PUT from another thread. A status other than 200, or a response with no entity, gives null, or
 * leaves the download result at 0. Download progress goes to a Handler only after setHandler.
 * Multipart upload progress flows from the ProgressMultipartEntity listener into the log, measured
 * against totalSize.
 */
package cn.albeza.android.yfbplugin.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.albeza.android.yfbplugin.base.BaseApp;
import cn.albeza.android.yfbplugin.common.constants.FileConstants;
import cn.albeza.android.yfbplugin.net.ProgressMultipartEntity;
import cn.albeza.android.yfbplugin.util.FileSizeLimits;
import cn.albeza.android.yfbplugin.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class HttpConnection {

	private HttpClient httpClient;
	private HttpGet getRequest;
	private HttpPost postRequest;
    private HttpPut putRequest;
	private HttpResponse resp;
	private HttpEntity entity;
	/**
	 * Set to true by abort and never reset within this class.
	 */
	public boolean aborted = false;
	private boolean keepAlive = false;
	private boolean progressEnabled = false;
	/**
	 * Percent of the current download, reset to 0 at the start of each download and updated only
	 * while progress is enabled.
	 */
	public int progressPercent = 0;
	private Handler mHandler;
	/**
	 * Content length of the multipart entity last built by postParts; its progress listener
	 * divides by it.
	 */
	long totalSize = 0;
	private BaseApp app;

	/**
	 * With this constructor keepAlive stays false; the other constructor leaves app null.
	 */
	public HttpConnection(HttpClient httpClient,BaseApp app) {
		this.httpClient = httpClient;
		this.app = app;
	}

	public HttpConnection(HttpClient httpClient, boolean keepAlive) {
		this.httpClient = httpClient;
		this.keepAlive = keepAlive;
	}

	public static String buildUrl(String url, List<NameValuePair> params) {
		if (params != null) {
			String strParams = URLEncodedUtils.format(params, "UTF-8");
			if (url.indexOf("?") == -1) {
				url = url + "?" + strParams;
			} else {
				url = url + "&" + strParams;
			}
		}
		// The query can carry card, track and PIN data: only the address is logged.
		Logger.getInstance().log("send url=" + url.split("\\?")[0]);
		return url;
	}

	/**
	 * Each stream is closed in its own try, so a failure on the first still lets the second close;
	 * errors are printed and swallowed.
	 */
	private void closeStreams(InputStream in,
                              ByteArrayOutputStream baos){
        Log.i("TAG", "------------------closeStream-------------------");
		if (in!=null){
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (baos!=null){
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 1 if the file already exists, -1 without a client,
	 * -2 if the content is larger than the allowed size, otherwise 0.
	 */
	public int download(String url, String path) throws Exception {
		int result = 0;
		progressPercent = 0;
		InputStream in = null;
		OutputStream out = null;
		// The name is fixed, so every download into the same folder targets the same file.
		String name = FileConstants.DOWNLOAD_FILE_NAME;
		File folder = new File(path);
		// mkdir creates only the final folder level, not missing parents.
		if (!folder.exists()) {
			folder.mkdir();
		}
		File file = new File(path, name);
		// An existing file returns 1 without sending any request, whichever URL it came from.
		if (file.exists()) {
			result = 1;
		} else {
			try {
				if (httpClient != null) {
					getRequest = new HttpGet(url);
					resp = httpClient.execute(getRequest);
					int statusCode = resp.getStatusLine().getStatusCode();
					// Any other status leaves result at 0 and writes no file.
					if (HttpStatus.SC_OK == statusCode) {
						HttpEntity entity = resp.getEntity();
						long contentLength = entity.getContentLength();
						long numread = 0;
						if (entity != null) {
							// Over-limit content is refused before any byte is read, giving -2.
							if (entity.getContentLength() <= FileSizeLimits
									.getMaxDownloadSize()) {
								in = entity.getContent();
								out = new FileOutputStream(file);
								byte[] buf = new byte[8192];
								int j;
								while ((j = in.read(buf)) > 0) {
									out.write(buf, 0, j);
									out.flush();
									// This runs only after setHandler. For example, 4096
									// of 16384 bytes read gives p 0.25 and progressPercent 25. The
									// message then carries 25 in what and "4096/16384" in obj.
									if (progressEnabled) {
										numread += j;
										float p = (float) (numread)
												/ contentLength;
										progressPercent = (int) (p * 100);
										Message message = new Message();
										message.what = progressPercent;
										message.obj = numread + "/"
												+ contentLength;
										mHandler.sendMessage(message);
									}
								}
							} else {
								result = -2;
							}
						}
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {
				// A download cut short (network error, abort) leaves no partial file, which later
				// calls would take as already downloaded.
				file.delete();
				// The exception still reaches the caller after the cleanup.
				throw e;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * The map entries become request headers, not form fields. A null or empty body sends the POST
	 * without an entity. The method returns the 200 body as UTF-8 text, else null.
	 */
	public String postWithBody(String url, String body,
			Map<String, String> params) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		String resbody = null;
		try {
			// HttpPost
			postRequest = new HttpPost(url);
			Set<String> keys = params.keySet();
			if (keys != null) {
				for (String key : keys) {
					String value = params.get(key);
					postRequest.addHeader(key, value);
				}
			}

			if (!TextUtils.isEmpty(body)) {
				StringEntity entity = new StringEntity(body,
						HTTP.UTF_8);
				postRequest.setEntity(entity);
			}

			resp = httpClient.execute(postRequest);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int nNum = 0;
					while ((nNum = in.read(buffer)) != -1) {
						out.write(buffer, 0, nNum);
						out.flush();
					}
					resbody = out.toString(HTTP.UTF_8);
				}
			}

		} finally {
            closeStreams(in,out);
		}
		return resbody;
	}

	public String get(String baseurl, StringBuilder getParams,
			Map<String, String> headers) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		String resbody = null;
		try {

			// getParams is appended verbatim, so it must already begin with "?" or "&" as the base
			// URL requires.
			if (!TextUtils.isEmpty(getParams.toString())
					&& getParams.toString().length() > 0) {
				baseurl = baseurl + getParams.toString();
			}

			// HttpGet
			getRequest = new HttpGet(baseurl);

			// Every map entry is added as a request header.
			Set<String> keys = headers.keySet();
			if (keys != null) {
				for (String key : keys) {
					String value = headers.get(key);
					getRequest.addHeader(key, value);
				}
			}

			resp = httpClient.execute(getRequest);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int nNum = 0;
					while ((nNum = in.read(buffer)) != -1) {
						out.write(buffer, 0, nNum);
						out.flush();
					}
					resbody = out.toString(HTTP.UTF_8);
				}
			}

		} finally {
            closeStreams(in,out);
		}
		return resbody;
	}

    /**
     * 上传文件
     */
	public String postParts(String url, FormBodyPart... params)
			throws Exception {
		// Parts are added in argument order. totalSize is then read from the finished entity, so
		// the listener has its divisor before execute streams the body.
		InputStream in = null;
		ByteArrayOutputStream out = null;
		String resbody = null;
		// HttpPost
		try {
			postRequest = new HttpPost(url);
			ProgressMultipartEntity requestEntity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.ProgressListener() {
						@Override
						public void onProgress(long num) {
							Logger.getInstance().log("已经上传的文件："+"num="+num);
							Logger.getInstance().log("总的文件："+"totalSize="+totalSize);
							// For example, num 512 of totalSize 2048 gives percent 25. The value is only
							// logged.
							int percent = (int) ((num / (float) totalSize) * 100);
							Logger.getInstance().log("上传文件进度计算后："+"j="+percent);
						}
					});

			for (FormBodyPart param : params) {
				requestEntity.addPart(param);
			}
			this.entity = requestEntity;
			// This must follow every addPart call, or the length would miss the later parts.
			totalSize = requestEntity.getContentLength();
			Log.i("TAG", "上传文件进度前计算的："+"totalSize="+totalSize);
			postRequest.setEntity(this.entity);
			resp = httpClient.execute(postRequest);
			Log.i("TAG", "response1："+"resStr="+resbody);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int nNum = 0;
					while ((nNum = in.read(buffer)) > 0) {
						out.write(buffer, 0, nNum);
						out.flush();
					}
					resbody = out.toString(HTTP.UTF_8);
					Logger.getInstance().log("上传文件完成："+"resStr="+resbody);
					
				}
			}
			Logger.getInstance().log("response2："+"resStr="+resbody);
		} finally {
            closeStreams(in,out);
		}
		return resbody;
	}

	/**
	 * Sends params as a UTF-8 URL-encoded form body and returns the 200 body text, else null.
	 */
	public String post(List<NameValuePair> params, String url)
			throws Exception {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		String resbody = null;
		// HttpPost
		try {
			postRequest = new HttpPost(url);
			// The returned string is discarded; the call only writes the log line.
			HttpConnection.buildUrl("post請求" + url, params);

			// Kept in the shared entity field, which postParts and requestBytes also overwrite.
			entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			postRequest.setEntity(entity);
			resp = httpClient.execute(postRequest);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int nNum = 0;
					while ((nNum = in.read(buffer)) > 0) {
						out.write(buffer, 0, nNum);
						out.flush();
					}
					resbody = out.toString(HTTP.UTF_8);
				}
			}
		} finally {
            closeStreams(in,out);
		}
		return resbody;
	}

	/**
	 * Progress messages are sent only by download, and once set they stay on for this
	 * instance.
	 */
	public void setHandler(Handler handler) {
		progressEnabled = true;
		this.mHandler = handler;
	}

	/**
	 * Each stored request is aborted in its own try, so one failure does not stop the others, and
	 * true is returned in every case. A request still executing on another thread then fails with
	 * an exception, which in download deletes the partial file.
	 */
	public boolean abort() {
		try {
			if (getRequest != null) {
				getRequest.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (postRequest != null) {
				postRequest.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        try {
            if (putRequest!= null) {
                putRequest.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		aborted = true;
		return true;
	}

    /**
     *  从服务器下载
     */
	public byte[] requestBytes(String url, BaseApp app) throws Exception {
		// Collects the whole 200 body as bytes. A null client, another status or a missing entity
		// gives null.
		byte[] buffer = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			if (httpClient != null) {
				getRequest = new HttpGet(url);
				resp = httpClient.execute(getRequest);
				int statusCode = resp.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == statusCode) {
					// Stored in the shared entity field rather than a local.
					entity = resp.getEntity();
					if (entity != null) {
						in = entity.getContent();
						out = new ByteArrayOutputStream();
						byte[] bufferTp = new byte[8192];
						int nNum = 0;
						while ((nNum = in.read(bufferTp)) > 0) {
							out.write(bufferTp, 0, nNum);
							out.flush();
						}
						buffer = out.toByteArray();
					} else {
						buffer = null;
					}
				} else {
					buffer = null;
				}
			}
		} finally {
			closeStreams(in, out);
		}
		return buffer;
	}

    /**
     * Works like postWithBody but with PUT: headers come from the map, a non-empty apijson is sent
     * as a UTF-8 body, and the 200 body text is returned, else null.
     */
    public String put(String endpoint, String apijson, Map<String, String> headers) throws Exception{
        InputStream in = null;
        ByteArrayOutputStream out = null;
        String resultJson = null;
        try {
            putRequest = new HttpPut(endpoint);

            Set<String> keySet = headers.keySet();
            if (keySet!=null){
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    String value = headers.get(key);
                    putRequest.addHeader(key, value);
                }
            }
            if (!TextUtils.isEmpty(apijson)){
                StringEntity entity = new StringEntity(apijson, HTTP.UTF_8);
                putRequest.setEntity(entity);
            }
            resp = httpClient.execute(putRequest);
            int statusCode = resp.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode){
                HttpEntity entity = resp.getEntity();
                if (entity!=null){
                    in = entity.getContent();
                    out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int nNum =0;
                    while ((nNum= in.read(buffer))!=-1){
                        out.write(buffer,0,nNum);
                        out.flush();
                    }
                    resultJson = out.toString(HTTP.UTF_8);
                }
            }
        }finally {
            closeStreams(in, out);
        }

        return resultJson;
    }

	/**
	 * buildUrl appends the query and logs only the address before the GET is sent. The 200 body
	 * text is returned, else null.
	 */
	public String get(List<NameValuePair> params, String baseurl)
			throws Exception {

		InputStream in = null;
		ByteArrayOutputStream out = null;
		String resbody = null;
		try {
			baseurl = HttpConnection.buildUrl(baseurl, params);
			// HttpGet
			getRequest = new HttpGet(baseurl);
			resp = httpClient.execute(getRequest);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					in = entity.getContent();
					out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int nNum = 0;
					while ((nNum = in.read(buffer)) > 0) {
						out.write(buffer, 0, nNum);
						out.flush();
					}
					resbody = out.toString(HTTP.UTF_8);
				}
			}

		} finally {
            closeStreams(in,out);
		}
		return resbody;
	}

}
