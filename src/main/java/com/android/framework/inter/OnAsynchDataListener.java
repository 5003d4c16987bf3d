package com.android.framework.inter;

/**
 * 异步数据回调：请求成功时返回解析好的对象，失败时回调 onFail
 */
public interface OnAsynchDataListener {
	public void onSuccess(Object obj);

	public void onFail();
}
