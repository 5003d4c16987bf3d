/*
 * Uploads one file together with text parameters as a multipart POST and splits the JSON reply
 * into an output-parameter map and a result list kept in BaseService fields. callPost drives post,
 * which sends every map entry as a GBK text part and the file under fileKey, then parses jsonstr
 * with JsonUtil by the keys from getOutParamKey and getListKey. The success flag and result go
 * back to the caller inside HttpData.
 */
package com.android.framework.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.JsonUtil;
import com.android.framework.util.WArrayList;
import com.android.framework.util.WMap;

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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class UploadService extends BaseService {

	private String filePath;

	/**
	 * Part name given to the file; protected so a subclass can change it before post runs.
	 */
	protected String fileKey = "file";

	public UploadService(OnAsynchUpdateListener listener, Context context, String url, HashMap<String, Object> paramMap,
			String filePath) {
		super(listener, context, url);
		this.paramMap = paramMap;
		this.filePath = filePath;
	}

	@Override
	public HttpData callPost() {
		HttpData dataInfo = new HttpData();
		boolean isSuccess = false;
		try {
			jsonstr = post(this.filePath, url);
			if (CommonTools.isNullOrBlank(jsonstr)) {
				return dataInfo;
			}
			WArrayList outParamList = JsonUtil.parseJsonMany(jsonstr, getOutParamKey());
			if (outParamList != null && outParamList.size() > 0) {
				// Only the first entry of the out-param list is kept as outParamMap.
				outParamMap = (WMap) outParamList.get(0);
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			// Success is true if any of three holds: the out-param list is non-empty, the reply
			// contains the empty-list marker, or the list parses to non-null; with list key
			// "result" the marker is "result":[]} and matches only when the empty list is the last
			// member of its object.
			String noListData = "\"" + getListKey() + "\":[]}";
			if (jsonstr.indexOf(noListData) > -1) {
				// When the marker is found, result is not reassigned here, so dataInfo carries
				// whatever result already held.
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

	/**
	 * 数据请求.
	 * 
	 * @param filePath
	 *            上传文件路径
	 * @param url
	 *            请求地址
	 * @return 返回 Json数据
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws JSONException
	 */
	public String post(String filePath, String url) throws ClientProtocolException, IOException, JSONException {
		HttpClient httpCilent = new DefaultHttpClient();
		httpCilent.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpCilent.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "GBK");
		HttpPost httpReq = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		if (paramMap != null) {
			Set<String> keys = paramMap.keySet();
			for (String key : keys) {
				entity.addPart(key, new StringBody(paramMap.get(key) + "", Charset.forName("GBK")));
			}
		}
		// A null or blank path sends only the text parts.
		if (!CommonTools.isNullOrBlank(this.filePath)) {
			File f = new File(filePath);
			FileBody file = new FileBody(f);
			entity.addPart(fileKey, file);
		}
		httpReq.setEntity(entity);
		HttpResponse response = httpCilent.execute(httpReq);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			// The reply is read as UTF-8 while the text parts were sent in GBK.
			String result = EntityUtils.toString(resEntity, "utf-8");
			try {
				jsonstr = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpCilent.getConnectionManager().shutdown();
		// With no response entity, jsonstr keeps its earlier value, and that value is returned.
		return jsonstr;
	}

}
