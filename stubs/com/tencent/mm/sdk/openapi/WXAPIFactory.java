// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: the api it makes
// reports WeChat installed and keeps each sent request in a list a test can read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** 发往微信的请求（标题、描述、链接、缩略图在 req.message 中） */
	public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sentReqs.add(req);
				return true;
			}
		};
	}
}
