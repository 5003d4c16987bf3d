/*
 * Holds a login result: flags for success, password, permission, first login and signed agreement,
 * a type string and a list of UserBaseParam. Accessors store and return values unchanged;
 * UserListParam exposes the first of these.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 用户登录的返回结果参数
 */
public class UserBaseListParam {

	private boolean success; // 登录是否成功
	private String type;
	/**
	 * Like every boolean here it defaults to false until set.
	 */
	private boolean pwd;
	/**
	 * The accessors isPermit and setPermit give the JavaBeans property name permit, not the field
	 * name isPermit.
	 */
	private boolean isPermit;
	private boolean firstLogin; //是否是第一次登录，true为是，false为否
	/**
	 * Its accessors isHasUser and setHasUser give the property name hasUser, differing from the
	 * field name.
	 */
	private boolean isHasUser; //判断用户是否有签约协议，true为已签约，false未签约
	public boolean isPermit() {
		return isPermit;
	}
	public void setPermit(boolean isPermit) {
		this.isPermit = isPermit;
	}
	/**
	 * Declared between accessors; null until setUser is called.
	 */
	private List<UserBaseParam> user;
	public List<UserBaseParam> getUser() {
		return user;
	}
	public void setUser(List<UserBaseParam> user) {
		this.user = user;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isPwd() {
		return pwd;
	}
	public void setPwd(boolean pwd) {
		this.pwd = pwd;
	}
	public boolean isHasUser() {
		return isHasUser;
	}
	public void setHasUser(boolean isHasUser) {
		this.isHasUser = isHasUser;
	}
	public boolean isFirstLogin() {
		return firstLogin;
	}
	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}
}
