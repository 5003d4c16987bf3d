// Stand-in for the Tencent Weibo sign-in service's web page (there is no such service here): it
// signs in at once, keeps a token where TenXunWeiBoServer reads it ("ACCESS_TOKEN", as
// onAuthPassed does) and goes back, so that the next share goes out.
package com.velsafen.xiaobai.ui;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 腾讯微博授权页（未装腾讯微博客户端时打开）
 */
public class TCWeiBoAuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", "stand-in-token");
		finish();
	}
}
