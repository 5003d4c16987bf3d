// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.AccessToken.
package com.android.framework.weibo.sina;

public class AccessToken {
	private String token;
	private String secret;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
