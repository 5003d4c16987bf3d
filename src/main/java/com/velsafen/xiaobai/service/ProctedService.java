package com.velsafen.xiaobai.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.util.XiaoBao;

/**
 * Keeps WXBService running: it restarts it on every time-tick broadcast and when this service is
 * destroyed.
 */
public class ProctedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.isDebug = true;
		XiaoBao.login(this);
		LogUtil.Log("procted onCreate");

		// ACTION_TIME_TICK is delivered only to receivers registered in code, once a minute.
		IntentFilter allproctedfilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		BroadcastReceiver pr = new ProctedReceiver();
		registerReceiver(pr, allproctedfilter);
	}

	@Override
	public void onDestroy() {
		LogUtil.Log("procted onDestroy");
		// Restarts itself and WXBService before being torn down.
		Intent localIntent = new Intent();
		localIntent.setClass(this, ProctedService.class);
		startService(localIntent);
		Intent i = new Intent(this, WXBService.class);
		startService(i);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_STICKY;
	}

	public class ProctedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.Log("tick");
			// 当接收到系统发出的定时分发消息后，重启service
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				Intent i = new Intent(context, WXBService.class);
				context.startService(i);
			}
		}
	}

}
