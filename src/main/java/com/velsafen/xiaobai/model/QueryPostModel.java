package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.model.QueryBaseModel;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.param.ProductListParam;

import java.util.HashMap;
import java.util.Set;

public class QueryPostModel extends QueryBaseModel {

	protected boolean isLoadCache = false;

	private boolean isCache = false;

	/** 缓存有效时间,默认30分钟 */
	protected long checkTime = 30 * 60 * 1000;
	
	protected boolean isTimeCache = false;

	/** 数据库操作类 */
	protected DBHelperUtil dbutil;

	public QueryPostModel(OnAsynchDataListener listener, Context con, String url) {
		super(listener, con, url);
		dbutil = new DBHelperUtil(con);
	}

	public QueryPostModel(OnAsynchDataListener listener, Context con,
			String url, HashMap<String, Object> param, boolean timeCache) {
		super(listener, con, url);
		this.paramMap = param;
		isTimeCache = timeCache;
		if(paramMap != null){
			param.put("EnCode", "UTF-8");
		}
		dbutil = new DBHelperUtil(con);
	}

	public QueryPostModel(Context context, String url,
			HashMap<String, Object> param, boolean timeCache) {
		super(null, context, url);
		this.paramMap = param;
		if(paramMap != null){
			param.put("EnCode", "UTF-8");
		}
		isTimeCache = timeCache;
		dbutil = new DBHelperUtil(context);
	}
	
	@Override
	public void callBack(HttpData data) {
		super.callBack(data);

		if (data.isSuccess() && isCache) {
			// 保存js
			StringBuffer urls = new StringBuffer(url);

			if (paramMap != null && paramMap.size() > 0) {
				Set<String> sets = paramMap.keySet();
				for (String key : sets) {
					urls.append(key).append("=").append(paramMap.get(key));
				}
				LogUtil.Log("insert cache");
				dbutil.insertJsCache(urls.toString(), jsonstr);
			} else {
				dbutil.insertJsCache(url, jsonstr);
			}
		}
	}

	@Override
	public HttpData callPost() {

		HttpData data = new HttpData();
		boolean isSuccess = false;
		try {
			
			//优先取默认缓存
			if (isLoadCache) {
				// 获取缓存,如果有缓存,则不联网
				if (paramMap != null && paramMap.size() > 0) {
					Set<String> sets = paramMap.keySet();
					StringBuffer urls = new StringBuffer(url);
					for (String key : sets) {
						urls.append(key).append("=").append(paramMap.get(key));
					}
					jsonstr = getCacheData(urls.toString());
				} else {
					jsonstr = getCacheData(url);
				}

				if (!CommonTools.isNullOrBlank(jsonstr)) {
					LogUtil.Log("cache data");
					initData();
					isSuccess = true;
					data.setSuccess(isSuccess);
					return data;
				}
			}
			
			//次取限定时间的缓存
			if(isTimeCache){
				LogUtil.Log("time cache");
				isCache = true;
				if (paramMap != null && paramMap.size() > 0) {
					Set<String> sets = paramMap.keySet();
					StringBuffer urls = new StringBuffer(url);
					for (String key : sets) {
						urls.append(key).append("=").append(paramMap.get(key));
					}
					jsonstr = getCacheData(urls.toString(), checkTime);
				} else {
					jsonstr = getCacheData(url, checkTime);
				}

				if (!CommonTools.isNullOrBlank(jsonstr)) {
					LogUtil.Log("cache "+checkTime+"ms data");
					initData();
					isSuccess = true;
					data.setSuccess(isSuccess);
					return data;
				}
			}
			//最后请求网络
			data = super.callPost();
		} catch (Exception e) {
			data.setSuccess(isSuccess);
		}

		return data;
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
	 * 根据传入检测时长获取缓存的数据
	 * 
	 * @param url
	 * @param time
	 *            时间(毫秒)
	 */
	protected String getCacheData(String url, long time) {
		return dbutil.queryJsCache(url, time);
	}

	public void start(boolean isCache) {
		this.isCache = isCache;
		super.start(new ProductListParam());
	}

	/**
	 * 请求网络之前，先判断缓存中是否有数据。
	 */
	public Object queryCache(){
		String strs = dbutil.queryJsCache(url);
		if(!CommonTools.isNullOrBlank(strs)){
			jsonstr = strs;
			initData();
			return this.paramObj;
		}
		return null;
	}
	
	public void setLoadCache(boolean isLoadCache) {
		this.isLoadCache = isLoadCache;
	}
	
	public void addListener(OnAsynchDataListener ls){
		listener = ls;
	}
}
