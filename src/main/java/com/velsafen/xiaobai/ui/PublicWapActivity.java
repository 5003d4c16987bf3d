/*
 * Hosts a web page in the inherited WebView and exposes PublicWapImpl to its JavaScript as "wxb".
 * goAlipay fetches payment data for an order and, when the code is "0000", passes it to
 * AlipayUtil. A successful payment reloads the WebView at the callback URL held in returnUrl. When
 * the URL contains "agreementPage", both the back key and the return button finish with result
 * code 22225 and a "non" extra on the launching intent.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.AlipayParam;
import com.velsafen.xiaobai.pay.AlipayUtil;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.PublicWapImpl;

/**
 * 
 * 公共WapActivity
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class PublicWapActivity extends BaseWapActivity implements AlipayUtil.AlipayListener {

	private boolean appOrder;
	protected AlipayUtil alipay;
	private DBHelperUtil dbUtil;
	private PublicWapImpl impl;
	public Intent resultIntent;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTop();
		dbUtil = new DBHelperUtil(this);
		impl = new PublicWapImpl(this, mwebview,dbUtil);
		mwebview.addJavascriptInterface(impl, "wxb");
		// url is read after super.onCreate; the agreement mode depends only on whether it contains
		// "agreementPage".
		appOrder = url.indexOf("agreementPage") != -1;
		if(appOrder){
			// Reuses the launching intent as the result, so its extras go back to the caller along
			// with "non".
			resultIntent = getIntent();
			returnBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finishWithAgreementResult();
				}
			});
		}
		// The page is loaded only after the "wxb" interface is added, so the page can reach it
		// from its first load.
		load();
	}
	
	/**
	 * Set when a payment starts, and loaded by onPaySuccess.
	 */
	private String returnUrl;
	@Override
	public void goAlipay(String orderId) {
		param.put("orderId", orderId);
		LogUtil.Log("orderId:"+orderId);
		// The payment query is created and started on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				service = new QueryGetModel(new OnAsynchDataListener() {
					@Override
					public void onSuccess(Object result) {
						AlipayParam params = (AlipayParam)result;
						if(params != null){
							// Only code "0000" starts a payment. Any other code shows the server's
							// msg, while a null result or a network failure shows a fixed tip.
							if(params.getCode().equals("0000")){
								alipay = new AlipayUtil(PublicWapActivity.this,PublicWapActivity.this); 
								returnUrl = params.getCall_back_url();
								alipay.gotoPay(params.getOrderId(), params.getOut_trade_no(), params.getSubject(), params.getSubject(), params.getTotal_fee(), params.getCall_back_url(), params.getNotify_url());
							}else{
								showTipInfo(params.getMsg());
							}
						}else{
							showTipInfo("小白要休息一下，暂时无法支付！");
						}
					}
					
					@Override
					public void onFail() {
						showTipInfo("小白要休息一下，暂时无法支付！");
					}
				}, PublicWapActivity.this, Constants.paysUrl+"alipay/getAlipayByOrderId.do", param, false); 
				// Caching is turned off so the order's payment data is always requested fresh.
				service.setLoadCache(false);
				service.start(new AlipayParam());
			}
		});
	}

	
	@Override
	public void onPaySuccess(String result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Loading a page touches the WebView, so it runs on the UI thread.
				url = returnUrl;
				load();
			}
		});
	}

	@Override
	public void onPayFail(String message) {
		showTipInfo(message);
	}
	
	/**
	 * 协议页面点击返回键时带结果关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (repeat count 0) on an agreement page finishes with a result and
		// returns false. Every other key event, and back on any other page, is left to the base
		// class.
		boolean isBroad = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (appOrder) {
				finishWithAgreementResult();
				isBroad = false;
			} else {
				isBroad = super.onKeyDown(keyCode, event);
			}
		} else {
			isBroad = super.onKeyDown(keyCode, event);
		}
		return isBroad;
	}
	public void finishWithAgreementResult(){
		// resultIntent is assigned only when appOrder is true, and both calls to this method come
		// from that path.
		resultIntent.putExtra("non", true);
		setResult(22225, resultIntent);
		finish();
	}
}
