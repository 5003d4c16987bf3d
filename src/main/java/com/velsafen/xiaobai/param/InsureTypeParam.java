package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 保障类型
 */
public class InsureTypeParam {

	private String typeName;

	private List<InsuredSonTypeParam> typeList;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<InsuredSonTypeParam> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<InsuredSonTypeParam> typeList) {
		this.typeList = typeList;
	}
}
