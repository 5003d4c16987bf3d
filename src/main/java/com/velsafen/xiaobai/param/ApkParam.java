package com.velsafen.xiaobai.param;

/**
 * 版本更新信息
 */
public class ApkParam {

	private int version;

	private String versionName;

	private String appUrl;

	private String fixBug;

	private String md5;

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

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getFixBug() {
		return fixBug;
	}

	public void setFixBug(String fixBug) {
		this.fixBug = fixBug;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
