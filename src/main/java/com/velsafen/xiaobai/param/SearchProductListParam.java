/*
 * Holds a page of SearchProductParam results plus a list of PagerParam entries, with getPager
 * giving the first pager entry.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 查询产品返回的接口参数
 */
public class SearchProductListParam {
	
	private List<PagerParam> param;
	private List<SearchProductParam> result;
	public List<PagerParam> getParam() {
		return param;
	}
	public void setParam(List<PagerParam> param) {
		this.param = param;
	}
	public List<SearchProductParam> getResult() {
		return result;
	}
	public void setResult(List<SearchProductParam> result) {
		this.result = result;
	}
	
	/**
	 * Returns param element 0, or null for a null or empty list; later entries are never returned
	 * here.
	 */
	public PagerParam getPager(){
		return (this.param!=null && this.param.size()>0)?this.param.get(0):null;
	}
}
