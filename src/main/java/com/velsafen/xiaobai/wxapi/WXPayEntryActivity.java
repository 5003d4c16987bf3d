package com.velsafen.xiaobai.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 微信支付入口：这里没有微信支付，提示后按未支付返回 (RESULT_CANCELED)；
 * 支付成功才会以 100 和 backUrl 返回给调用的界面
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "暂时无法使用微信支付，请选择其他支付方式", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
