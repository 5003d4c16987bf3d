/*
 * Web-view screen for the lottery introduction. After the base class sets up mwebview, it exposes
 * a LotteryIntroductoryPageWapImpl, built with a database helper, to page scripts under the name
 * "wxb".
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.LotteryIntroductoryPageWapImpl;

/**
 * 抽奖介绍wap页面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class LotteryIntroductoryPageWapActivity extends BaseWapActivity{
	private LotteryIntroductoryPageWapImpl impl;
	public Intent intent;
	private DBHelperUtil dbUtil;
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbUtil = new DBHelperUtil(this);
		impl = new LotteryIntroductoryPageWapImpl(this,mwebview, dbUtil);
		mwebview.addJavascriptInterface(impl, "wxb");
		
		// The bridge is added before load, so the page's scripts can reach it from the first load.
		load();
	}
}
