/*
 * Hosts a web page in the BaseWapActivity web view and exposes an OneyuanWapImpl to its scripts
 * under the name one. Two public flags steer back handling. appPayGoBack lets back step through
 * web history, and appPayGoBackForOrder makes back refresh order status and close the screen
 * first. A title-bar button builds a share map and hands it to ShareWidget.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.OneyuanWapImpl;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("SetJavaScriptEnabled")
public class OneyuanWapActivity extends BaseWapActivity {

	private OneyuanWapImpl impl;
	/**
	 * When false, both the title-bar return button and the back key finish the screen instead of
	 * going back in web history.
	 */
	public boolean appPayGoBack = true;
	public boolean appPayGoBackForOrder = false;
	public Intent intent;
	private DBHelperUtil dbUtil;
	private StringBuffer strs = new StringBuffer();
	@ViewInject(click = "sendClientListener", id = R.id.publicTitleSave)
	public Button sendClientBtn;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		dbUtil = new DBHelperUtil(this);
		impl = new OneyuanWapImpl(this, mwebview, dbUtil);
		mwebview.addJavascriptInterface(impl, "one");
		// Registers this activity in the shared Constants.productApp collection.
		Constants.productApp.add(this);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Follows the same web-history rule as the back key but never triggers the
				// order-status refresh.
				if (mwebview.canGoBack() && appPayGoBack) {
					mwebview.goBack();
				} else {
					OneyuanWapActivity.this.finish();
				}
			}
		});

		sendClientBtn.setText(getString(R.string.send_client));
		sendClientBtn.setVisibility(View.GONE);
		sendClientBtn.setTextColor(getResources().getColor(R.color.white));
		sendClientBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

		setTop();
		load();

	}

	
	public void sendClientListener(View v) {

		shareUser();

	}

	/**
	 * 跳转倒分享控件
	 */
	public void shareUser() {
		// strs is reused. It first holds the link, which includes the user's id when
		// Constants.user is set. It is then cleared and refilled with the fixed text followed by
		// that link.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "我抢到啦！一年无限次100万保障，限量，快领！");
		if (Constants.user != null) {
			strs.setLength(0);
			strs.append(Constants.webLink + "/w/zhuanti/wx_tk_1000000.html?from=1&flag=0&userId=" + Constants.user.getUserId());
		} else {
			strs.setLength(0);
			strs.append(Constants.webLink + "/w/zhuanti/wx_tk_1000000.html?from&flag=0");
		}
		String url = strs.toString();
		strs.setLength(0);
		strs.append("给过年回家的你一份稳稳的幸福！                                                                                                                                                                                                                              ");
		strs.append(url);
		map.put("content", strs.toString());
		map.put("link", url);
		map.put("imgUrl", Constants.staticUrl + "static/1_hot.jpg");
		map.put("appName", getString(R.string.app_name));

		// The title, content, link, imgUrl and appName entries are what the share sheet receives.
		ShareWidget.showSheet(this, map, false, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While set, back first refreshes order status and finishes the screen, then the back
		// check below still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && appPayGoBackForOrder) {
			impl.refushOrderStatus();
			OneyuanWapActivity.this.finish();
		}
		// Back steps through web history when allowed. Otherwise back finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack() && appPayGoBack) {
			mwebview.goBack();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				OneyuanWapActivity.this.finish();
			}
			// Keys other than back go to the default handling. A back press reaching this branch
			// has already finished the screen.
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
