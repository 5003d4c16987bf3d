// Stand-in for the Baidu Kirin update-check SDK's com.baidu.kirin.CheckUpdateListener.
package com.baidu.kirin;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public interface CheckUpdateListener {
	public void checkUpdateResponse(KirinCheckState state, HashMap<String, String> updateInfo);
}
