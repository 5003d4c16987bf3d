// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.component.sso.AuthHelper
// (sign-in through the Tencent Weibo app): there is no such app here, so auth answers the
// listener onWeiBoNotInstalled and the app falls back to its web sign-in.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String url) {
		if (listener != null) {
			listener.onWeiBoNotInstalled();
		}
		return false;
	}
}
