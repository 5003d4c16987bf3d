package com.velsafen.xiaobai.param;

/**
 * 登录参数
 */
public class LoginParam {

	private String mobile;

	private String password;

	private int version;

	private String versionName;

	private int isEnc;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getIsEnc() {
		return isEnc;
	}

	public void setIsEnc(int isEnc) {
		this.isEnc = isEnc;
	}
}
