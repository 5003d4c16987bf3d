package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.QueryHttpAsync;

import java.util.HashMap;

/**
 * 提交审核资料：使用Map的post请求，返回内容不解析（onSuccess 得到应答文本），listener 可为 null
 */
public class AudoBaseModel extends QueryBaseModel {

	public AudoBaseModel(OnAsynchDataListener listener, Context context, String url, HashMap<String, Object> paramMap) {
		super(listener, context, url);
		this.paramMap = paramMap;
	}

	@Override
	protected String send() throws Exception {
		return HttpUtil.sendPost(context, url, paramMap, false);
	}

	@Override
	protected void initData() {
		paramObj = jsonstr;
	}

	public void start() {
		QueryHttpAsync.post(this);
	}

}
