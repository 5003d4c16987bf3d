package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Button;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.wap.impl.ArticleWapImpl;
import com.velsafen.xiaobai.wap.impl.ConsultWapImpl;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 资讯栏目页（底部第三个标签）：isIndex 为 true 时是标签页，用 ConsultWapImpl；否则用 ArticleWapImpl
 */
@SuppressLint("SetJavaScriptEnabled")
public class ConsultWapActivity extends BaseWapActivity {

	@ViewInject(id = R.id.publicTitleSave)
	public Button share;

	private DBHelperUtil dbUtil;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbUtil = new DBHelperUtil(this);
		if (returnBtn == null) {
			// 栏目首页不显示返回按钮，但要有按钮给 js 接口控制
			returnBtn = (LeftTopBarButton) findViewById(R.id.bar_left_btn);
		}
		if (getIntent().getBooleanExtra("isIndex", false)) {
			mwebview.addJavascriptInterface(new ConsultWapImpl(this, mwebview, dbUtil), "wxb");
		} else {
			mwebview.addJavascriptInterface(new ArticleWapImpl(this, mwebview, dbUtil), "wxb");
		}
		load();
	}
}
