package com.velsafen.xiaobai.param;

/**
 * 体用项目
 */
public class TiYongItem {

	private Integer id;

	private String logo;

	private String name;

	private double tiMoney;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getTiMoney() {
		return tiMoney;
	}

	public void setTiMoney(double tiMoney) {
		this.tiMoney = tiMoney;
	}
}
