package com.velsafen.xiaobai.ui;

import android.os.Bundle;

import com.velsafen.xiaobai.ui.base.BaseWapActivity;

/**
 * 微信文章页（常见帮助）：打开传入的 url，标题为 title
 */
public class wxAritActivity extends BaseWapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}
}
