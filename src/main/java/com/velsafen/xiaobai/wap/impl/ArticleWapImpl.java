/*
 * Exposes JavaScript-callable methods to a WebView page for opening a url in a new detail screen,
 * closing the screen after a message jump, and checking for an app update. Bridge methods are
 * called off the UI thread, so each one posts its work through runOnUiThread. The update check
 * sends the package name and installed version to the server and reports the comparison back to
 * the page through its isUpdateResult function.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.inter.OnAsynchDataListener;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.ApkParam;
import com.velsafen.xiaobai.ui.ConsultDetailWapActivity;
import com.velsafen.xiaobai.ui.MsgActivity;

import java.util.HashMap;

/**
 * 公用资料h5接口
 * 
 * 
 */
public class ArticleWapImpl extends BaseWapImpl {

	private Activity activity; // 上下文对象

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Stores the WebView and database helper in fields inherited from BaseWapImpl; every bridge
	 * method dereferences activity, so it must not be null.
	 */
	public ArticleWapImpl(Activity act, WebView webView, DBHelperUtil db) {
		this.activity = act;
		mWebView = webView;
		this.dbUtil = db;
	}

	// 进入首页
	@JavascriptInterface
	public void index() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * 根据url跳转
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void getUrl(final String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intentDefaultBrowser = new Intent(activity,
						ConsultDetailWapActivity.class);
				// A url with no "http" anywhere is treated as relative and prefixed with
				// Constants.webLink, so "a.html" becomes Constants.webLink + "a.html"; any url
				// containing "http" is passed unchanged.
				intentDefaultBrowser.putExtra("url", url.indexOf("http") == -1 ? Constants.webLink
						+ url
						: url);
				intentDefaultBrowser.putExtra("title", "");
				intentDefaultBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intentDefaultBrowser);
			}
		});
	}

	/**
	 * 消息跳转后调用的方法，finishactivity
	 */
	@Override
	@JavascriptInterface
	public void redirectFav() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent("com.velsafen.xiaobai.main.success.fav");
				activity.sendBroadcast(intent);
				// The message screen is held in a static field; clearing it after finishing keeps
				// a later call from finishing it again.
				if (MsgActivity.msgAv != null) {
					MsgActivity.msgAv.finish();
					MsgActivity.msgAv = null;
				}
				activity.finish();
			}
		});
	}

	/**
	 * 更新检查
	 */
	@Override
	@JavascriptInterface
	public void isUpdateForJs() {
		// 比较版本号 --更新
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("packName", activity.getPackageName());
		// Any failure here is swallowed, leaving versionCode and versionName out of the request
		// while packName is still sent.
		try {
			param.put("ios", "android");
			param.put("versionCode", activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode);
			param.put("versionName", activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (Exception e) {

		}
		QueryGetModel services = new QueryGetModel(activity, Constants.appUrl
				+ "/app/home/version.do", param, false);
		services.addListener(new OnAsynchDataListener() {
			@Override
			public void onSuccess(Object result) {
				ApkParam apkParam = (ApkParam) result;
				if (null != apkParam) {
					// If the installed version cannot be read, vcode stays 0, so any positive
					// server version reports an update.
					int vcode = 0;
					try {
						vcode = activity.getPackageManager().getPackageInfo(
								activity.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					final int old_version = vcode;
					int new_version = apkParam.getVersion();
					// Example: installed 12 and server 13 sends 'true', while server 12 or lower
					// sends 'false'; a null result or onFail sends nothing to the page.
					if (new_version > old_version) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mWebView.loadUrl("javascript:isUpdateResult('true')");
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mWebView.loadUrl("javascript:isUpdateResult('false')");
							}
						});
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
		services.start(new ApkParam());
	}

}
