/*
 * Builds HttpConnection requesters over two lazily created Apache HttpClient instances: one for
 * plain HTTP on port 80, and one for HTTPS on port 443 backed by a BKS trust store read from the
 * class path. Each client has its own thread-safe connection pool and the same connect and read
 * timeouts. Both are cached in fields shared by every requester this factory hands out.
 * createPlugin and newRequestCancelable differ only in the second constructor argument, and each
 * stores the latest requester in currentRequest.
 */
package cn.albeza.android.yfbplugin.http;

import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.base.BaseApp;

import java.io.InputStream;
import java.net.ProxySelector;
import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class PluginFactory {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_HTTP = 1;
	public static final int TYPE_HTTPS = 2;

	/** 证书密码 **/
	private static final String KEYSTORE_PASSWORD = "formssi";
	/** 证书类型 **/
	private static final String KEYSTORE_TYPE = "BKS";

	private HttpConnection currentRequest = null;
	private HttpClient httpClient;
	private HttpClient httpsClient;

	/** 创建HttpClient */
	private HttpClient createHttpClient() {
		// The client is built once and then reused by later requests until shutdownConnections.
		if (httpClient == null ||
				httpClient.getConnectionManager() == null) {
			// Only the http scheme is registered, so this client cannot open https URLs.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			HttpParams params = new BasicHttpParams();
			ThreadSafeClientConnManager threadSafeClientConnManager
					= new ThreadSafeClientConnManager(params, schemeRegistry);

			httpClient = new DefaultHttpClient(threadSafeClientConnManager, params);
			// 按系统代理设置（http.proxyHost/http.proxyPort）选择路由
			((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
			if (httpClient != null) {
				// Both timeouts are in milliseconds: 60000 waits up to one minute to connect, and
				// 90000 allows up to 90 s without data while reading.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 90000);
			}
		}
		return httpClient;
	}

	private HttpClient createHttpsClient() {
		if (httpsClient == null ||
				httpsClient.getConnectionManager() == null) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SSLSocketFactory sslSocketFactory =
					createSslSocketFactory();

			// When the trust store fails to load, no client is built, and callers then get an
			// HttpConnection wrapping a null client. The next call tries the load again because
			// httpsClient is still null.
			if(sslSocketFactory == null) {
				httpsClient = null;
			}
			else {
				schemeRegistry.register(new Scheme("https",
						sslSocketFactory, 443));
				HttpParams params = new BasicHttpParams();
				ThreadSafeClientConnManager threadSafeClientConnManager
						= new ThreadSafeClientConnManager(params, schemeRegistry);
				httpsClient = new DefaultHttpClient(threadSafeClientConnManager, params);
				if (httpsClient != null) {
					httpsClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
					httpsClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 90000);
				}
			}
		}
		return httpsClient;
	}

	private SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory sslSocketFactory = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KEYSTORE_TYPE);
			// The store is looked up as a class-path resource. If the resource is missing, the
			// stream is null and the close in finally throws, which lands in the catch below and
			// yields a null factory.
			InputStream inputStream = BaseAct.class.
					getResourceAsStream("/res/raw/https_keystore_wan.bks");
			try {
				trustStore.load(inputStream,
						KEYSTORE_PASSWORD.toCharArray());
			} finally {
				inputStream.close();
			}

			sslSocketFactory = new SSLSocketFactory(trustStore);
			// The browser-compatible verifier lets a wildcard certificate name match subdomains at
			// any depth, for example *.a.com also matches x.y.a.com.
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch(Exception ex) {
			sslSocketFactory = null;
			ex.printStackTrace();
		}
		return sslSocketFactory;
	}

	public HttpConnection createPlugin(int type, BaseApp baseApp) {
		switch (type) {
		case TYPE_HTTP:
			currentRequest = new HttpConnection(createHttpClient(), baseApp);
			break;
		case TYPE_HTTPS:
			currentRequest = new HttpConnection(createHttpsClient(), baseApp);
			break;
		default:
			// Any type other than TYPE_HTTP or TYPE_HTTPS, including TYPE_NONE, returns null.
			currentRequest = null;
			break;
		}
		return currentRequest;
	}

	public HttpConnection newRequestCancelable(int type, boolean cancelable) {
		switch (type) {
		case TYPE_HTTP:
			currentRequest = new HttpConnection(createHttpClient(), cancelable);
			break;
		case TYPE_HTTPS:
			currentRequest = new HttpConnection(createHttpsClient(), cancelable);
			break;
		default:
			currentRequest = null;
			break;
		}
		return currentRequest;
	}

	/**
	 * Shuts down both pools, which closes connections still held by earlier requesters. The
	 * clients are dropped, so the next request builds new ones.
	 */
	public void shutdownConnections() {
		if(httpsClient != null &&
				httpsClient.getConnectionManager() != null) {
			httpsClient.getConnectionManager().shutdown();
		}
		httpsClient = null;

		if(httpClient != null &&
				httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
		httpClient = null;
	}
}
