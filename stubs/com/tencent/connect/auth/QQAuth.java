// Stand-in for the Tencent QQ open SDK's com.tencent.connect.auth.QQAuth.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}
