// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing). pay() answers unpaid
// (resultStatus 6001, user cancelled) unless a test has called answerNextPaid(), which makes only
// the next pay() answer 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean nextPaid;

	public PayTask(Activity activity) {
	}

	/** 仅供测试：下一次 pay() 答支付成功 */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			if (nextPaid) {
				nextPaid = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
