package com.android.framework.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;

/**
 * 查询服务，请求与解析同 BaseService
 */
public class QueryBaseService extends BaseService {

	public QueryBaseService(OnAsynchUpdateListener listener, Context context, String url) {
		super(listener, context, url);
	}

}
