/*
 * Groups what an order update carries: a list of ConditParam, one ProductParam, a list of
 * InsuranceUserParam and a system time. Accessors store and return references unchanged, so the
 * lists are shared, not copied.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 更新订单
 */
public class UpdateOrderParam {
	private List<ConditParam> conditList;
	private ProductParam productInfo;
	private List<InsuranceUserParam> insuUserList;
	/**
	 * Boxed Long, so it may be null; unboxing a null getSystemTime() into a long throws
	 * NullPointerException.
	 */
	private Long systemTime;
	public Long getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(Long systemTime) {
		this.systemTime = systemTime;
	}

	public List<ConditParam> getConditList() {
		return conditList;
	}

	public void setConditList(List<ConditParam> conditList) {
		this.conditList = conditList;
	}

	public ProductParam getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductParam productInfo) {
		this.productInfo = productInfo;
	}

	public List<InsuranceUserParam> getInsuUserList() {
		return insuUserList;
	}

	public void setInsuUserList(List<InsuranceUserParam> insuUserList) {
		this.insuUserList = insuUserList;
	}

}
