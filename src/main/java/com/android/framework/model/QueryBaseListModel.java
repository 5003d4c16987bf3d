package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.QueryHttpAsync;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 使用Map的post请求，返回的Json按 token 解析为 Map，paramObj 为其中 result 键下的列表
 */
public class QueryBaseListModel extends QueryBaseModel {

	private String listKey = "result";

	private TypeToken<?> token;

	public QueryBaseListModel(OnAsynchDataListener listener, Context context, String url,
			TypeToken<?> token) {
		super(listener, context, url);
		this.token = token;
	}

	/**
	 * 按 token 解析，取列表
	 */
	@Override
	protected void initData() {
		Map<?, ?> map = new Gson().fromJson(jsonstr, token.getType());
		paramObj = map.get(listKey);
	}

	public void start() {
		QueryHttpAsync.post(this);
	}

}
