/*
 * Tells a signed-out user they must log in to view the feature named by the title extra, and
 * offers a button that opens LoginActivity.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.ui.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class NonloginExceedingActivity extends BaseActivity {

	@ViewInject(id=R.id.nonlogin_txt)
	TextView tvTitle;
	@ViewInject(id=R.id.nonlogin_btn,click="onclickL")
	Button nonloginBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		setContentView(R.layout.nonlogin_exceeding);
		setTitle(getString(R.string.home_title));
		setReturnButton();
		Intent intent = getIntent();
		if(intent != null){
			String title = intent.getStringExtra("title");
			// The title extra goes into the message as is. If it is absent, string concatenation
			// inserts the text null.
			tvTitle.setText("亲，登录以后才能查看你的"+title+"哦！");
		
		}
	}
	public void onclickL(View v){
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
		// Finishing here means going back from the login screen does not return to this prompt.
		finish();
	}
	
	/**
	 * 点击返回键，直接关闭当前activity
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
