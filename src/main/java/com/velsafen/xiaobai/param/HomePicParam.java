package com.velsafen.xiaobai.param;

/**
 * One home page picture with its name, introduction, link and image address.
 */
public class HomePicParam {
	private String adName;
	
	private String adIntrov;
	
	private String adUrl;

	private String picUrl;

	/**
	 * @return the adName
	 */
	public String getAdName() {
		return adName;
	}

	/**
	 * @param adName the adName to set
	 */
	public void setAdName(String adName) {
		this.adName = adName;
	}

	/**
	 * @return the adIntrov
	 */
	public String getAdIntrov() {
		return adIntrov;
	}

	/**
	 * @param adIntrov the adIntrov to set
	 */
	public void setAdIntrov(String adIntrov) {
		this.adIntrov = adIntrov;
	}

	/**
	 * @return the adUrl
	 */
	public String getAdUrl() {
		return adUrl;
	}

	/**
	 * @param adUrl the adUrl to set
	 */
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	/**
	 * @return the picUrl
	 */
	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * @param picUrl the picUrl to set
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
}
