package com.velsafen.xiaobai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.velsafen.xiaobai.view.SettingPopupWindow;

/**
 * 我的（底部第四个标签）：显示设置界面 SettingPopupWindow
 */
public class MyActivity extends Activity {

	private SettingPopupWindow settingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		settingView = new SettingPopupWindow(this, null);
		setContentView(settingView);
		// 登录、退出时刷新
		settingView.registerBoradcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		settingView.initData();
	}
}
