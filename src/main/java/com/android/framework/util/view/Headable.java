/*
 * Contract for a header drawn straight onto a canvas. It tracks a refresh state that runs from
 * rest through pull and release to loading, then success or failure, and it can also report a
 * request result by some means other than drawing.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.graphics.Canvas;

public interface Headable {
	/**
	 * These codes go into stateChange and come back from getState.
	 */
	public static final int STATE_REST = 0; // 初始状态
	public static final int STATE_LOADING = 1; // 加载请求之中
	public static final int STATE_SUCCESS = 2; // 加载成功
	public static final int STATE_FAIL = 3; // 加载失败
	public static final int STATE_PULL = 4; // 下拉中
	public static final int STATE_RELEASE = 5; // 释放中

	public void stateChange(int state, String refreshTime);

	public boolean draw(Canvas canvas, int offsetX, int offsetY, int gapX,
			int gapY);

	public int getHeight();

	/** 以其他方式向用户提示请求结果 **/	 
	public void toastResultInOtherWay(Context context,int count);
	
	public int getState();
}
