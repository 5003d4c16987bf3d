package com.velsafen.xiaobai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.util.XiaoBao;

/**
 * 微信支付入口：把订单号交给微信支付，按微信的答复返回：
 * 支付成功以 100 和 backUrl（订单页）返回给调用的界面，否则按未支付返回 (RESULT_CANCELED)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private String orderId;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("orderId");
		api = WXAPIFactory.createWXAPI(this, XiaoBao.weixinApi, false);
		api.registerApp(XiaoBao.weixinApi);
		PayReq req = new PayReq();
		req.appId = XiaoBao.weixinApi;
		req.extData = orderId;
		api.sendReq(req);
		api.handleIntent(getIntent(), this);
	}

	/** 微信以新的 Intent 回到这个界面（singleTop）时带回支付结果 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			setResult(100, new Intent().putExtra("backUrl", Constants.webLink + "/proinfo/findOrder.do?oid=" + orderId));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
