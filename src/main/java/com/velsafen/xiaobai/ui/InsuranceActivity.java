package com.velsafen.xiaobai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velsafen.xiaobai.global.Constants;

import java.util.Date;

/**
 * 修改投保信息：按传入的 orderId 打开该订单的页面 (OrderManagementWapActivity)
 */
public class InsuranceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orderId = getIntent().getIntExtra("orderId", 0);
		Intent itent = new Intent(this, OrderManagementWapActivity.class);
		itent.putExtra("url", Constants.webLink + "/proinfo/findOrder.do?oid=" + orderId
				+ "&isApp=true&ao=true&now=" + new Date().getTime());
		startActivity(itent);
		finish();
	}
}
