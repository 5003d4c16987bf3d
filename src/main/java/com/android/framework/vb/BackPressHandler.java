package com.android.framework.vb;

/**
 * 界面前后台切换的监听：界面 onResume/onPause 时通知登记的监听者
 */
public interface BackPressHandler {
	public void activityOnResume();

	public void activityOnPause();
}
