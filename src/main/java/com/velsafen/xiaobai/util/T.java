package com.velsafen.xiaobai.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast的简写
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
