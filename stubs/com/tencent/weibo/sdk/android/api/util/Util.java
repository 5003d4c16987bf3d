// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.api.util.Util: the app
// config and the token kept in SharedPreferences.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {

	/** SDK 配置：APP_KEY、APP_KEY_SEC */
	public static Properties getConfig() {
		Properties props = new Properties();
		props.setProperty("APP_KEY", "0");
		props.setProperty("APP_KEY_SEC", "");
		return props;
	}

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences("ANDROID_SDK", 0).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences("ANDROID_SDK", 0).edit().putString(key, value).commit();
	}
}
