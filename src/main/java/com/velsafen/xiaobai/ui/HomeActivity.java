/*
 * Hosts the home screen widget and refreshes it whenever the app broadcasts
 * com.velsafen.xiaobai.refush.home. The receiver lives from onCreate to onDestroy. Exiting takes
 * two back presses within two seconds.
 */
package com.velsafen.xiaobai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.HomeWidget;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomeActivity extends BaseActivity {
	@ViewInject(id = R.id.homewidget)
	HomeWidget homewidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		homewidget = (HomeWidget) findViewById(R.id.homewidget);
		
		registerBoradcastReceiver();
	}

	/**
	 * Runs on the main thread, so refushData can update the widget directly; any other action is
	 * ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velsafen.xiaobai.refush.home")) {
				LogUtil.Log("首页刷新事件");
				homewidget.refushData();
			}
		}
	};

	//注册首页刷新广播接收
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.velsafen.xiaobai.refush.home");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}

	private long oldTime = 0;

	/**
	 * oldTime starts at 0, so the first back press always shows the toast; presses at 10000 ms and
	 * 11500 ms exit, while presses 2500 ms apart only show the toast again and restart the window.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) { //确认退出按钮  
			long currentTime = System.currentTimeMillis();
			if (currentTime - oldTime < 2000) {
				Constants.sysTime = 0;
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				oldTime = currentTime;
			}
			return true;
		}
		// Only back is consumed here; every other key reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
