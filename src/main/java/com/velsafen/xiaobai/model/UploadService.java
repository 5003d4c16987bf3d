/*
 * Sends one multipart POST of the form map plus, when userPic is set, that file, and turns the
 * reply into an HttpData. callPost runs post, keeps the UTF-8 body in jsonstr, puts the first item
 * under getOutParamKey into outParamMap and the list under getListKey into result. Exceptions are
 * printed and leave success as already set.
 */
package com.velsafen.xiaobai.model;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 上传文件，也可以仅上传Form数据
 */
public class UploadService extends POSTModelService {

	/**
	 * Part name used for the file; a subclass can change it before post runs.
	 */
	protected String fileKey = "file";

	/**
	 * Path of the local file to upload; null or blank means only form fields are sent.
	 */
	private String userPic;

	public UploadService(OnAsynchUpdateListener listener, Context con,
			String url, HashMap<String, Object> param, String userPic) {
		super(listener, con, url);
		// Stored by reference, so entries changed before callPost are the ones sent.
		this.paramMap = param;
		this.userPic = userPic;
	}

	/**
	 * Each call makes and shuts down its own client; network and I/O errors reach the caller.
	 */
	public String post(String pathToOurFile, String urlServer)
			throws ClientProtocolException, IOException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpclient.getParams().setParameter(
				CoreProtocolPNames.HTTP_CONTENT_CHARSET, "GBK");

		HttpPost httppost = new HttpPost(urlServer);

		MultipartEntity mpEntity = new MultipartEntity();

		if (paramMap != null) {
			for (String key : paramMap.keySet()) {
				// Values become text through "" + value, so a null value is sent as "null"; text
				// is encoded in GBK.
				mpEntity.addPart(key, new StringBody("" + paramMap.get(key),
						Charset.forName("GBK")));
			}
		}
		// The guard tests userPic, not pathToOurFile; callPost passes userPic as the path, so
		// there both agree.
		if (!CommonTools.isNullOrBlank(userPic)) {
			File file = new File(pathToOurFile);
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart(fileKey, cbFile);
		}

		httppost.setEntity(mpEntity);

		HttpResponse response = httpclient.execute(httppost);

		HttpEntity resEntity = response.getEntity();

		if (resEntity != null) {

			// With no entity, jsonstr keeps the value it held before this call.
			String json = EntityUtils.toString(resEntity, "utf-8");

			try {
				jsonstr = json;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}

		httpclient.getConnectionManager().shutdown();
		return jsonstr;
	}

	@Override
	public HttpData callPost() {
		boolean isSuccess = false;
		// 返回的数据
		HttpData Data = new HttpData();
		try {
			// 将返回的字符串进行JSon解析
			jsonstr = post(userPic, url);

			// A blank reply returns the new HttpData without setSuccess or setResult being called.
			if (CommonTools.isNullOrBlank(jsonstr)) {
				return Data;
			}
			// 获取失败信息
			WArrayList resulvt = JsonUtil
					.parseJsonMany(jsonstr, getOutParamKey());
			if (resulvt != null) {
				if (resulvt.size() > 0) {
					 outParamMap = (WMap) resulvt.get(0);
					isSuccess = true;
				}
			}
			// 判断结束是否有数据
			if (jsonstr.indexOf("\"" + getListKey() + "\":[]}") > -1) {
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

		Data.setSuccess(isSuccess);
		// 设置返回的结果
		Data.setResult(result);

		return Data;
	}

}
