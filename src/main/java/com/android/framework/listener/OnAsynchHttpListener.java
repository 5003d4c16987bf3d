package com.android.framework.listener;

/**
 * 异步HTTP回调：success 表示请求是否成功，result 为返回的文本
 */
public interface OnAsynchHttpListener {
	public void onProgressUpdate(boolean success, String result);
}
