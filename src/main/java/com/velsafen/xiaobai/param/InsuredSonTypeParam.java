package com.velsafen.xiaobai.param;

/**
 * 保障类型的子项目
 */
public class InsuredSonTypeParam {

	private String name;

	private String money;

	private String detail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
