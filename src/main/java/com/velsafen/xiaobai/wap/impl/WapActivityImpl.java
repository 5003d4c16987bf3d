/*
 * Exposes JavaScript methods that let a page in WapActivity set up its own toolbar and open the
 * login or profile screens. Bridge calls arrive off the UI thread, so every method posts its work
 * with runOnUiThread. The toolbar methods toggle the activity's bclose and share views, so
 * whichever call comes last decides what is shown. login and authentication start their screens
 * for a result, with request codes 1 and 2.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.UserInfoActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;

public class WapActivityImpl extends BaseWapImpl {

	private WapActivity activity;
	/* (non-Javadoc)
	 * @see com.velsafen.xiaobai.wap.impl.BaseWapImpl#getActivity()
	 */
	@Override
	public Activity getActivity() {
		return activity;
	}

	public WapActivityImpl(BaseActivity baseActivity, WebView webView,DBHelperUtil dbUtil) {
		// The cast means construction throws ClassCastException unless the activity is a
		// WapActivity.
		activity=(WapActivity)baseActivity;
		mWebView=webView;
		this.dbUtil=dbUtil;
	}
	
	/**
	 * 
		app方法：title--Activity标题
		描述：设置标题，隐藏关闭键和分享键
		示例：app.index(title);
	 * @param title Activity标题
	 */
	@JavascriptInterface
	public void index(final String title){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null or blank title leaves the current title as it is; the buttons are hidden
				// either way.
				if(!CommonTools.isNullOrBlank(title)){
					activity.setActivityTitle(title);
				}
				activity.bclose.setVisibility(View.GONE);
				activity.share.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * app方法：orther
		描述：设置标题，显示关闭键和分享键
		示例：app.orther(title)
	 * @param title  Activity标题
	 */
	@JavascriptInterface
	public void orther(final String title){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!CommonTools.isNullOrBlank(title)){
					activity.setActivityTitle(title);
				}
				// Follows the same title rule as index, but shows both buttons instead of hiding
				// them.
				activity.bclose.setVisibility(View.VISIBLE);
				activity.share.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * app方法：settings
	描述：自定义设置
	示例：app.settings(back, colse, send)
	 * @param back 返回键
	 * @param colse 关闭键
	 * @param send 分享键
	 */
	@JavascriptInterface
	public void settings(final boolean back,final boolean colse,final boolean send){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces the return button's listener on every call. With back true it steps
				// back while there is history, except that a url containing recommend/list.jsp
				// always closes. With back false it closes at once.
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(back){
							if (!mWebView.canGoBack()) {
								activity.finish();
							}else{
								if(activity.url.indexOf("recommend/list.jsp")>-1){
									activity.finish();
								}else{
									mWebView.goBack();
								}
							}
						}else{
							activity.finish();
						}
					}
				});
				// colse and send map straight to visibility: true gives VISIBLE and false gives
				// GONE.
				if(colse){
					activity.bclose.setVisibility(View.VISIBLE);
				}else{
					activity.bclose.setVisibility(View.GONE);
				}
				
				if(send){
					activity.share.setVisibility(View.VISIBLE);
				}else{
					activity.share.setVisibility(View.GONE);
				}
			}
		});
	}
	
	
	/**
	 * 调用登陆接口
	 */
	@JavascriptInterface
	public void login(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent login= new Intent(activity,LoginActivity.class);
				// Request code 1 marks the login result when it comes back to the activity.
				activity.startActivityForResult(login, 1);
			}
		});
	}
	
	/**
	 * 调用认证接口
	 */
	@JavascriptInterface
	public void authentication(final boolean isFinish){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent authentication= new Intent(activity,UserInfoActivity.class);
				// isFinish is passed on to UserInfoActivity as an extra, and request code 2 marks
				// its result.
				authentication.putExtra("isFinish", isFinish);
				activity.startActivityForResult(authentication, 2);
			}
		});
	}
	
}
