// Stand-in for the Baidu Kirin update-check SDK (com.baidu.kirin.StatUpdateAgent): the check
// answers the listener "no new version".
package com.baidu.kirin;

import android.content.Context;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public class StatUpdateAgent {

	public static void checkUpdate(Context context, boolean isForceCheck, CheckUpdateListener listener) {
		listener.checkUpdateResponse(KirinCheckState.ALREADY_UP_TO_DATE, new HashMap<String, String>());
	}
}
