/*
 * Holds one page of award-detail items and its paging data; both lists start empty and the pager
 * is the first entry of param.
 */
package com.velsafen.xiaobai.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AwarddetailsParam implements Serializable{
	/**
	 * 中奖明细
	 */
	private List<AwarddetailsParamItem> result = new ArrayList<AwarddetailsParamItem>();

	private List<PagerParam> param = new ArrayList<PagerParam>();

	public List<AwarddetailsParamItem> getResult() {
		return result;
	}

	public void setResult(List<AwarddetailsParamItem> result) {
		this.result = result;
	}

	/**
	 * Returns null when param is null or empty, otherwise only its first element.
	 */
	public PagerParam getPager() {
		return param != null && param.size() > 0 ? param.get(0) : null;
	}

	public void setParam(List<PagerParam> param) {
		this.param = param;
	}

	@Override
	public String toString() {
		return "AwarddetailsParam [result=" + result.toString() + ", param="
				+ param.toString() + "]";
	}

}
