package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 搜索条件
 */
public class SearchParam {

	private String name;

	private List<ValueParam> values;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ValueParam> getValues() {
		return values;
	}

	public void setValues(List<ValueParam> values) {
		this.values = values;
	}
}
