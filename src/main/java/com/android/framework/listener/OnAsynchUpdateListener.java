package com.android.framework.listener;

import com.android.framework.util.WArrayList;

/**
 * 异步服务回调：success 表示请求是否成功，result 为解析出的结果行
 */
public interface OnAsynchUpdateListener {
	@SuppressWarnings("rawtypes")
	public void onProgressUpdate(boolean success, WArrayList result);
}
