package com.velsafen.xiaobai.param;

/**
 * 体用对应的产品
 */
public class SellInsurProductInfo {

	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
