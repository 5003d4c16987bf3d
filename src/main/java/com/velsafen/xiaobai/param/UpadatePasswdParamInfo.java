/*
 * Pairs a result string with a UserBaseParam user, both null until set.
 */
package com.velsafen.xiaobai.param;

/**
 * 密碼实体
 */
public class UpadatePasswdParamInfo {

	private String result;
	private UserBaseParam user;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public UserBaseParam getUser() {
		return user;
	}
	public void setUser(UserBaseParam user) {
		this.user = user;
	}
	
	
}
