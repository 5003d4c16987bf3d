/*
 * Holds a page of ProductParam results together with a list of PagerParam entries, of which only
 * the first is treated as the pager.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

public class ProductListParam {
	private List<PagerParam> param;
	private List<ProductParam> result;
	public List<PagerParam> getParam() {
		return param;
	}
	public void setParam(List<PagerParam> param) {
		this.param = param;
	}
	public List<ProductParam> getResult() {
		return result;
	}
	public void setResult(List<ProductParam> result) {
		this.result = result;
	}
	
	/**
	 * Returns element 0, or null when param is null or empty; with two pager entries the second is
	 * never returned here.
	 */
	public PagerParam getPager(){
		return (this.param!=null && this.param.size()>0)?this.param.get(0):null;
	}
}
