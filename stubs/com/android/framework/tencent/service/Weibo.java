// Stand-in for the Tencent Weibo OAuth1 helper com.android.framework.tencent.service.Weibo: it
// gives the request-token and access-token URLs (unsigned here).
package com.android.framework.tencent.service;

import android.net.Uri;

public class Weibo {
	private static final String REQUEST_TOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
	private static final String ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";

	public String getRequestToken(String key, String secret) {
		return REQUEST_TOKEN_URL + "?oauth_consumer_key=" + Uri.encode(key)
				+ "&oauth_callback=null";
	}

	public String getAccessToken(String key, String secret, String requestToken,
			String requestTokenSecret, String verifier) {
		return ACCESS_TOKEN_URL + "?oauth_consumer_key=" + Uri.encode(key)
				+ "&oauth_token=" + Uri.encode(requestToken)
				+ "&oauth_verifier=" + Uri.encode(verifier);
	}
}
