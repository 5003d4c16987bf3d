package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.QueryHttpAsync;

import java.util.HashMap;

/**
 * 提交审核资料：使用Map的post请求，返回内容不解析，listener 可为 null
 */
public class AudoBaseModel implements QueryHttpAsync.QueryTaskListener {

	protected String jsonstr;

	protected String url;

	protected HashMap<String, Object> paramMap;

	protected OnAsynchDataListener listener;

	protected Context context;

	public AudoBaseModel(OnAsynchDataListener listener, Context context, String url, HashMap<String, Object> paramMap) {
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.paramMap = paramMap;
	}

	@Override
	public HttpData callPost() {
		HttpData dataInfo = new HttpData();
		boolean isSuccess = false;
		try {
			jsonstr = HttpUtil.sendPost(context, url, paramMap, false);
			isSuccess = !CommonTools.isNullOrBlank(jsonstr);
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
			listener.onSuccess(jsonstr);
		} else {
			listener.onFail();
		}
	}

	public void start() {
		QueryHttpAsync.post(this);
	}

}
