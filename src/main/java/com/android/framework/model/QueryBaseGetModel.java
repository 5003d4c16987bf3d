package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.HttpUtil;

/**
 * 使用Map的get请求(HttpUtil.sendGet)，返回的Json用Gson解析为start传入对象的类型
 */
public class QueryBaseGetModel extends QueryBaseModel {

	public QueryBaseGetModel(OnAsynchDataListener listener, Context context, String url) {
		super(listener, context, url);
	}

	@Override
	protected String send() throws Exception {
		return HttpUtil.sendGet(context, url, paramMap);
	}

}
