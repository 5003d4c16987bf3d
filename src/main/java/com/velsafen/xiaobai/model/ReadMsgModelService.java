package com.velsafen.xiaobai.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.model.QueryBaseService;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.JsonUtil;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.android.framework.vb.RosterProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.util.XiaoBao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadMsgModelService extends QueryBaseService {

	public List<MsgParam> msgList = new ArrayList<MsgParam>();

	protected boolean isLoadCache = false;

	/** 缓存有效时间 */
	protected long checkTime = 0;

	/** 数据库操作类 */
	protected DBHelperUtil dbutil;
	
	protected ContentResolver mContentResolver;
	
	private WXBService wxbService;

	public ReadMsgModelService(OnAsynchUpdateListener listener, Context con,
			String url) {
		super(listener, con, url);
		dbutil = new DBHelperUtil(con);
	}

	public ReadMsgModelService(OnAsynchUpdateListener listener, Context con,
			String url, HashMap<String, Object> param) {
		super(listener, con, url);
		this.paramMap = param;
		dbutil = new DBHelperUtil(con);
	}

	@Override
	public void callBack(HttpData data) {
		if (listener != null && data != null) {
			listener.onProgressUpdate(data.isSuccess(), data.getResult());
		}
	}

	@Override
	public HttpData callPost() {

		HttpData data = new HttpData();
		boolean isSuccess = false;
		try {

			jsonstr = HttpUtil.sendPost(context, url, paramMap, true);

			if (CommonTools.isNullOrBlank(jsonstr)) {
				return data;
			}

			Gson gson = new Gson();

			Type type = new TypeToken<ArrayList<MsgParam>>() {
			}.getType();
			msgList = gson.fromJson(jsonstr, type);

			if (msgList != null) {
				isSuccess = true;
				for(MsgParam pa : msgList){
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		data.setSuccess(isSuccess);

		data.setResult(result);

		return data;
	}

	protected void setChatNum(MsgParam pa){
		ContentValues values = new ContentValues();
		String puserId = XiaoBao.splitJidAndServer(pa.getFromSmarkId());
		int readNum = 0;
		boolean isExists = false;
		
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, new String[]{"un_read_num"}, "jid=?", 
				new String[]{puserId}, "last_time DESC");
		if(cursor.moveToNext()){
			readNum = cursor.getInt(0);
			if(readNum >= 0){
				isExists = true;
			}
		}
		cursor.close();
		
		values = new ContentValues();
		values.put("jid", puserId);
		values.put("username", pa.getFromUserName());
		readNum++;
		// 在此为了区分不同用户，这里将设置tojid
		values.put("tojid", Constants.userSmarkId);
		values.put("un_read_num", readNum);
		values.put("last_content", pa.getContent());
		values.put("last_time", pa.getSentTime());
		if(isExists){
			mContentResolver.update(RosterProvider.CONTENT_URI, values, 
					"jid=?", new String[]{puserId});
		}else{
			mContentResolver.insert(RosterProvider.CONTENT_URI, values);
		}
	}
	
	/**
	 * 获取缓存的数据
	 * 
	 * @param url
	 */
	protected String getCacheData(String url) {
		return checkTime == 0 ? dbutil.queryJsCache(url) : dbutil.queryJsCache(
				url, checkTime);
	}

	/**
	 * 请求网络之前，先判断缓存中是否有数据。
	 */
	public WArrayList queryCache() {
		String strs = dbutil.queryJsCache(url);
		if (!CommonTools.isNullOrBlank(strs)) {
			LogUtil.Log("load init cache js");
			JsonUtil.parseJsonMany(strs, getListKey());
			String numcount = "\"" + getListKey() + "\":[]}";
			int preindex = strs.indexOf(numcount);
			if (preindex <= -1) {
				// 如果解析结果不为空，则加载
				result = JsonUtil.parseJsonMany(strs, getListKey());
				return result;
			}
		}
		return null;
	}

	public void setLoadCache(boolean isLoadCache) {
		this.isLoadCache = isLoadCache;
	}

}
