// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	public boolean registerApp(String appId);

	public boolean isWXAppInstalled();

	public boolean sendReq(SendMessageToWX.Req req);

	public boolean sendReq(PayReq req);

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
