// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.model.ModelResult.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private boolean success;
	private boolean expires;
	private String error_message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return error_message;
	}
}
