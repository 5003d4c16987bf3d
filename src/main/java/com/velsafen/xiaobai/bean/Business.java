package com.velsafen.xiaobai.bean;

/**
 * 表情面板中的一项，type 为 Del_Type 时是删除键
 */
public class Business {

	/** 删除键 */
	public static final int Del_Type = 1;

	private int imgId;

	private String name;

	private int type;

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
