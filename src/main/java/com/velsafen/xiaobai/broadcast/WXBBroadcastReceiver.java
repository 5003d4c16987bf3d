/*
 * Starts WXBService in response to broadcasts. On boot it waits two seconds, then logs in through
 * XiaoBao and starts the service with a custom action; every other action starts the service with
 * no action set. Connectivity broadcasts are also passed on to each EventHandler in the static
 * listener list.
 */
package com.velsafen.xiaobai.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.util.XiaoBao;

import java.util.ArrayList;

public class WXBBroadcastReceiver extends BroadcastReceiver {
	private Handler mHander = new Handler();
    /**
     * Static, so handlers added from elsewhere persist across receiver instances; each one gets
     * onNetChange on a connectivity broadcast.
     */
    public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
    /**
     * Keeps the boot context for startRun, which runs after onReceive has returned.
     */
    public static Context mContext;
	@Override
	public void onReceive(Context context, final Intent intent) {
		String action = intent.getAction();
        LogUtil.Log("action = "+action);
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            mContext = context;
        	// startRun reads mContext, so the context must be stored before the 2000 ms delay is
        	// posted.
        	mHander.postDelayed(startRun, 2000);
        }else if (intent.getAction().equals("com.qjp.destroy")){
			Intent it = new Intent(context, WXBService.class);
			context.startService(it);
		}else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
			Intent it = new Intent(context, WXBService.class);
			context.startService(it);
		}
		else {
			// Connectivity changes also fall into this branch, so they start the service before
			// the listeners below are notified.
			Intent it = new Intent(context, WXBService.class);
			context.startService(it);
		}
		//网络监听
		try{
	        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)){
	        	if (mListeners.size() > 0) {// 通知网络变化
					for (EventHandler handler : mListeners) {
						handler.onNetChange();
					}
				}
	        	return;
	        }
		} catch (Exception e){
			return;
		}
	}
    
    private Runnable startRun = new Runnable() {
		@Override
		public void run() {
			LogUtil.Log("start = ");
			XiaoBao.login(mContext);
			Intent it = new Intent(mContext, WXBService.class);
			// Only the boot path sets an action on the service intent; the starts in onReceive
			// send none.
			it.setAction("com.velsafen.xiaobai.BOOT_COMPLETED");
			mContext.startService(it);
		}
	}; 
	
	public interface EventHandler {
		void onNetChange();
	}
}
