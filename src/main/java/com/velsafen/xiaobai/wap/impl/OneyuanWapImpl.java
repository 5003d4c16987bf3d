/*
 * Exposes native actions to a payment web page hosted in OneyuanWapActivity. Page script calls
 * each @JavascriptInterface method on a WebView thread, and each method reposts its work to the UI
 * thread. The methods open other web activities, show confirm dialogs, share through
 * ShareInvitaWidget and send broadcasts. Others change flags and the return-button listener on the
 * activity, which lets the page control how the activity closes. The two dialog fields, dialog1
 * and confrim, hold the dialog currently shown so that their listener closures can dismiss it.
 */
package com.velsafen.xiaobai.wap.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.OneyuanWapActivity;
import com.velsafen.xiaobai.ui.PublicWapActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.util.HashMap;

@SuppressLint("NewApi")
public class OneyuanWapImpl extends BaseWapImpl {
	private OneyuanWapActivity activity;
	private DBHelperUtil dbUtil;

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * The BaseActivity passed in must be an OneyuanWapActivity, or the cast throws
	 * ClassCastException.
	 */
	public OneyuanWapImpl(BaseActivity activity, WebView mWebView, DBHelperUtil dbUtil) {
		super();
		this.activity = (OneyuanWapActivity) activity;
		this.mWebView = mWebView;
		this.dbUtil = dbUtil;
	}

	/**
	 * 关闭当前页面
	 */
	@JavascriptInterface
	public void colse() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sets non=false on the activity's intent and returns it with result code 22225;
				// setResult runs before finish so the caller receives it.
				activity.intent.putExtra("non", false);
				activity.setResult(22225, activity.intent);
				activity.finish();
			}
		});
	}

	@Override
	@JavascriptInterface
	public void confrimInsureLogin() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no login, a prompt's left button opens LoginActivity and the right button
				// does nothing; with a login, the page's toPay runs with the user id, so id 42
				// gives javascript:toPay(42).
				if (Constants.user == null) {
					dialog1 = new ConfrimDialog(activity, "提示", "去登陆", null, "亲，领礼包要先登录哦");
					dialog1.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View view) {
						}

						@Override
						public void onLeftListener(View view) {
							activity.startActivity(new Intent(activity, LoginActivity.class));
							dialog1.dismiss();
						}
					});
					dialog1.show();
				} else {
					mWebView.loadUrl("javascript:toPay(" + Constants.userId + ")");
				}
			}
		});
	}

	@JavascriptInterface
	public void goPayPage(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent itent = new Intent(activity, PublicWapActivity.class);
				itent.putExtra("url", url);
				activity.startActivity(itent);
			}
		});
	}

	@JavascriptInterface
	public void shareOther() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clicks the activity's share button in code, so sharing runs through that
				// button's own handler and no share map is built here.
				activity.sendClientBtn.callOnClick();
			}
		});
	}

	/**
	 * Login prompt dialog, kept in a field so its own listener can dismiss it.
	 */
	private ConfrimDialog dialog1;

	@Override
	@JavascriptInterface
	public void successpay(final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the order detail at webLink plus the given path, calls
				// XiaoBao.chearProductApp, broadcasts the order-success action, then finishes; the
				// new page is started before this activity finishes.
				Intent itent = new Intent(activity, InsuranceWapActivity.class).putExtra("title", "订单详情");
				itent.putExtra("url", Constants.webLink + path);
				activity.startActivity(itent);
				XiaoBao.chearProductApp();
				activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
				activity.finish();
			}
		});
	}

	/**
	 * Call-confirmation dialog shared between linkListener and dissConfrim.
	 */
	private ConfrimDialog confrim;

	@Override
	@JavascriptInterface
	public void linkListener(final String phone) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name), "取消", "呼叫", "是否呼叫" + phone + "！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {
					@Override
					public void onRightListener(View view) {
						dissConfrim();
						// ACTION_CALL dials at once without a dialer screen, and Android allows it
						// only when the CALL_PHONE permission is granted.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}

					@Override
					public void onLeftListener(View view) {
						dissConfrim();
					}
				});
				confrim.show();
			}
		});

	}

	/**
	 * Dismisses the dialog and clears the field, so a second call does nothing.
	 */
	private void dissConfrim() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}

	@JavascriptInterface
	public void orther() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sets appPayGoBackForOrder and replaces the return button's listener, so from
				// then on return sends the order-info broadcast before finishing.
				activity.appPayGoBackForOrder = true;
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refushOrderStatus();
						activity.finish();
					}
				});
			}
		});
	}

	public void refushOrderStatus() {
		// The broadcast carries only its action string and no extras.
		Intent mIntent = new Intent("com.velsafen.xiaobai.orderinfo");
		activity.sendBroadcast(mIntent);
	}

	/**
	 * 专享人分享保险
	 */
	@JavascriptInterface
	public void zxSendC(final String name, final String oid) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				// name goes into the share title and oid into the link; oid 77 gives webLink +
				// /proinfo/findOrder.do?oid=77.
				shareMap.put("title", "这是我刚刚帮您领取的" + name + "保障，让您新年出行无忧，快看看吧！");
				shareMap.put("content", "让过年回家的你，坐高铁/飞机有稳稳的幸福");
				shareMap.put("link", Constants.webLink + "/proinfo/findOrder.do?oid=" + oid);
				shareMap.put("appName", activity.getString(R.string.app_name));
				ShareInvitaWidget.showSheet(activity, shareMap, false, "");
			}
		});
	}

	/**
	 * 支付页面设置返回标记
	 */
	@JavascriptInterface
	public void setBackEven() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// appPayGoBack is cleared on the UI thread, so this field is changed only there.
				activity.appPayGoBack = false;
			}
		});
	}

}
