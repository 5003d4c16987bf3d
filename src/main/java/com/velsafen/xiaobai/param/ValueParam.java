package com.velsafen.xiaobai.param;

/**
 * 搜索条件的值
 */
public class ValueParam {

	private Integer id;

	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
