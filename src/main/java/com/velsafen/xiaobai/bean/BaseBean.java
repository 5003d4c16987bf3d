package com.velsafen.xiaobai.bean;

import com.android.framework.util.SortModel;

/**
 * 选择列表的基本数据(银行、地区、联系人)：排序组加上 id，name 与 sortLetters 在 SortModel 中
 */
public class BaseBean extends SortModel {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
