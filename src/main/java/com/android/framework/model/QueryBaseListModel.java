package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.QueryHttpAsync;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用Map的post请求，返回的Json按 token 解析为 Map，paramObj 为其中 result 键下的列表
 */
public class QueryBaseListModel implements QueryHttpAsync.QueryTaskListener {

	protected String jsonstr;

	protected String url;

	protected HashMap<String, Object> paramMap;

	protected OnAsynchDataListener listener;

	protected Context context;

	protected Object paramObj;

	private String listKey = "result";

	private TypeToken<?> token;

	private Gson gson = new Gson();

	public QueryBaseListModel(OnAsynchDataListener listener, Context context, String url,
			TypeToken<?> token) {
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.token = token;
	}

	@Override
	public HttpData callPost() {
		HttpData dataInfo = new HttpData();
		boolean isSuccess = false;
		try {
			jsonstr = HttpUtil.sendPost(context, url, paramMap, true);
			if (CommonTools.isNullOrBlank(jsonstr)) {
				return dataInfo;
			}
			initData();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataInfo.setSuccess(isSuccess);
		return dataInfo;
	}

	@Override
	public void callBack(HttpData dataInfo) {
		if (listener == null)
			return;
		if (dataInfo != null && dataInfo.isSuccess()) {
			listener.onSuccess(paramObj);
		} else {
			listener.onFail();
		}
	}

	/**
	 * 按 token 解析，取列表
	 */
	protected void initData() {
		Map<?, ?> map = gson.fromJson(jsonstr, token.getType());
		paramObj = map.get(listKey);
	}

	public void start() {
		QueryHttpAsync.post(this);
	}

}
