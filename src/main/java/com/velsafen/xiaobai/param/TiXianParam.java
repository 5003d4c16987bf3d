package com.velsafen.xiaobai.param;

/**
 * 提现结果
 */
public class TiXianParam {

	private boolean success;

	private String msg;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
