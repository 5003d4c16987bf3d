/*
 * Wraps a list of ScoreParam, exposing only its first element through getPager.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 总积分
 */
public class ScoreListParam {
	private List<ScoreParam> param;

	/**
	 * Returns the first ScoreParam, or null when the list is null or empty.
	 */
	public ScoreParam getPager(){
		return (this.param!=null && this.param.size()>0)?this.param.get(0):null;
	}
	
	public void setParam(List<ScoreParam> param) {
		this.param = param;
	}

	
}
