// Stand-in for the Tencent QQ open SDK's com.tencent.connect.share.QQShare: a QQ share is kept in
// a list a test can read and answered with success.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shares.add(params);
		listener.onComplete(new JSONObject());
	}
}
