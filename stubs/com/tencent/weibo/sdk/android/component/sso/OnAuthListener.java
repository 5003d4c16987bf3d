// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.component.sso.OnAuthListener.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	public void onWeiBoNotInstalled();

	public void onWeiboVersionMisMatch();

	public void onAuthFail(int result, String err);

	public void onAuthPassed(String name, WeiboToken token);
}
