// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService): analytics calls
// that do nothing here.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}

	public static void setOn(Context context, int exceptionAnalysisFlag) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
	}
}
