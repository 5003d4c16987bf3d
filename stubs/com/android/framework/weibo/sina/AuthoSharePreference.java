// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.AuthoSharePreference:
// the sign-in answer kept in SharedPreferences.
package com.android.framework.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthoSharePreference {
	private static final String NAME = "sina_weibo_auth";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token", "");
	}

	public static String getSecret(Context context) {
		return prefs(context).getString("secret", "");
	}

	public static void putToken(Context context, String token) {
		put(context, "token", token);
	}

	public static void putSecret(Context context, String secret) {
		put(context, "secret", secret);
	}

	public static void putExpires(Context context, String expires) {
		put(context, "expires", expires);
	}

	public static void putRemind(Context context, String remind) {
		put(context, "remind", remind);
	}

	public static void putUid(Context context, String uid) {
		put(context, "uid", uid);
	}
}
