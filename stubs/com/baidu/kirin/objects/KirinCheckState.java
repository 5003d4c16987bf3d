// Stand-in for the Baidu Kirin update-check SDK's com.baidu.kirin.objects.KirinCheckState
// (the answer of an update check).
package com.baidu.kirin.objects;

public enum KirinCheckState {
	/** 已是最新版本 */
	ALREADY_UP_TO_DATE
}
