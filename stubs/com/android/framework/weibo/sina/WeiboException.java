// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.WeiboException.
package com.android.framework.weibo.sina;

public class WeiboException extends Exception {
	private int statusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
}
