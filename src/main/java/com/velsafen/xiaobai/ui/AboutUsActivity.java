/*
 * Shows the about screen with the installed app's version name, and opens a web page screen when
 * the linked text is tapped.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUsActivity extends OldBaseActivity {

	/**
	 * The click attribute binds taps on this view to the wechatLink method by name, so renaming
	 * that method breaks the binding.
	 */
	@ViewInject(click = "wechatLink", id = R.id.about_us_content_main4)
	private TextView link; //微信公众号

	@ViewInject(id = R.id.version_name)
	private TextView versionName;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        setTitle(getString(R.string.about_us_title));
        setReturnButton();

        //显示版本号
        try {
        	// On NameNotFoundException the version text keeps its layout default.
        	versionName.setText("版本号：Android "+getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

	//微信公众号
	public void wechatLink(View view) {
		// PublicWapActivity receives the page address under the "url" extra key.
		Intent intent = new Intent(this,PublicWapActivity.class);
		intent.putExtra("url", "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN#rd");
		startActivity(intent);
	}
}
