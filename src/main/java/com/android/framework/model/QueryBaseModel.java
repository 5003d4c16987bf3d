package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.QueryHttpAsync;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 使用Map的post请求，返回的Json用Gson解析为start传入对象的类型
 */
public class QueryBaseModel implements QueryHttpAsync.QueryTaskListener {

	protected String jsonstr;

	protected String url;

	protected HashMap<String, Object> paramMap;

	protected OnAsynchDataListener listener;

	protected Context context;

	protected Object paramObj;

	private Gson gson = new Gson();

	public QueryBaseModel(OnAsynchDataListener listener, Context context, String url) {
		this.listener = listener;
		this.context = context;
		this.url = url;
	}

	@Override
	public HttpData callPost() {
		HttpData dataInfo = new HttpData();
		boolean isSuccess = false;
		try {
			jsonstr = send();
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

	/** 发出请求，返回应答文本 */
	protected String send() throws Exception {
		return HttpUtil.sendPost(context, url, paramMap, true);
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
	 * 解析为 paramObj 的类型，没有类型时不解析
	 */
	protected void initData() {
		if (paramObj != null)
			paramObj = gson.fromJson(jsonstr, paramObj.getClass());
	}

	public void start(Object paramObj) {
		this.paramObj = paramObj;
		QueryHttpAsync.post(this);
	}

}
