/*
 * Bridges the consultation-detail WebView page to ConsultDetailWapActivity: opening linked urls,
 * showing the share and back controls, sharing, uploading a cover image, and routing to login or
 * identity verification. Every method posts to the UI thread before touching views or the WebView.
 * detailPage pushes the current login state into the page by calling its setLoginInfo function,
 * using escapeJs to embed each user value inside single quotes.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.ArticlePhotoReqActivity;
import com.velsafen.xiaobai.ui.ConsultDetailWapActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;

/**
 * 咨询详情h5接口
 * 
 * 
 */
public class ConsultDatailWapImpl extends BaseWapImpl {
	private ConsultDetailWapActivity activity; // 上下文对象

	@Override
	public Activity getActivity() {
		return activity;
	}

	public ConsultDatailWapImpl(BaseActivity act, WebView webView,
			DBHelperUtil db) {
		this.activity = (ConsultDetailWapActivity) act;
		mWebView = webView;
		this.dbUtil = db;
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
				// Same rule as the other bridges: a url without "http" is prefixed with
				// Constants.webLink, otherwise it is used as given.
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
	 * 进入更多页面
	 */
	@JavascriptInterface
	public void orther() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.share.setVisibility(View.VISIBLE);
				activity.returnBtn.setVisibility(View.VISIBLE);
				// Back first steps through WebView history and closes the activity only when no
				// history remains.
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
	 * 分享
	 * 
	 * @param inforId
	 * @param title
	 * @param content
	 * @param img
	 */
	@JavascriptInterface
	public void share(final String inforId, final String title,
			final String content, final String img) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.share(inforId, title, content, img);
			}

		});
	}

	/**
	 * 进入资料详情，设置登录状态
	 * 
	 * @param reqauthen
	 */
	@JavascriptInterface
	public void detailPage(final int reqauthen) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (Constants.user != null) {
					// Five user values are escaped and quoted; reqauthen is an int and is appended
					// as is.
					mWebView.loadUrl("javascript:setLoginInfo('"
							+ escapeJs(Constants.user.getUserId()) + "','"
							+ escapeJs(Constants.user.getStatus()) + "','"
							+ escapeJs(Constants.user.getUserName()) + "','"
							+ escapeJs(Constants.user.getMobile()) + "','"
							+ escapeJs(Constants.user.getInviteNum()) + "','" + reqauthen
							+ "')");
				} else {
					// A guest gets fixed defaults, so the last argument is always 0 here rather
					// than reqauthen.
					mWebView.loadUrl("javascript:setLoginInfo(0,-1,'','','',0)");
				}
			}
		});
	}

	// 转义值，使其可安全放入单引号包围的js字符串
	private static String escapeJs(Object value) {
		// Backslashes are doubled before quotes are escaped so the backslash added for a quote is
		// not doubled again: a'b becomes a\'b and a\b becomes a\\b. A null value becomes the text
		// null through String.valueOf.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * 上传资料封面图
	 */
	@JavascriptInterface
	public void upLoadArticleHeadImage() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The picked image comes back to the activity's onActivityResult under request
				// code 886.
				activity.startActivityForResult(new Intent(activity,
						ArticlePhotoReqActivity.class),
						886);
			}
		});
	}

	/**
	 * 资料h5跳登录
	 */
	@JavascriptInterface
	public void login() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Login and verification are handled by the activity; these bridge methods only
				// move the call onto the UI thread.
				activity.login();
			}
		});
	}

	/**
	 * 去身份验证页面
	 */
	@JavascriptInterface
	public void authentication() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.authentication();
			}
		});
	}

}
