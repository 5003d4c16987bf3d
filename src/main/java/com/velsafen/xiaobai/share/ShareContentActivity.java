package com.velsafen.xiaobai.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微博分享内容页：标题为 av_title，显示要分享的标题、描述和链接
 */
public class ShareContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle params = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		EditText content = new EditText(this);
		if (params != null) {
			title.setText(params.getString("av_title"));
			content.setText(params.getString("title") + "\n" + params.getString("summary")
					+ "\n" + params.getString("targetUrl"));
		}
		layout.addView(title);
		layout.addView(content);
		setContentView(layout);
	}
}
