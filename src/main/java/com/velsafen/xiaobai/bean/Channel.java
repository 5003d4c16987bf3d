package com.velsafen.xiaobai.bean;

import java.util.List;

/**
 * 表情面板的一页
 */
public class Channel {

	private List<Business> businesses;

	public List<Business> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(List<Business> businesses) {
		this.businesses = businesses;
	}
}
