/*
 * Defines the action strings that the app's broadcasts are sent and received under, so that a
 * sender and its receivers agree on the same text. Each constant is only a name for a string:
 * receivers match on the string's value, not on which field it came from.
 */
package com.velsafen.xiaobai.global;

public class BoradcastAction {
	public static final String LOGIN_ACTION = "com.velsafen.xiaobai.login";//登录广播
	/**
	 * 退出登录
	 */
	public static final String RE_SETTING_LOGIN_ACTION = "com.velsafen.xiaobai.setting_login";
	public static final String REFUSH_HOMEP_ACTION = "com.velsafen.xiaobai.refush.home"; //刷新首页
	public static final String FAV_ACTION="com.velsafen.xiaobai.fav";
	public static final String ORDER_CURRENT_ACTION="com.velsafen.xiaobai.main.order";
	public static final String ORDER_CURRENT_SUCCSS_ACTION="com.velsafen.xiaobai.main.success.order";
	public static final String FAV_CURRENT_SUCCSS_ACTION="com.velsafen.xiaobai.main.success.fav";
	public static final String ORDER_ACTION ="com.velsafen.xiaobai.orderinfo";
	public static final String ORDER_DUAING_ACTION ="com.velsafen.xiaobai.duaing.orderinfo";
	public static final String ORDER_SUCCESS_ACTION ="com.velsafen.xiaobai.success.orderinfo";
	public static final String LOGIN_IM_ACTION="com.velsafen.xiaobai.im.login";//登录消息
	public static final String LOGOUT_IM_ACTION="com.velsafen.xiaobai.im.logout";//退出消息
	/**登陆结果*/
	public static final String AUTO_LOGIN_ACTION = "com.velsafen.xiaobai.im.auto.login.user";
	/**切换身份*/
	public static final String CHANGE_LOGIN_ACTION = "com.velsafen.xiaobai.im.chang.user";
	/**
	 * Unlike the other constants, this is the platform's own action string, which the system sends
	 * when an SMS arrives, not one defined by the app.
	 */
	public static final String RECEVICE_SMS = "android.provider.Telephony.SMS_RECEIVED";//短信接受
	/**
	 * Has the same value as REFUSH_USER_ACTION, so a receiver registered for either one gets both
	 * broadcasts and cannot tell them apart by action.
	 */
	public static final String REFUSH_USER_STATUS="com.velsafen.xiaobai.refush.user";//判断是否其他地方登陆
	public static final String USER_DOWN_LOAD_PROCESS="com.velsafen.xiaobai.download.process";
	/**
	 * Uses the app's own prefix, so it is delivered only when code here sends this exact string,
	 * never by the system at startup.
	 */
	public static final String BOOT_COMPLETED_ACTION = "com.velsafen.xiaobai.BOOT_COMPLETED";//开机启动
	public static final String REVICE_MSG_ACTION="com.velsafen.xiaobai.im.recevice";//接受消息
	public static final String USER_GO_TO_INSURANCE = "com.velsafen.xiaobai.product.insurance";/** 跳到产品界面 */
	public static final String REVICE_MSG__READ_ALL_COUNT_ACTION="com.velsafen.xiaobai.im.all.count.recevice";//用户未读消息
	public static final String REVICE_MSG_COUNT_ACTION="com.velsafen.xiaobai.im.count.recevice";//用户每条 未读消息
	public static final String REVICE_MSG_MY_COUNT_ACTION="com.velsafen.xiaobai.im.my.count.recevice";//每条我的 未读消息
	public static final String REFUSH_USER_ACTION="com.velsafen.xiaobai.refush.user";//刷新用户相关
	public static final String PUSH_ACTION = "com.velsafen.xiaobai.util.push";/** 设置推送广播 */
	public static final String USER_LOGIN_OTHER_ACTION="com.velsafen.xiaobai.login.other"; //用户其他地方登陆广播
	/**
	 * Same string as REVICE_MSG__READ_ALL_COUNT_ACTION, so the two are interchangeable wherever
	 * actions are matched.
	 */
	public static final String REVICE_MSG_ALL_COUNT_ACTION="com.velsafen.xiaobai.im.all.count.recevice";//用户未读消息
}
