// Stand-in for com.android.framework.tencent.service.BaseHttpService (the Tencent Weibo OAuth
// request): no Tencent server is reached; start() keeps the URL in a list a test can read and
// answers the listener with the next answer a test has queued, or that the request failed.
package com.android.framework.tencent.service;

import android.app.Activity;

import com.android.framework.listener.OnAsynchHttpListener;

import java.util.ArrayList;
import java.util.List;

public class BaseHttpService {
	/** 请求过的地址 */
	public static final List<String> urls = new ArrayList<String>();
	/** 测试给出的回答（如 oauth_token=...&oauth_token_secret=...），依次用掉 */
	public static final List<String> answers = new ArrayList<String>();

	private OnAsynchHttpListener listener;
	private String url;

	public BaseHttpService(OnAsynchHttpListener listener, Activity context, String url, boolean isPost) {
		this.listener = listener;
		this.url = url;
	}

	public void start() {
		urls.add(url);
		if (answers.isEmpty())
			listener.onProgressUpdate(false, null);
		else
			listener.onProgressUpdate(true, answers.remove(0));
	}
}
