/*
 * Bridges the car-insurance WebView page to AutoInsuranceWapActivity: setting the screen title,
 * confirming a submitted quote request, opening the vehicle-photo and tax-certificate screens, and
 * passing the logged-in user id back to the page. Unlike the other bridges it does not extend
 * BaseWapImpl and keeps its own WebView and database fields. Every method posts its work to the UI
 * thread, and screens opened with startActivityForResult report back to the activity under the
 * request codes the activity defines.
 */
package com.velsafen.xiaobai.wap.impl;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.AutoInsuranceWapActivity;
import com.velsafen.xiaobai.ui.AutoPhotoReqActivity;
import com.velsafen.xiaobai.ui.AutoTaxCertificatePhotoReqActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

/**
 * 车险h5交互接口
 * 
 * 
 */
public class AutoInsuranceWapImpl {

	private AutoInsuranceWapActivity activity; // 上下文对象
	private WebView mWebView;

	private DBHelperUtil dbUtil; // 数据库Helper实类可以做一些本地化数据的处理
	private ConfrimDialog confrim; // 确认对话框

	public AutoInsuranceWapImpl(BaseActivity act, WebView webView,
			DBHelperUtil db) {
		// The cast requires the caller to be an AutoInsuranceWapActivity; any other BaseActivity
		// throws ClassCastException here.
		this.activity = (AutoInsuranceWapActivity) act;
		mWebView = webView;
		this.dbUtil = db;
	}

	/**
	 * h5,设置title
	 */
	@JavascriptInterface
	public void orther(final String title) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.setAcitivityTitle(title);
				// Rebinds the return button so it first walks back through the WebView history and
				// closes the activity only when there is nothing to go back to.
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!mWebView.canGoBack()) {
							activity.finish();
						} else {
							mWebView.goBack();
						}
					}
				});
			}
		});
	}

	/**
	 * 成功提交车险之后，跳转页面
	 */
	@JavascriptInterface
	public void reqSuccess() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer();
				String rightTitle;
				// 未登录
				if (Constants.user == null) {
					buffer.append("亲，登录后才能收到报价消息哟~");
					rightTitle = "马上登录";
				} else {
					buffer.append("恭喜提交成功！\n保险公司为您精准报价需一点时间，君莫急，请留意小白APP内消息哦~");
					rightTitle = "好，朕知道了";
				}
				activity.confrimDialog = new ConfrimDialog(activity, "", "",
						rightTitle, buffer.toString());
				// Not cancelable, so the user must press a button, and both buttons dismiss the
				// dialog and clear activity.confrimDialog.
				activity.confrimDialog.setCancelable(false);
				activity.confrimDialog
						.addListener(new ConfrimDialog.ConfrimListener() {

							@Override
							public void onRightListener(View v) {
								activity.confrimDialog.dismiss();
								activity.confrimDialog = null;
								// Login state is read again at click time: a guest is sent to
								// LoginActivity with activity.loginResult as the request code,
								// while a logged-in user just closes the screen.
								if (Constants.user == null) {
									// 还未登录 则跳登录界面
									activity.startActivityForResult(new Intent(
											activity, LoginActivity.class),
											activity.loginResult);
								} else {
									activity.finish();
								}
							}

							@Override
							public void onLeftListener(View v) {
								activity.confrimDialog.dismiss();
								activity.confrimDialog = null;
								activity.finish();
							}
						});
				activity.confrimDialog.show();

			}
		});
	}

	/**
	 * h5,进入上传车辆照片页面
	 */
	@JavascriptInterface
	public void setAutoPicLink(final String aid) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.startActivityForResult(new Intent(activity,
						AutoPhotoReqActivity.class).putExtra("aid", aid),
						activity.autoPhotoResult);
			}
		});
	}

	/**
	 * h5,订单提交成功，跳转上传车船税截图页面
	 */
	@JavascriptInterface
	public void autoWriteOrderLoadTaxCertificatePhoto(final String oid) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.startActivityForResult(new Intent(activity,
						AutoTaxCertificatePhotoReqActivity.class).putExtra(
						"oid", oid), activity.taxCertificatePhopt);
			}
		});
	}

	/**
	 * h5,界面加载完成后调用这个方法，检查登录状态设置用户id（仅限登录的用户）
	 */
	@JavascriptInterface
	public void setUserIdForHtml() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only a logged-in user is reported; for a guest the page receives no
				// getUesrIdForHtml call at all.
				if (Constants.user != null) {
					activity.mwebview.loadUrl("javascript:getUesrIdForHtml('"
							+ Constants.user.getUserId() + "')");
				}
			}
		});
	}
}
