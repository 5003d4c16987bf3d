// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.network.HttpCallback.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	public void onResult(Object object);
}
