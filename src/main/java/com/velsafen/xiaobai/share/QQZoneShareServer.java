/*
 * Sends a Qzone share built from a caller-supplied Bundle and relays the outcome to a QQListener.
 * start saves the activity, bundle and listener and creates a Tencent instance from XiaoBao.qqApi.
 * On a new thread it logs, then calls shareToQzone.
 */
package com.velsafen.xiaobai.share;

import android.app.Activity;
import android.os.Bundle;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.util.XiaoBao;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQZoneShareServer {

	
	
	/**
	 * Static, so each start call replaces the instance shared by all objects of this class.
	 */
	private static Tencent mTencent;

	private QQListener listener;
	private android.os.Bundle params;
	private Activity mContext;

	public void start(Activity context, Bundle param,QQListener mlistener) {
		listener = mlistener;
		params = param;
		mContext = context;
		mTencent = Tencent.createInstance(XiaoBao.qqApi, mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.Log("begin shareto Qzone");
				mTencent.shareToQzone(mContext, params, new IUiListener() {
					@Override
					public void onCancel() {
						// A null listener means outcomes are silently ignored.
						if(listener!=null)
						listener.oncancel();
					}

					@Override
					public void onComplete(Object response) {
						if(listener!=null)
						listener.oncomplete();
					}

					@Override
					public void onError(UiError e) {
						// The listener gets no UiError details, only notice of failure.
						if(listener!=null)
						listener.onError();
					}
				});
			}
		}).start();
	}
	
	
}
