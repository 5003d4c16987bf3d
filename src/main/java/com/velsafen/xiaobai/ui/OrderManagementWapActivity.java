/*
 * Hosts the order-management web page and connects it to native payment: the page calls an
 * OrderManagementWapImpl registered as the JavaScript object "wxb", and the AlipayListener methods
 * here start WeChat or Alipay payment. Each payment path stores a returnUrl before paying.
 * onPaySuccess then copies it into the inherited url and calls load(), so the web view opens the
 * page for that order. Back-key handling depends on isPayPage and appPayGoBackForOrder, which are
 * public so that code outside this class can set them.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.AlipayParam;
import com.velsafen.xiaobai.pay.AlipayUtil;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.OrderManagementWapImpl;
import com.velsafen.xiaobai.wxapi.WXPayEntryActivity;

@SuppressLint("SetJavaScriptEnabled")
public class OrderManagementWapActivity extends BaseWapActivity implements
		AlipayUtil.AlipayListener {
	protected AlipayUtil alipay;
	protected QueryPostModel postservice;
	private String returnUrl;
	public boolean appPayGoBackForOrder = false;
	public boolean isPayPage = false;
	/**
	 * title is copied from the inherited subject when the object is built, so later changes to
	 * subject do not reach it.
	 */
	public String title = subject;
	public String content = "亲，帮您找到了一款适合您的产品，保障全面、超高性价比，计划时间任您选择！马上点击看看吧！";
	public String imgUrl = Constants.staticUrl;
	public String type = "p";
	public String murl;
	private DBHelperUtil dbUtil;
	private OrderManagementWapImpl impl ;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		dbUtil = new DBHelperUtil(OrderManagementWapActivity.this);
		impl = new OrderManagementWapImpl(OrderManagementWapActivity.this, mwebview, dbUtil);
		// The interface is added before load(), so the first page can already call wxb methods.
		mwebview.addJavascriptInterface(impl, "wxb");
		load();
	}
	

	/**
	 * Back is consumed only when the web view has history and no payment page is showing. On a
	 * payment page, the bridge's payGoback handles it and isPayPage is cleared, but the method
	 * still returns false. Other keys, and back with no history, go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// For a page opened from an app payment with no pay page open, the order status is
		// refreshed and the activity finishes, and execution still continues into the checks
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK && appPayGoBackForOrder && !isPayPage) {
			impl.refushOrderStatus();
			this.finish();
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) {
			impl.refushOrderStatus();
			if(isPayPage){
				impl.payGoback();
				isPayPage = false;
			}else{
				mwebview.goBack();
				flag = true;
			}
			
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A WeChat result counts as success only with resultCode 100. A backUrl extra, when
		// present, replaces the URL built in goWXpay; otherwise that earlier URL is reloaded.
		if(requestCode == impl.wxPayContractResult && resultCode == 100){
			if(data != null){
				returnUrl = data.getStringExtra("backUrl");
			}
			onPaySuccess(null);
		}
		// Results for impl.choiceContractResult are passed to initPhUser unchanged.
		if(requestCode == impl.choiceContractResult){
			impl.initPhUser(requestCode, resultCode, data);
		}
	}

	@Override
	public void goWXpay(String wxPay){
		LogUtil.Log("wxPay:" + wxPay);
		// Example: wxPay "123" gives webLink + "/order/123.html?special=yes&isAPP=true", which is
		// loaded after WXPayEntryActivity reports success.
		returnUrl = Constants.webLink + "/order/" + wxPay + ".html?special=yes&isAPP=true";
		
		Intent itIntent = new Intent(this, WXPayEntryActivity.class);
		itIntent.putExtra("orderId", wxPay);
		startActivityForResult(itIntent, impl.wxPayContractResult);
	}

	@Override
	public void goAlipay(final String paramString) {
		// The order id goes into the inherited param map, which QueryPostModel sends to
		// getAlipayByOrderId.do.
		param.put("orderId", paramString);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				postservice = new QueryPostModel(new OnAsynchDataListener() {

					@Override
					public void onSuccess(Object paramObject) {
						AlipayParam p = (AlipayParam) paramObject;
						if (p != null) {
							// Only response code "0000" starts the SDK payment, and the callback
							// URL is kept as returnUrl. Any other code shows the server's message,
							// and a null response shows a generic tip.
							if (p.getCode().equals("0000")) {
								alipay = new AlipayUtil(OrderManagementWapActivity.this, OrderManagementWapActivity.this);
								returnUrl = p.getCall_back_url();
								alipay.gotoPay(p.getOrderId(), p.getOut_trade_no(),
										p.getSubject(), p.getSubject(),p.getTotal_fee(),
										p.getCall_back_url(), p.getNotify_url());
							} else {
								showTipInfo(p.getMsg());
							}
						} else {
							showTipInfo("小白要休息一下，暂时无法支付！");
						}
					}

					@Override
					public void onFail() {
						showTipInfo("小白要休息一下，暂时无法支付！");
					}
				}, OrderManagementWapActivity.this, Constants.paysUrl + "alipay/getAlipayByOrderId.do", param,
						false);
				// Caching is disabled for this request, and start receives an AlipayParam instance
				// that matches the cast in onSuccess.
				postservice.setLoadCache(false);
				postservice.start(new AlipayParam());
			}
		});
	}

	@Override
	public void onPaySuccess(String paramString) {
		// The web view is only touched on the UI thread. The URL loaded is whichever returnUrl the
		// last payment path stored, and paramString is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				url = returnUrl;
				load();
			}
		});
	}

	@Override
	public void onPayFail(String paramString) {
		showTipInfo(paramString);
	}
	
}
