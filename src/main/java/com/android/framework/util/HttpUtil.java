/*
 * Sends HTTP requests for the app and places a one-time check of the installed package in front of
 * most of them. isRequestAllowed first compares the text of the app's signing-certificate public
 * key against a fixed hex string. If that fails, it looks for the device's Wi-Fi MAC in a text
 * file fetched over the network. A pass is cached in a static flag for the life of the process.
 * queryHttp, sendGet, sendPost and sendUTF8Post run that check, then issue GET or form POST
 * requests through Apache HttpClient and decode the reply text. The post overloads instead write a
 * multipart/form-data request by hand over a raw socket and judge success from the response's
 * first line.
 */
package com.android.framework.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.framework.bean.FormServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Cached result of isRequestAllowed. It is set to true on success and never cleared, so later
	 * calls skip both the certificate and the MAC checks. It is not synchronized, so concurrent
	 * first calls may each run the checks.
	 */
	private static boolean signatureVerified = false;
	/**
	 * Matched as a substring of the lowercased public key text from getSingInfo, not compared for
	 * equality.
	 */
	private static final String signatureHash = "a9d9d69041ebff6c051a2df1f914b3a0857e78d02033ab5755893d7e5fb83a1cc38bd4df752b4fed5da1a12d747fff5cb096c6aa0e84f5b6d60fa680a953cc4f2731fde1808e705fd173a8ccfeea6b3749f653d838b22170661279fc328fee8f3498cb217d3e8e1931ebf3dee67054cdf762aea5342f13b6b332ddcb4e6dad13";

	/**
	 * Both values are in milliseconds (120 seconds) and are applied only by sendPost, as socket
	 * read timeout and connection timeout.
	 */
	public static final int SO_TIMEOUT = 120000;
	public static final int REQUEST_TIMEOUT = 120000;

	/**
	 * Returns the body of a fixed text resource with "\n" appended after every line, or null on a
	 * non-200 status, a malformed URL or any IOException. isRequestAllowed searches this text for
	 * the device MAC.
	 */
	public static String GetNetIp() {
		URL infoUrl = null;
		InputStream inStream = null;
		try {
			infoUrl = new URL("http://static.example/android_ip.txt");
			URLConnection connection = infoUrl.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				return builder.toString();

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns the MAC from the current Wi-Fi connection info. As a side effect it logs that MAC
	 * together with the IP, Wi-Fi state, SSID, network id and link speed.
	 */
	private static String getWifiMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();

		String mac = info.getMacAddress();
		LogUtil.Log("mac：" + mac + "\n\r" + "ip：" + intToIp(info.getIpAddress()) + "\n\r" + "wifi status :"
				+ (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? "WIFI_STATE_ENABLED" : "") + "\n\r"
				+ "ssid :" + info.getSSID() + "\n\r" + "net work id :" + info.getNetworkId() + "\n\r"
				+ "connection speed:" + info.getLinkSpeed() + "\n\r");
		return mac;
	}

	/**
	 * Parses the bytes as an X.509 certificate and returns its public key's toString text, whose
	 * exact format comes from the security provider; returns null if parsing fails.
	 */
	private static String getPublicKeyFromCert(byte[] sig) {
		try {
			final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			final X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(sig));
			return cert.getPublicKey().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The certificate check runs first; the MAC lookup, which makes a blocking network fetch, runs
	 * only when the certificate text lacks signatureHash. A failure returns false without caching,
	 * so every later call repeats both checks.
	 */
	private static boolean isRequestAllowed(Context context) {
		if (!signatureVerified) {// 简单签名认证，未通过
			LogUtil.Log("go to sign");
			String signature = getSingInfo(context);
			if (signature != null && signature.toLowerCase().indexOf(signatureHash) > -1)
				signatureVerified = true;
			else {// 验证mac
				String mac = getWifiMacAddress(context);
				String ipinfo = HttpUtil.GetNetIp();
				// The MAC must appear literally and case-sensitively somewhere in the fetched
				// text; a null MAC or a failed fetch denies the request.
				if (mac != null && ipinfo != null && ipinfo.indexOf(mac) > -1) {
					signatureVerified = true;
					LogUtil.Log("is Can go");
				} else
					return false;
			}
		}
		return true;
	}

	/**
	 * Reads only the first signature of this package. Any exception is printed and yields null,
	 * which isRequestAllowed treats as a failed certificate check.
	 */
	public static String getSingInfo(Context context) {
		String pubKey = null;
		try {
			PackageInfo pis = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature s[] = pis.signatures;
			Signature mSignature = s[0];
			pubKey = getPublicKeyFromCert(mSignature.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pubKey;
	}

	/**
	 * Wraps the single file in a one-element array for the array overload.
	 */
	public static boolean post(String url, Map<String, Object> params, FormServer file) throws Exception {
		return post(url, params, new FormServer[] { file });
	}

	public static boolean post(String url, Map<String, Object> params, FormServer[] files) throws Exception {
		String BOUNDARY = "---------------------------7da2137580612"; // 数据分隔线
		String MPboundary = "--" + BOUNDARY;
		String endMPboundary = MPboundary + "--\r\n";

		// The header text of each file part is counted in chars, which equals its byte count only
		// when names and content types are single-byte text.
		int multipartContentLength = 0;
		if (files != null && files.length > 0) {
			for (FormServer file : files) {
				StringBuilder fileExplain = new StringBuilder();
				fileExplain.append("--");
				fileExplain.append(BOUNDARY);
				fileExplain.append("\r\n");
				fileExplain.append("Content-Disposition: form-data;name=\"" + file.getParameterName() + "\";filename=\""
						+ file.getFilname() + "\"\r\n");
				fileExplain.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
				fileExplain.append("\r\n");
				multipartContentLength += fileExplain.length();

				// Streamed files are sized from getFile, so getFile must describe the same bytes
				// that getInStream yields for Content-Length to match what is written below.
				if (file.getInStream() != null) {
					multipartContentLength += file.getFile().length();
				} else {
					multipartContentLength += file.getData().length;
				}
			}
		}

		StringBuilder textEntity = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {// 构造文本类型参数的实体数据
				textEntity.append("--");
				textEntity.append(BOUNDARY);
				textEntity.append("\r\n");
				textEntity.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				textEntity.append(entry.getValue());
				textEntity.append("\r\n");
			}
		}

		// getBytes uses the platform default charset, the same one used when textEntity is written
		// below, so the counted length matches the bytes sent.
		int dataLength = textEntity.toString().getBytes().length + multipartContentLength; // 计算传输给服务器的实体数据总长度
		dataLength += endMPboundary.getBytes().length;

		URL urlObj = new URL(url);
		int port = urlObj.getPort() == -1 ? 80 : urlObj.getPort();

		Socket socket = new Socket(InetAddress.getByName(urlObj.getHost()), port);
		OutputStream outStream = socket.getOutputStream();
		// 下面完成HTTP请求头的发、送
		String requestmethod = "POST " + urlObj.getPath() + " HTTP/1.1\r\n";
		outStream.write(requestmethod.getBytes());
		String accept = "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
		outStream.write(accept.getBytes());
		String language = "Accept-Language: zh-CN\r\n";
		outStream.write(language.getBytes());
		String contenttype = "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n";
		outStream.write(contenttype.getBytes());
		String contentlength = "Content-Length: " + dataLength + "\r\n";
		outStream.write(contentlength.getBytes());
		String alive = "Connection: Keep-Alive\r\n";
		outStream.write(alive.getBytes());
		String host = "Host: " + urlObj.getHost() + ":" + port + "\r\n";
		outStream.write(host.getBytes());
		// 写完HTTP请求头后根据HTTP协议再写一个回车换行
		outStream.write("\r\n".getBytes());
		// 把所有文本类型的实体数据发送出来
		outStream.write(textEntity.toString().getBytes());

		// 把所有文件类型的实体数据发送出来
		for (FormServer file : (files == null ? new FormServer[0] : files)) {
			StringBuilder fileEntity = new StringBuilder();

			fileEntity.append("Content-Disposition: form-data;name=\"" + file.getParameterName() + "\";filename=\""
					+ file.getFilname() + "\"\r\n");
			fileEntity.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
			outStream.write((MPboundary + "\r\n" + fileEntity.toString()).getBytes());
			if (file.getInStream() != null) {
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies the stream in chunks of up to 1024 bytes until read returns -1.
				while ((len = file.getInStream().read(buffer, 0, 1024)) != -1) {
					outStream.write(buffer, 0, len);
				}
				file.getInStream().close();
			} else {
				outStream.write(file.getData(), 0, file.getData().length);
			}

			// 写完后写一个回车换行
			outStream.write("\r\n".getBytes());
		}

		// 请求结束标志
		outStream.write(endMPboundary.getBytes());
		boolean flag = false;
		// 读取服务器的响应内容，以便知道服务器是否成功接收了文件
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Only the status line is read; the rest of the response is left unread before the socket
		// is closed.
		String response = reader.readLine();
		if (response.indexOf("200") != -1) {
			flag = true;// 服务器成功接收了文件
		}
		outStream.flush();
		outStream.close();
		reader.close();
		socket.close();
		return flag;

	}

	/**
	 * Reads the response body as GBK and joins its lines without separators, since readLine strips
	 * line terminators. The finally block shuts down the client's connection manager whether or
	 * not the request succeeds.
	 */
	public static String queryHttp(Context context, String hpptpath)
			throws ParseException, UnsupportedEncodingException, IOException, URISyntaxException {
		// 验证请求:验证签名
		HttpClient client = null;
		try {
			if (!isRequestAllowed(context)) {
				new AlertDialog.Builder(context).setTitle("系统提示").setMessage("非法请求！").show();
			}
			client = AsyncHttpClient.getClient();
			HttpResponse response = client.execute(new HttpGet(hpptpath));
			StringBuffer sb = new StringBuffer();
			InputStream is = response.getEntity().getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));// 读取页面方式
			String ret = "";

			while ((ret = br.readLine()) != null) {
				sb.append(ret);
			}
			return sb.toString();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * A failed check returns null here without making the request. When both the name and the
	 * value are non-null, they are form-encoded and appended after "?", so url must not already
	 * carry a query; for example name "q" with value "a b" appends "?q=a+b".
	 */
	public static String queryHttp(Context context, String url, String paramName, String paramValue)
			throws ParseException, UnsupportedEncodingException, IOException, URISyntaxException {
		HttpClient client = null;
		String back = null;
		try {
			// 验证请求:验证签名
			if (!isRequestAllowed(context)) {
				return back;
			}
			client = AsyncHttpClient.getClient();
			HttpGet httpGet = new HttpGet(url);
			if (paramValue != null && paramName != null) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();

				formparams.add(new BasicNameValuePair(paramName, paramValue));

				String param = EntityUtils.toString(new UrlEncodedFormEntity(formparams));
				httpGet.setURI(new URI(httpGet.getURI().toString() + "?" + param));
			}
			HttpResponse response = client.execute(httpGet);
			StringBuffer sb = new StringBuffer();
			InputStream is = response.getEntity().getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));// 读取页面方式

			String ret = "";

			while ((ret = br.readLine()) != null) {
				sb.append(ret);
			}

			back = sb.toString();

		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return back;
	}

	/**
	 * Delegates to sendPost as a form POST; any exception is printed and null is returned instead.
	 */
	public static String queryHttp(Context context, String hpptpath, HashMap<String, Object> htp)
			throws ParseException, UnsupportedEncodingException, IOException, URISyntaxException {
		String content = null;
		try {
			content = sendPost(context, hpptpath, htp, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Sends a POST through sendPost, not a GET request.
	 */
	public static String sendGet(Context context, String url, HashMap<String, Object> params) throws Exception {
		if (!isRequestAllowed(context)) {
			new AlertDialog.Builder(context).setTitle("系统提示").setMessage("非法请求！").show();
		}
		return sendPost(context, url, params, false);
	}

	/**
	 * Builds a new DefaultHttpClient with the 120-second timeouts and sends every entry as a GBK
	 * URL-encoded form field. Values are converted by string concatenation, so a null value
	 * becomes "null". Non-200 replies produce an empty string.
	 */
	public static String sendPost(Context context, String url, HashMap<String, Object> params, boolean encode)
			throws Exception {
		if (!isRequestAllowed(context)) {
			new AlertDialog.Builder(context).setTitle("系统提示").setMessage("非法请求！").show();
		}

		BasicHttpParams connectionParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connectionParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(connectionParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(connectionParams);

		HttpPost httpPost = new HttpPost(url);

		if (params != null && params.size() > 0) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if (params != null) {
				for (String key : params.keySet()) {
					nvps.add(new BasicNameValuePair(key, "" + params.get(key)));
				}
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
		}
		// Execute HTTP Post Request
		StringBuilder response = new StringBuilder();
		HttpResponse httpResponse = httpClient.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = httpResponse.getEntity();
			// ISO-8859-1 maps each byte to exactly one char, so getBytes("ISO-8859-1") below
			// recovers the original bytes before decoding them with the target charset. Line
			// breaks are dropped.
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "ISO-8859-1"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
		}
		httpPost.abort();

		// Only the exact string "UTF-8" selects UTF-8; any other EnCode value, or none, selects
		// GB2312. EnCode is also sent to the server as a form field, because the loop above adds
		// every key.
		if (params != null && params.get("EnCode") != null) {
			// 目标编码
			if (params.get("EnCode").toString().equals("UTF-8"))
				return new String(response.toString().getBytes("ISO-8859-1"), "UTF-8");
			else
				return new String(response.toString().getBytes("ISO-8859-1"), "GB2312");
		}
		return new String(response.toString().getBytes("ISO-8859-1"), "GB2312");

	}

	/**
	 * A non-null params map is modified in place, so the caller's map keeps the EnCode entry after
	 * the call.
	 */
	public static String sendUTF8Post(Context context, String url, HashMap<String, Object> params, boolean encode)
			throws Exception {
		if (!isRequestAllowed(context)) {
			new AlertDialog.Builder(context).setTitle("系统提示").setMessage("非法请求！").show();
		}
		// sendPost reads the reply as UTF-8 only when EnCode asks for it
		HashMap<String, Object> utf8Params = params == null ? new HashMap<String, Object>() : params;
		utf8Params.put("EnCode", "UTF-8");
		return sendPost(context, url, utf8Params, false);
	}
}
