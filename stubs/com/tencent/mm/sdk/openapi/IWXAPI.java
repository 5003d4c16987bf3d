// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	public boolean registerApp(String appId);

	public boolean isWXAppInstalled();

	public boolean sendReq(SendMessageToWX.Req req);
}
