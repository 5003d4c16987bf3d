package com.velsafen.xiaobai.bean;

/**
 * 地区(省、市、区、镇)
 */
public class Area extends BaseBean {

	private int parentId;

	private String parentName;

	private int areaCount;

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getAreaCount() {
		return areaCount;
	}

	public void setAreaCount(int areaCount) {
		this.areaCount = areaCount;
	}
}
