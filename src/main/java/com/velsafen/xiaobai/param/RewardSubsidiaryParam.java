/*
 * Serializable holder for a list of RewardSubsidiaryParamItem results and a list of PagerParam
 * entries, where getPager exposes the first pager entry and toString prints both lists.
 */
package com.velsafen.xiaobai.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RewardSubsidiaryParam implements Serializable{

	/**
	 * Both lists start as empty ArrayLists rather than null, so getResult returns null only after
	 * setResult(null).
	 */
	private List<RewardSubsidiaryParamItem> result = new ArrayList<RewardSubsidiaryParamItem>();
	private List<PagerParam> param = new ArrayList<PagerParam>();
	public List<RewardSubsidiaryParamItem> getResult() {
		return result;
	}
	public void setResult(List<RewardSubsidiaryParamItem> result) {
		this.result = result;
	}
	/**
	 * Stays null until setParam supplies a non-empty list, and also after setParam(null).
	 */
	public PagerParam getPager(){
		return this.param!=null&&this.param.size()>0?this.param.get(0):null;
	}
	public void setParam(List<PagerParam> p){
		this.param = p;
	}
	@Override
	public String toString() {
		return "RewardSubsidiaryParam [result=" + result + ", param=" + param + "]";
	}
	
	
}
