// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.Weibo (the OAuth2
// settings and the signed-in token).
package com.android.framework.weibo.sina;

import android.text.TextUtils;

public class Weibo {
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	private static Weibo mWeiboInstance;

	public AccessToken mAccessToken;
	private String appKey;
	private String appSecret;
	private String redirectUrl;

	public static synchronized Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && !TextUtils.isEmpty(mAccessToken.getToken());
	}
}
