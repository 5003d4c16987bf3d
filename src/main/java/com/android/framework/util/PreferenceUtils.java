package com.android.framework.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取默认 SharedPreferences 中的设置
 */
public class PreferenceUtils {
	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
