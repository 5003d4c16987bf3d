/*
 * Base for POST services that read and write a local JSON cache keyed by the URL plus the
 * parameters. callPost returns a cached list when cache loading is on and the stored reply parses
 * into a non-empty list; otherwise it falls back to the inherited network call. callBack passes
 * the outcome to the listener and, when the list is non-empty and isCanCache() allows it, saves
 * this request's raw jsonstr.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.model.BaseService;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.JsonUtil;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.db.DBHelperUtil;

import java.util.HashMap;
import java.util.Set;

/**
 * 使用Map的post请求数据
 */
public class POSTModelService extends BaseService {
    protected boolean isLoadCache = false;
    /**
     * Zero means cached replies of any age are accepted; a non-zero value is handed to
     * queryJsCache as the limit.
     */
    protected long checkTime = 0;
    protected DBHelperUtil dbutil;

    public POSTModelService(OnAsynchUpdateListener listener, Context con, String url) {
        super(listener, con, url);
        dbutil = new DBHelperUtil(con);
    }

    public POSTModelService(OnAsynchUpdateListener listener, Context con, String url, HashMap<String, Object> param) {
        super(listener, con, url);
        this.paramMap = param;
        dbutil = new DBHelperUtil(con);
    }

    @Override
    public void callBack(HttpData httpData) {
        if (listener != null && httpData != null) {
            listener.onProgressUpdate(httpData.isSuccess(), httpData.getResult());
            // Caching happens only when a listener is set, because this check sits inside the
            // listener test.
            if (httpData.getResult() != null && httpData.getResult().size() > 0) {
                if (isCanCache()) {
                    if (paramMap != null && paramMap.size() > 0) {
                        Set<String> sets = paramMap.keySet();
                        // The cache key is the URL with each key=value pair appended without
                        // separators, in the map's iteration order. callPost rebuilds it the same
                        // way, so reads find what was written here.
                        StringBuffer urls = new StringBuffer(url);

                        for (String key : sets) {
                            urls.append(key).append("=").append(paramMap.get(key));
                        }
                        dbutil.insertJsCache(urls.toString(), jsonstr);
                    } else {
                        dbutil.insertJsCache(url, jsonstr);
                    }
                }
            }
        }
    }

    @Override
    public HttpData callPost() {
        boolean isSuccess = false;
        HttpData data = new HttpData();
        try {
            if (isLoadCache) {
                String strs = null;
                if (paramMap != null && paramMap.size() > 0) {
                    Set<String> sets = paramMap.keySet();
                    StringBuffer urls = new StringBuffer(url);
                    for (String key : sets) {
                        urls.append(key).append("=").append(paramMap.get(key));
                    }
                    strs = getCacheData(urls.toString());
                } else {
                    strs = getCacheData(url);

                }

                if (!CommonTools.isNullOrBlank(strs)) {
                    LogUtil.Log("load cache js");
                    result = JsonUtil.parseJsonMany(strs, getListKey());
                    if (result != null) {
                        isSuccess = true;
                    }
                    data.setSuccess(isSuccess);
                    data.setResult(result);
                    // A cached reply that parses to null or to an empty list does not end the
                    // call. The network request still runs, and its data replaces this one.
                    if (result != null && result.size() > 0) {
                        return data;
                    }
                }
            }
            data = super.callPost();
        } catch (Exception e) {
            // An exception from the cache read or from the request returns data with whatever flag
            // and result were set at that moment.
            LogUtil.Log(e.getMessage() + "");
            data.setSuccess(isSuccess);
            data.setResult(result);
        }
        return data;
    }

    protected String getCacheData(String url) {
        if (checkTime == 0) {
            return dbutil.queryJsCache(url);
        }
        return dbutil.queryJsCache(url, checkTime);
    }

    /**
     * Reads by the bare URL only, not the parameter key. Returns null both when nothing is cached
     * and when the cached list is empty; a non-empty list is returned and also kept in result.
     */
    public WArrayList queryCache() {
        WArrayList list = null;
        String strs = dbutil.queryJsCache(url);
        if (!CommonTools.isNullOrBlank(strs)) {
            LogUtil.Log("load init cache js");
            JsonUtil.parseJsonMany(strs, getListKey());
            if (strs.indexOf("\"" + getListKey() + "\":[]}") > -1) {
            } else {
                result = JsonUtil.parseJsonMany(strs, getListKey());
                list = result;
            }
        }

        return list;
    }


    public void setLoadCache(boolean isLoadCache) {
        this.isLoadCache = isLoadCache;
    }

}
