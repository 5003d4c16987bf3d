/*
 * Groups the condition list of a product with its favourite flag, the product itself and a time
 * value; every field stays null until its setter runs.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

public class ConditListParam {
	private List<ConditParam> result;

	/**
	 * Exposed as a raw list; unlike the paged classes there is no helper that picks the first
	 * entry.
	 */
	private List<IsFavParam> param;

	/**
	 * 商品信息
	 */
	private ProductParam sellProductItem;
	
	/**
	 * Boxed Long, so check for null before unboxing.
	 */
	private Long systemTime;

	/**
	 * @return the systemTime
	 */
	public Long getSystemTime() {
		return systemTime;
	}

	/**
	 * @param systemTime the systemTime to set
	 */
	public void setSystemTime(Long systemTime) {
		this.systemTime = systemTime;
	}

	/**
	 * @return the sellProductItem
	 */
	public ProductParam getSellProductItem() {
		return sellProductItem;
	}

	/**
	 * @param sellProductItem
	 *            the sellProductItem to set
	 */
	public void setSellProductItem(ProductParam sellProductItem) {
		this.sellProductItem = sellProductItem;
	}

	public List<IsFavParam> getParam() {
		return param;
	}

	public void setParam(List<IsFavParam> param) {
		this.param = param;
	}

	public List<ConditParam> getResult() {
		return result;
	}

	public void setResult(List<ConditParam> result) {
		this.result = result;
	}
}
