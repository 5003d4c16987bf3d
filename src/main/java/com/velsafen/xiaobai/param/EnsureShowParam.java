package com.velsafen.xiaobai.param;

/**
 * 产品列表中显示的保障项目
 */
public class EnsureShowParam {

	private String name;

	private String money;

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
}
