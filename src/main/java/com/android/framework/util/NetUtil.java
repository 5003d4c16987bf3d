package com.android.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetUtil {

	/**
	 * 没有网络
	 */
	public static final int NETWORN_NONE = 0;
	/**
	 * wifi连接
	 */
	public static final int NETWORN_WIFI = 1;
	/**
	 * 手机网络连接
	 */
	public static final int NETWORN_MOBILE = 2;



	/**
	 * 获取网络状态
	 *
	 * @param context
	 * 上下文
	 * @return int 网络状态 {@link #NETWORN_NONE}, {@link #NETWORN_WIFI},
	 * {@link #NETWORN_MOBILE}
	 */
	public static int getNetworkState(Context context) {

		// getNetworkInfo returns null on devices without that network type, so the
		// result is checked before getState is called.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifiState = null == wifiInfo ? null : wifiInfo.getState();
		// CONNECTING counts as connected; wifi is checked first, so it wins over mobile.
		if (null != wifiState && (State.CONNECTED == wifiState || State.CONNECTING == wifiState))
			return NETWORN_WIFI;
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobileState = null == mobileInfo ? null : mobileInfo.getState();
		if (null != mobileState && (State.CONNECTED == mobileState || State.CONNECTING == mobileState))
			return NETWORN_MOBILE;

		return NETWORN_NONE;
	}
}
