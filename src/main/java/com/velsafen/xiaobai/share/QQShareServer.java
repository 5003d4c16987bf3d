/*
 * Sends a QQ share built from a caller-supplied Bundle and reports the result to a QQListener.
 * start saves the activity, bundle and listener in fields. It creates QQAuth and Tencent instances
 * from XiaoBao.qqApi and builds a QQShare from the auth token. It then calls shareToQQ on a new
 * thread.
 */
package com.velsafen.xiaobai.share;

import android.app.Activity;
import android.os.Bundle;

import com.velsafen.xiaobai.util.XiaoBao;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareServer {

	/**
	 * Static, so every start call replaces the instance for all objects of this class.
	 */
	public static QQAuth mQQAuth;
	private static Tencent mTencent;

	private QQShare mQQShare = null;
	private QQListener listener;
	private android.os.Bundle params;
	private Activity mContext;

	public void start(Activity context, Bundle param,QQListener mlistener) {
		listener = mlistener;
		params = param;
		mContext = context;
		mQQAuth = QQAuth.createInstance(XiaoBao.qqApi, mContext.getApplicationContext());
		mTencent = Tencent.createInstance(XiaoBao.qqApi, mContext);
		mQQShare = new QQShare(context, mQQAuth.getQQToken());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The anonymous thread reads params and mContext from the fields, so a later start
				// on this object can change them before the share runs.
				mQQShare.shareToQQ(mContext, params, new IUiListener() {
					@Override
					public void onCancel() {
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
						// The UiError details are dropped; the listener only learns that an error
						// happened.
						if(listener!=null)
						listener.onError();
					}
				});
			}
		}).start();
	}	
	
}
