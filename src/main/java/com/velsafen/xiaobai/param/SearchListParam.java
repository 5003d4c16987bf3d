/*
 * Holds a list of SearchParam results, exposed only through a getter.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 搜索接口参数
 */
public class SearchListParam {

	private List<SearchParam> result;

	/**
	 * Returns the stored list as is, null when never assigned.
	 */
	public List<SearchParam> getResult() {
		return result;
	}
}
