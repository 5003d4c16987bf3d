/*
 * Sends the entries of a parameter map to a URL as one multipart POST and turns the JSON reply
 * into an object of the same class as the one given to start. start stores that template object
 * and hands this instance to QueryHttpAsync, which calls callPost for the request and callBack
 * with its outcome. callPost fills jsonstr through post, initData replaces paramObj with the
 * parsed reply, and callBack gives paramObj to the listener on success or calls onFail otherwise.
 */
package com.android.framework.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.QueryHttpAsync;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class QueryUploadModel implements QueryHttpAsync.QueryTaskListener {

	protected String jsonstr;

	protected String url;

	protected HashMap<String, Object> paramMap;

	protected OnAsynchDataListener listener;

	protected Context context;

	protected Object paramObj;

	private String listKey = "result";

	private String paramKey = "param";

	private boolean canCache;

	private Gson gson = new Gson();

	private QueryHttpAsync httpAsync;

	public QueryUploadModel(OnAsynchDataListener listener, Context context, String url, HashMap<String, Object> paramMap) {
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.paramMap = paramMap;
		httpAsync = new QueryHttpAsync();
	}

	@Override
	public void callBack(HttpData dataInfo) {
		if (dataInfo.isSuccess()) {
			if (listener != null) {
				listener.onSuccess(paramObj);
			}
		} else {
			if (listener != null) {
				listener.onFail();
			}
		}
	}

	@Override
	public HttpData callPost() {
		HttpData dataInfo = new HttpData();
		boolean isSuccess = false;
		try {
			String paramstr = null;
			jsonstr = post(paramstr, url);
			// A null or blank reply returns before setSuccess and before initData, so paramObj
			// stays the template object.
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

	public String getListKey() {
		return listKey;
	}

	protected void initData() {
		// Needs paramObj to be non-null, which start must set first; the template's runtime class
		// decides the target type, and the parsed instance replaces the template.
		paramObj = this.gson.fromJson(jsonstr, paramObj.getClass());
	}

	public boolean isCanCache() {
		return canCache;
	}

	/**
	 * 数据请求.
	 * 
	 * @param param
	 *            Json数据
	 * @param url
	 *            请求地址
	 * @return 返回 Json数据
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String post(String param, String url) throws ClientProtocolException, IOException, JSONException {
		HttpClient httpCilent = new DefaultHttpClient();
		httpCilent.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpCilent.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "GBK");
		httpCilent.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HttpUtil.REQUEST_TIMEOUT);
		httpCilent.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HttpUtil.SO_TIMEOUT);
		HttpPost httpReq = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		if (paramMap != null) {
			Set<String> keys = paramMap.keySet();
			for (String key : keys) {
				// Adding "" turns every value into text, so a null value becomes the string "null"
				// and is sent as a text part.
				String value = paramMap.get(key) + "";
				// 以图片扩展名结尾的值按文件上传
				if (!CommonTools.isNullOrBlank(value)
						&& (value.toLowerCase().indexOf(".jpg") >= 0 || value.toLowerCase().indexOf(".png") >= 0)) {
					File f = new File(value);
					entity.addPart(key, new FileBody(f));
				} else {
					entity.addPart(key, new StringBody(paramMap.get(key) + "", Charset.forName("GBK")));
				}
			}
		}
		httpReq.setEntity(entity);
		HttpResponse response = httpCilent.execute(httpReq);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			// The reply is decoded as UTF-8 even though the request's text parts are encoded in
			// GBK.
			String result = EntityUtils.toString(resEntity, "utf-8");
			try {
				jsonstr = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resEntity != null) {
			// Consuming the entity releases the connection before the manager is shut down; each
			// call builds and closes its own client.
			resEntity.consumeContent();
		}
		httpCilent.getConnectionManager().shutdown();
		// With no response entity, jsonstr keeps the value it held before this call, and that
		// value is returned.
		return jsonstr;
	}

	public void setListKey(String listKey) {
		this.listKey = listKey;
	}

	public void start(Object paramObj) {
		// Must be non-null, because initData reads its class after the request finishes.
		this.paramObj = paramObj;
		httpAsync.post(this);
	}

}
