package com.velsafen.xiaobai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.framework.util.HttpUtil;
import com.velsafen.xiaobai.global.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Test support: the backend replacement on loopback, Constants pointed at it, and waiting for callbacks. */
public class Backend {
	public static BackendServer server;

	static {
		// Android's URLConnection.getContent() hands over the stream whatever the content type; the
		// JVM's makes an AWT image source of image/*. The host answers as Android does.
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error setInAnEarlierSandbox) {
		}
	}

	/** Starts the server (once per sandbox) and points the app's hosts at it; opens the request gate. */
	public static BackendServer start() throws Exception {
		if (server == null)
			server = BackendServer.start(0);
		pointAt(server);
		setGate(true);
		return server;
	}

	/** Points every host in Constants at the server (and XMPP at prosody on loopback). */
	public static void pointAt(BackendServer server) {
		String base = server.getBaseUrl();
		Constants.appUrl = base;
		Constants.webLink = base;
		Constants.paysUrl = base + "/";
		Constants.staticUrl = base + "/";
		Constants.payUrl = base + "/insurance/pay.jsp";
		Constants.alipay_notify_url = base + "/api/handler/alipayAppHandler.do?valid=";
		Constants.aliapy_sign_url = base + "/alipay/sign.do";
		Constants.cft_pay_url = base + "/api/cft/pay.do?isApp=true&isMobile=true&orderId=";
		Constants.alipay_pay_url = base + "/alipay/aliPayAPP.do?isApp=true&isMobile=true&orderId=";
		Constants.vbServer = "127.0.0.1";
	}

	/** The test's own switch of HttpUtil's signature flag. */
	public static void setGate(boolean verified) throws Exception {
		java.lang.reflect.Field f = HttpUtil.class.getDeclaredField("signatureVerified");
		f.setAccessible(true);
		f.setBoolean(null, verified);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A form POST straight to the server (GBK), for setting up data the test is not about. */
	public static String post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "GBK"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=GBK");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("GBK"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Registers a user with a password through the server's own register steps. */
	public static void register(String mobile, String password) throws Exception {
		post("/app/user/getMobileNum.do", "mobile", mobile);
		post("/app/user/register.do", "mobile", mobile, "smsNum", server.getSmsCode(mobile));
		post("/app/user/updatePassWord.do", "mobileNum", mobile, "passwd", password);
	}
}
