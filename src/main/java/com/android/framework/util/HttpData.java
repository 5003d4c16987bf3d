/*
 * Serializable result carrier passed between threads in a Bundle: result starts as an empty
 * WArrayList and success stays false until set.
 */
package com.android.framework.util;

import java.io.Serializable;

/**
 * 类名：HttpData 功能描述: 回调数据
 */
@SuppressWarnings("serial")
public class HttpData implements Serializable {
	private WArrayList result = new WArrayList();

	public WArrayList getResult() {
		return result;
	}

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setResult(WArrayList result) {
		this.result = result;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
