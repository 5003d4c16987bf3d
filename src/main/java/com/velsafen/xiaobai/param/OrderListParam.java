/*
 * Pairs a list of orders with paging data; both lists are null until set.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

public class OrderListParam {
	
	private List<OrderInfoParam> result;
	
	private List<PagerParam> param ;

	public List<PagerParam> getParam() {
		return param;
	}

	public void setParam(List<PagerParam> param) {
		this.param = param;
	}

	public List<OrderInfoParam> getResult() {
		return result;
	}

	public void setResult(List<OrderInfoParam> result) {
		this.result = result;
	}
	
	/**
	 * Returns the first PagerParam, or null for a null or empty list.
	 */
	public PagerParam getPager(){
		return param!=null&& param.size()>0?param.get(0):null;
	}
	
}
