/*
 * Holds one page of messages and its paging data; both lists start as empty ArrayLists.
 */
package com.velsafen.xiaobai.param;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MsgListParam {

	/**
	 * 消息列表
	 */
	private List<MsgParam> result = new ArrayList<MsgParam>();

	private List<PagerParam> param = new ArrayList<PagerParam>();

	public List<MsgParam> getResult() {
		return result;
	}

	public void setResult(List<MsgParam> result) {
		this.result = result;
	}

	/**
	 * Null when param is null or empty; otherwise only the first element.
	 */
	public PagerParam getPager() {
		return param != null && param.size() > 0 ? param.get(0) : null;
	}

	public void setParam(List<PagerParam> param) {
		this.param = param;
	}

}
