package com.velsafen.xiaobai.param;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PagerParam implements Serializable {

	private int total;

	private int maxPage;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}
}
