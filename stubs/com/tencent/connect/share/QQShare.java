// Stand-in for the Tencent QQ open SDK's com.tencent.connect.share.QQShare: a QQ share is kept in
// a list a test can read and answered with success on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QQShare {
	/** 分享到 QQ 的参数（标题、摘要、链接、图片） */
	public static final List<Bundle> shares = new ArrayList<Bundle>();

	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		// 与 QQ 一样，结果在主线程回来
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				shares.add(params);
				listener.onComplete(new JSONObject());
			}
		});
	}
}
