package com.android.framework.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 共享的 HTTP 客户端（线程安全的连接池），超时可设
 */
public class AsyncHttpClient {
	public static int CONNECTION_TIMEOUT = 30000;
	public static int SOCKET_TIMEOUT = 30000;
	private static HttpClient client;

	@SuppressWarnings("deprecation")
	public static synchronized HttpClient getClient() {
		if (client == null) {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		}
		return client;
	}
}
