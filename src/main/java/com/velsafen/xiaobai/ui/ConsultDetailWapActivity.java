package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.ConsultDatailWapImpl;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 资讯详情页，js 接口为 ConsultDatailWapImpl
 */
@SuppressLint("SetJavaScriptEnabled")
public class ConsultDetailWapActivity extends BaseWapActivity {

	@ViewInject(id = R.id.publicTitleSave, click = "sendClientListener")
	public Button share;

	private DBHelperUtil dbUtil;
	private ConsultDatailWapImpl impl;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbUtil = new DBHelperUtil(this);
		impl = new ConsultDatailWapImpl(this, mwebview, dbUtil);
		mwebview.addJavascriptInterface(impl, "wxb");
		load();
	}

	/** 分享按钮：让页面调用 wxb.share */
	public void sendClientListener(View v) {
		mwebview.loadUrl("javascript:shareInfo()");
	}

	/**
	 * 分享本篇资料
	 */
	public void share(String inforId, String title, String content, String img) {
		HashMap<String, String> shareMap = new HashMap<String, String>();
		shareMap.put("title", title);
		shareMap.put("content", content);
		shareMap.put("link", url);
		shareMap.put("imgUrl", !CommonTools.isNullOrBlank(img) && img.indexOf("http") == -1 ? Constants.staticUrl + img : img);
		shareMap.put("appName", getString(R.string.app_name));
		ShareWidget.showSheet(this, shareMap, false, null);
	}

	/** 去登录，回来后重设页面的登录信息 */
	public void login() {
		startActivityForResult(new Intent(this, LoginActivity.class), 1);
	}

	/** 去身份验证 */
	public void authentication() {
		startActivityForResult(new Intent(this, UserInfoActivity.class), 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			impl.detailPage(0);
		} else if (requestCode == 2) {
			impl.detailPage(1);
		} else {
			mwebview.loadUrl("javascript:activityCallBack(" + requestCode + "," + resultCode + ")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mwebview.canGoBack()) {
			mwebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
