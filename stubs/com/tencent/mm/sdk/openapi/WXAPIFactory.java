// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: the api it makes
// reports WeChat installed and keeps each sent request in a list a test can read. A pay request
// (billing) is answered unpaid (ERR_USER_CANCEL) through the next handleIntent, unless a test has
// called answerNextPaid(), which makes only the next pay answer ERR_OK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** 发往微信的请求（标题、描述、链接、缩略图在 req.message 中） */
	public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();
	/** 发往微信的支付请求 */
	public static final List<PayReq> payReqs = new ArrayList<PayReq>();
	private static boolean nextPaid;

	/** 仅供测试：下一次支付答支付成功 */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private BaseResp payResp;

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

			@Override
			public boolean sendReq(PayReq req) {
				payReqs.add(req);
				payResp = new BaseResp();
				synchronized (WXAPIFactory.class) {
					payResp.errCode = nextPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
					nextPaid = false;
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (payResp == null) {
					return false;
				}
				BaseResp resp = payResp;
				payResp = null;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
