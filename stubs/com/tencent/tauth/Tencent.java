// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent: a Qzone share is kept in a
// list a test can read and answered with success on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tencent {
	/** 分享到 QQ 空间的参数（标题、摘要、链接、图片） */
	public static final List<Bundle> qzoneShares = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, final Bundle params, final IUiListener listener) {
		// 与 QQ 一样，结果在主线程回来
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				qzoneShares.add(params);
				listener.onComplete(new JSONObject());
			}
		});
	}
}
