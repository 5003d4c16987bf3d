package com.android.framework.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.JsonUtil;
import com.android.framework.util.QueryHttpAsync;
import com.android.framework.util.WArrayList;
import com.android.framework.util.WMap;

import java.util.HashMap;

/**
 * 使用Map的post请求，返回的Json解析为输出参数(outParamMap)和结果列表(result)
 */
public class BaseService implements QueryHttpAsync.QueryTaskListener {

	protected OnAsynchUpdateListener listener;

	protected Context context;

	protected String url;

	protected HashMap<String, Object> paramMap;

	protected String jsonstr;

	/** 输出参数，取 param 数组的第一个 */
	public WMap outParamMap;

	/** 结果列表 */
	protected WArrayList result;

	private String listKey = "result";

	private String outParamKey = "param";

	private boolean canCache;

	public BaseService(OnAsynchUpdateListener listener, Context context, String url) {
		this.listener = listener;
		this.context = context;
		this.url = url;
	}

	/**
	 * 在线程池中请求，完成后在UI线程回调 callBack
	 */
	public void start() {
		QueryHttpAsync.post(this);
	}

	@Override
	public HttpData callPost() {
		HttpData dataInfo = new HttpData();
		boolean isSuccess = false;
		try {
			jsonstr = HttpUtil.sendPost(context, url, paramMap, false);
			if (CommonTools.isNullOrBlank(jsonstr)) {
				return dataInfo;
			}
			// 输出参数
			WArrayList outParamList = JsonUtil.parseJsonMany(jsonstr, getOutParamKey());
			if (outParamList != null && outParamList.size() > 0) {
				outParamMap = (WMap) outParamList.get(0);
				isSuccess = true;
			}
			// 列表为空也算成功
			if (jsonstr.indexOf("\"" + getListKey() + "\":[]}") > -1) {
				result = new WArrayList();
				isSuccess = true;
			} else {
				result = JsonUtil.parseJsonMany(jsonstr, getListKey());
				if (result != null) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataInfo.setSuccess(isSuccess);
		dataInfo.setResult(result);
		return dataInfo;
	}

	@Override
	public void callBack(HttpData httpData) {
		if (listener != null && httpData != null) {
			listener.onProgressUpdate(httpData.isSuccess(), httpData.getResult());
		}
	}

	public String getListKey() {
		return listKey;
	}

	public String getOutParamKey() {
		return outParamKey;
	}

	public boolean isCanCache() {
		return canCache;
	}

}
