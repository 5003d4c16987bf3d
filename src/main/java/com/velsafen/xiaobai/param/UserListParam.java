/*
 * Wraps a list of UserBaseListParam, though getParam hands back just the first entry.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 用户登录的返回结果参数
 */
public class UserListParam {

	private List<UserBaseListParam> param;

	/**
	 * Returns element 0, or null when the list is null or empty.
	 */
	public UserBaseListParam getParam() {
		return (this.param!=null && this.param.size()>0)?this.param.get(0):null;
	}

	public void setParam(List<UserBaseListParam> param) {
		this.param = param;
	}
	
	
	
}
