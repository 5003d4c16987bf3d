/*
 * Network and device-identity helpers. getHtml and getImage issue an HTTP GET and drain a 200
 * response through readStream, returning the body as text or as raw bytes. isCanHttp probes a URL
 * through the shared AsyncHttpClient. The other helpers look up the wired MAC from a sysfs file
 * via loadFileAsString, a TV id derived from that MAC, the first non-loopback IP and the Wi-Fi
 * MAC.
 */
package com.android.framework.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NetTool {
	/**
	 * Returns null for any status but 200; otherwise the whole body, decoded with the caller's
	 * charset name. Only a 6-second connect timeout is set.
	 */
	public static String getHtml(String path, String encoding) throws Exception {
		URL url = new URL(path);
		String html = null;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6 * 1000);
		System.out.println(conn.getResponseCode());
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			byte[] data = readStream(conn.getInputStream());
			html = new String(data, encoding);
		}
		return html;
	}

	/**
	 * Same GET as getHtml, but it returns the raw body bytes, or null for a non-200 status.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6 * 1000);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(conn.getInputStream());
		} else {
			return null;
		}
	}

	public static boolean isConnectInternet(Context ctx) {
		return false;
	}
	
	
	public static String getMacAddress() {
		String mac=null;
		try {
			// The sysfs file holds a colon-separated MAC plus a trailing newline, so the first 17
			// characters, e.g. "AA:BB:CC:DD:EE:FF", leave the newline out. On IOException null is
			// returned.
			mac = loadFileAsString("/sys/class/net/eth0/address")
					.toUpperCase().substring(0, 17);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mac;
	}

	public static String getTVID() {
		String tvid = getMacAddress();
		if (!CommonTools.isNullOrBlank(tvid)) {
			// E.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
			tvid = tvid.replace(":", "").toUpperCase();
		} else {
			tvid = null;
		}
		return tvid;
	}
	public static String loadFileAsString(String fileName) throws IOException {
		StringBuffer all = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		char[] tmp = new char[1024];
		int n;
		while ((n = reader.read(tmp)) != -1)
			all.append(String.valueOf(tmp, 0, n));
		reader.close();
		return all.toString();
	}
	
	
	/**
	 * Reads in 1024-byte chunks until end of stream, then closes the stream it was handed, so
	 * callers must not reuse it.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}
	public static synchronized boolean isCanHttp(String mUrlString){
		// Only a 2xx status counts as reachable, and every exception yields false. The method is
		// synchronized because it changes the static AsyncHttpClient timeouts and then resets
		// them, so two calls through here can't interleave those changes.
		boolean isConn = false;
		HttpClient client = null;
		HttpGet request = null;
		try {
			AsyncHttpClient.CONNECTION_TIMEOUT = 6000;
			AsyncHttpClient.SOCKET_TIMEOUT = 6000;
			client = AsyncHttpClient.getClient();
			request = new HttpGet(mUrlString);
			HttpResponse response = client.execute(request);
			
			int responseCode = response.getStatusLine().getStatusCode();
			if(responseCode < 300 && responseCode >= 200){
				isConn = true;
			}
		} catch (Exception e) {
			LogUtil.Log("********ClientProtocolException*******");
		}finally {
			if (client != null) {
				// Shutting down the connection manager releases the connections after each probe.
				client.getConnectionManager().shutdown();
				client = null;
			}
		}
		// 恢复连接超时与套接字超时为默认值
		AsyncHttpClient.CONNECTION_TIMEOUT = 30 * 1000;
		AsyncHttpClient.SOCKET_TIMEOUT = 30 * 1000;
		return isConn;
	}
	
	
	
	
	/* 获取本地ip */
	public String getLocalIpAddress() {
		// Returns the first non-loopback address in interface enumeration order, which may be IPv4
		// or IPv6. It returns null when no such address exists or enumeration fails.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("NetTool", ex.toString());
		}
		return null;
	}

	/**
	 * 获取本机无线mac地址
	 */
	public String getLocalWIFIMacAddress(Context ctx) {
		// Reads the MAC from the current Wi-Fi connection info, so the Context must be able to
		// supply WIFI_SERVICE.
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
}
