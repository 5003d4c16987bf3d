/*
 * Declares a single callback, dual(), taking no arguments and returning nothing.
 */
package com.android.framework.util;

public interface HttpAsyncListener {
	/**
	 * 回调接口
	 */
	public abstract void dual();
}
