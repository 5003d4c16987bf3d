package com.velsafen.xiaobai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velsafen.xiaobai.global.Constants;

/**
 * 产品详情：按传入的产品 id 打开产品详情页 (InsuranceWapActivity)
 */
public class ProductDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = getIntent().getIntExtra("id", -1);
		StringBuffer reqUrl = new StringBuffer(Constants.webLink
				+ "/proinfo/detail.do?isApp=1&productId=" + id);
		if (Constants.user != null)
			reqUrl.append("&userId=" + Constants.user.getUserId());
		Intent itent = new Intent(this, InsuranceWapActivity.class);
		itent.putExtra("url", reqUrl.toString());
		itent.putExtra("title", "产品详情");
		itent.putExtra("id", id);
		itent.putExtra("ishowRightBtn", true);
		startActivity(itent);
		finish();
	}
}
