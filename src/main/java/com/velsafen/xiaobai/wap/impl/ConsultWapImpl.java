/*
 * Bridges the consultation list WebView page to ConsultWapActivity: hiding the header controls on
 * the index page, opening linked urls in a detail screen, and closing the screen after a message
 * jump. Each method runs its work on the UI thread through runOnUiThread.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.ConsultDetailWapActivity;
import com.velsafen.xiaobai.ui.ConsultWapActivity;
import com.velsafen.xiaobai.ui.MsgActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;

/**
 * 公用资料h5交互接口
 * 
 * 
 */
public class ConsultWapImpl extends BaseWapImpl {

	private ConsultWapActivity activity; // 上下文对象

	@Override
	public Activity getActivity() {
		return activity;
	}

	public ConsultWapImpl(BaseActivity act, WebView webView, DBHelperUtil db) {
		this.activity = (ConsultWapActivity) act;
		mWebView = webView;
		this.dbUtil = db;
	}

	// 进入首页
	@JavascriptInterface
	public void index() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any exception while hiding the share and return views is swallowed, so the page
				// call then has no effect rather than crashing.
				try {
					activity.share.setVisibility(View.GONE);
					activity.returnBtn.setVisibility(View.GONE);
				} catch (Exception e) {
				}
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
				// Example: "a.html" becomes Constants.webLink + "a.html", while a url containing
				// "http" is used as given.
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
				// After broadcasting the fav success action, finishes the static message screen
				// and clears its reference before closing this activity.
				if (MsgActivity.msgAv != null) {
					MsgActivity.msgAv.finish();
					MsgActivity.msgAv = null;
				}
				activity.finish();
			}
		});
	}

}
