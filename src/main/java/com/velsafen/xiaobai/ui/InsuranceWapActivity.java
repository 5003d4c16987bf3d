/*
 * Shows an insurance product or order page in the inherited WebView and lets that page drive
 * sharing, login, real-name checks and payment. onCreate works out the product id from the intent
 * or the URL, adds the logged-in user's id to the URL, registers WxbPenatesInsuranceImpl as the
 * page's "wxb" JavaScript object and loads the page. Payment goes one of two ways: goAlipay
 * fetches order parameters and hands them to AlipayUtil, and goWXpay opens WXPayEntryActivity.
 * Both store returnUrl, which onPaySuccess loads once payment completes. Results from login,
 * authentication, WeChat pay and client choice all come back through onActivityResult, which
 * passes them to impl or reloads the page.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.AlipayParam;
import com.velsafen.xiaobai.pay.AlipayUtil;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.WxbPenatesInsuranceImpl;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareWidget;
import com.velsafen.xiaobai.wxapi.WXPayEntryActivity;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The page needs JavaScript enabled, and the class also implements the Alipay callbacks, so
 * payment results arrive in onPaySuccess and onPayFail.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InsuranceWapActivity extends BaseWapActivity implements AlipayUtil.AlipayListener {

	@ViewInject(click = "sendClientListener", id = R.id.publicTitleSave)
	public Button sendClientBtn;// 发送给客户
	@ViewInject(id = R.id.bclose)
	public Button bclose;// 关闭按钮

	// 支付相关
	protected AlipayUtil alipay;
	private String clogo;
	private DBHelperUtil dbUtil;
	private ConfrimDialog confrimShare;
	private WxbPenatesInsuranceImpl impl;
	// 分享相关
	private StringBuffer strs = new StringBuffer();
	private boolean ishowRightBtn = true;
	/**
	 * This starts as the base class's subject; shareUser falls back to subject again whenever the
	 * page leaves title blank.
	 */
	public String title = subject;
	public String murl;
	public String content = "亲，帮您找到了一款适合您的产品，保障全面、超高性价比，计划时间任您选择！马上点击看看吧！";
	public String imgUrl;
	public String topUrlString;

	/**
	 * Decides which link shareUser builds: "p" builds a product list link from id; any other value
	 * uses murl or the current url.
	 */
	public String type = "p";
	/**
	 * Page to load after a successful payment, set by goWXpay, goAlipay or the WeChat pay result.
	 */
	private String returnUrl;
	/**
	 * Product id. It stays -1 unless the intent or URL parsing below supplies an integer.
	 */
	private int id;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		dbUtil = new DBHelperUtil(this);
		id = getIntent().getIntExtra("id", -1);
		clogo = getIntent().getStringExtra("logo");
		impl = new WxbPenatesInsuranceImpl(this, mwebview, dbUtil);
		ishowRightBtn = getIntent().getBooleanExtra("ishowRightBtn", false);

		// Exposes impl to page scripts as window.wxb.
		mwebview.addJavascriptInterface(impl, "wxb");
		Constants.productApp.add(this);
		// 如果是产品单独页,userId
		if (url.indexOf("productId=") > -1) {
			if (id < 0) {
				// Everything after "productId=" is taken as the id. For example,
				// "…productId=42&userId=7" gives "42&userId=7", which is then cut at the last
				// "&userId=" to "42". If any other parameter follows, the text is not an integer
				// and id stays -1.
				String ids = url.substring(url.indexOf("productId=") + "productId=".length());
				if(ids.lastIndexOf("&userId=")!=-1){
					ids=ids.substring(0,ids.lastIndexOf("&userId="));
				}
				if (CommonTools.isInteger(ids)) {
					id = Integer.parseInt(ids);
				}
			}
			// 用户不为空、而且已登录
			if (Constants.user != null && url.indexOf("userId") < 0) {
				if (url.indexOf("?") > -1) {
					url += "&userId=" + Constants.user.getUserId();
				} else {
					url += "?userId=" + Constants.user.getUserId();
				}
			}
		} else if (url.indexOf("/list/") > -1 && url.indexOf("/p/") > -1) {
			if (id < 0) {
				int begin = url.indexOf("/list/");
				int end = url.indexOf(".html");
				if (begin > -1 && end > -1) {
					// Takes the text between "/list/" and the first ".html". For example,
					// ".../p/list/42.html" gives 42, and the url is then replaced by the app
					// detail page for that product.
					String ids = url.substring(begin + "/list/".length(), end);
					if (CommonTools.isInteger(ids)) {
						id = Integer.parseInt(ids);
						url = Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id;
					}
				}

			}
			// Looks at the single character right after "/p/". When it is not a digit, the path
			// has no numeric user segment (the form shareUser builds as
			// /p/{userId}/list/{id}.html), so the userId is added as a query parameter instead.
			if (Constants.user != null && !CommonTools.isInteger(url.substring(url.indexOf("/p/") + "/p/".length(), url.indexOf("/p/") + "/p/".length() + 1))) {
				if (url.indexOf("?") > -1) {
					url += "&userId=" + Constants.user.getUserId();
				} else {
					url += "?userId=" + Constants.user.getUserId();
				}
			}
		}
		LogUtil.Log(url);
		Log.d("open", "InsuranceWapActivity");
		// The close and send-to-client buttons both stay hidden here, while the send button is
		// still given its text and colours.
		bclose.setVisibility(View.GONE);
		sendClientBtn.setVisibility(View.GONE);
		sendClientBtn.setText(getString(R.string.send_client));
		sendClientBtn.setTextColor(getResources().getColor(R.color.white));
		sendClientBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

		// Runs last so the page loads the URL with the id and userId changes above.
		load();
	};

	public void sendClientListener(View v) {
		// Only calls the page's shareInfo() function; what gets shared is decided by the page
		// script.
		mwebview.loadUrl("javascript:shareInfo()");
	}

	@Override
	public void goWXpay(String orderId) {
		LogUtil.Log("wxPay:" + orderId);
		returnUrl = Constants.webLink + "/order/" + orderId + ".html?special=yes&isAPP=true";
		Intent itIntent = new Intent(this, WXPayEntryActivity.class);
		itIntent.putExtra("orderId", orderId);
		// 接收从WXPayEntry传回的结果
		startActivityForResult(itIntent, impl.wxPayContractResult);
	}

	@Override
	public void goAlipay(String orderId) {
		// param is the shared request map from the base class, so orderId stays in it for any
		// later request that reuses it.
		param.put("orderId", orderId);
		LogUtil.Log("orderId:" + orderId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				service = new QueryGetModel(new OnAsynchDataListener() {

					@Override
					public void onSuccess(Object data) {
						AlipayParam params = (AlipayParam) data;
						if (params != null) {
							// Only code "0000" starts the Alipay flow; any other code is shown to
							// the user as it is.
							if (params.getCode() != null && params.getCode().equals("0000")) {
								alipay = new AlipayUtil(InsuranceWapActivity.this, InsuranceWapActivity.this);
								returnUrl = params.getCall_back_url();
								alipay.gotoPay(params.getOrderId(), params.getOut_trade_no(), params.getSubject(), params.getSubject(), params.getTotal_fee(), params
										.getCall_back_url(), params.getNotify_url());
							} else {
								showTipInfo(params.getCode());
							}
						}
					}

					@Override
					public void onFail() {
						showTipInfo("小白要休息一下，暂时无法支付！");
					}
				}, InsuranceWapActivity.this, Constants.paysUrl + "alipay/getAlipayByOrderId.do", param, false);
				// Cache is off so every payment attempt fetches fresh order parameters.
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
				// returnUrl becomes the page URL, so the result page stays current after the
				// reload. onActivityResult also calls this with null after a WeChat payment.
				url = returnUrl;
				load();
			}
		});
	}

	@Override
	public void onPayFail(String message) {
		showTipInfo(message);
	}

	/**判断是否登录*/
	public void confrimShareLogin() {
		// Any dialog already open is closed first, so only one share dialog is ever open.
		dissConfrimShare();
		confrimShare = new ConfrimDialog(this, getString(R.string.app_name), "继续发送", "马上登录", "亲，登录后发送给Ta有奖励哦！");
		confrimShare.addListener(new ConfrimDialog.ConfrimListener() {
			@Override
			public void onRightListener(View v) {
				dissConfrimShare();
				// Login returns through loginContractResult, and onActivityResult then adds the
				// userId and reloads.
				startActivityForResult(new Intent(InsuranceWapActivity.this, LoginActivity.class), impl.loginContractResult);
			}

			@Override
			public void onLeftListener(View v) {
				dissConfrimShare();
				// Goes ahead with sharing without logging in by calling the page's shareUp().
				mwebview.loadUrl("javascript:shareUp()");
			}
		});
		confrimShare.show();
	}

	private void dissConfrimShare() {
		if (confrimShare != null) {
			confrimShare.dismiss();
			confrimShare = null;
		}
	}

	/**分享*/
	public void shareUser() {
		// The share sheet gets title, content, link, appName and, when a picture is known, imgUrl.
		// The buffer strs is reused for each string, so it is cleared before every use. For
		// example, with id 42 and no user, the link is webLink + "/p/list/42.html" and the content
		// is content + " " + that link.
		HashMap<String, String> shareMap = new HashMap<String, String>();
		if (CommonTools.isNullOrBlank(title)) {
			title = subject;
		}
		shareMap.put("title", title);
		String link = url;
		if (type != null && type.equals("p")) {
			if (Constants.user != null) {
				strs.setLength(0);
				strs.append(Constants.webLink);
				strs.append("/p/");
				// The user segment comes from Constants.userId, even though the check above is on
				// Constants.user.
				strs.append(Constants.userId).append("/").append("list/");
				strs.append(id).append(".html");
			} else {
				strs.setLength(0);
				strs.append(Constants.webLink);
				strs.append("/p/");
				strs.append("list/");
				strs.append(id).append(".html");
			}
			link = strs.toString();
		} else if (!CommonTools.isNullOrBlank(murl)) {
			if (Constants.user != null && murl.indexOf("userId") < 0) {
				if (murl.indexOf("?") > -1) {
					murl += "&userId=" + Constants.user.getUserId();
				} else {
					murl += "?userId=" + Constants.user.getUserId();
				}
			}
			link = murl;
		}
		strs.setLength(0);
		strs.append(content).append(" ");
		strs.append(link);
		shareMap.put("content", strs.toString());
		// A picture set by the page wins; otherwise the product logo passed in the intent is
		// joined to staticUrl.
		if (!CommonTools.isNullOrBlank(imgUrl)) {
			shareMap.put("imgUrl", imgUrl);
		} else {
			strs.setLength(0);
			strs.append(clogo);
			String pic = strs.toString();
			if (!CommonTools.isNullOrBlank(pic)) {
				strs.setLength(0);
				strs.append(Constants.staticUrl).append(pic);
				shareMap.put("imgUrl", strs.toString());
			}
		}
		shareMap.put("link", link);
		shareMap.put("appName", getString(R.string.app_name));
		LogUtil.Log("" + shareMap);
		ShareWidget.showSheet(this, shareMap, false, null);
	}

	/**返回键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has history, the recommend list page closes the screen. A pending pay
		// flag sends impl back to its pay page once and then clears the flag. Otherwise the
		// WebView goes back one page. With no history, Back closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mwebview.canGoBack()) {
			if (url.indexOf("recommend/list.jsp") > -1) {
				finish();
			} else if (impl.appPayGoBack) {
				impl.payGoback();
				impl.appPayGoBack = false;
			} else {
				mwebview.goBack();
			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 and 2 come from login() and authentication() and tell impl to refresh
		// the detail page with 0 or 1. The checks that follow are separate ifs, so they can also
		// run for the same result.
		switch (requestCode) {
		case 1:
			impl.detailPage(0);
			break;
		case 2:
			impl.detailPage(1);
			break;
		}
		// 微信支付返回值
		if (requestCode == impl.wxPayContractResult && resultCode == 100) {
			returnUrl = data.getStringExtra("backUrl");
			onPaySuccess(null);
		}
		// 登录返回值
		if (requestCode == impl.loginContractResult) {
			if (Constants.user != null) {
				// "&" is always used here, so the page reloads with the just-logged-in user
				// attached.
				url += "&userId=" + Constants.user.getUserId();
			}
			load();
		}
		// 选择客户返回值
		if (requestCode == impl.choiceContractResult) {
			impl.initPhUser(requestCode, resultCode, data);
		}
	}

	/*----------------详情页-------------------*/

	// 实名认证
	public void authentication() {
		Intent authentication = new Intent(InsuranceWapActivity.this, UserInfoActivity.class);
		// Request code 2 makes onActivityResult call impl.detailPage(1).
		startActivityForResult(authentication, 2);
	}

	// 跳转到登录
	public void login() {
		Intent login = new Intent(InsuranceWapActivity.this, LoginActivity.class);
		// Request code 1 makes onActivityResult call impl.detailPage(0).
		startActivityForResult(login, 1);
	}

}
