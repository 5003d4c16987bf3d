package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 邀请页面信息
 */
public class InvitePageParam {

	private String peoples;

	private String gross;

	private String qrCodePath;

	private List<UserBaseParam> result;

	public String getPeoples() {
		return peoples;
	}

	public void setPeoples(String peoples) {
		this.peoples = peoples;
	}

	public String getGross() {
		return gross;
	}

	public void setGross(String gross) {
		this.gross = gross;
	}

	public String getQrCodePath() {
		return qrCodePath;
	}

	public void setQrCodePath(String qrCodePath) {
		this.qrCodePath = qrCodePath;
	}

	public List<UserBaseParam> getResult() {
		return result;
	}

	public void setResult(List<UserBaseParam> result) {
		this.result = result;
	}
}
