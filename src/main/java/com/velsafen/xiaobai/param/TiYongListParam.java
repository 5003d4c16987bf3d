/*
 * Holds a list of TiYongItem results and a list of PagerParam entries, where the pager list can be
 * set but is read back only as its first element.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 体用返回的参数
 */
public class TiYongListParam {

	private List<PagerParam> param;
	private List<TiYongItem> result;
	/**
	 * Returns element 0, or null when param is null or empty.
	 */
	public PagerParam getPager() {
		return (this.param!=null && this.param.size()>0)?this.param.get(0):null;
	}
	public void setParam(List<PagerParam> param) {
		this.param = param;
	}
	public List<TiYongItem> getResult() {
		return result;
	}
	public void setResult(List<TiYongItem> result) {
		this.result = result;
	}
}
