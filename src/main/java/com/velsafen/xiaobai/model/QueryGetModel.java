/*
 * A GET-style query model that adds a local JSON cache to QueryBaseGetModel and is started with a
 * new ProductListParam. setLoadCache(true) lets callPost return a cached reply, found within the
 * checkTime limit, without touching the network. start(true) makes callBack save each successful
 * reply under the URL-plus-parameters key.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.model.QueryBaseGetModel;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.param.ProductListParam;

import java.util.HashMap;
import java.util.Set;

/**
 * @name 查询是否支持缓存
 */
public class QueryGetModel extends QueryBaseGetModel {

    protected boolean isLoadCache = false;

    protected DBHelperUtil dbutil;
    private boolean isCache = false;
    /**
     * Non-zero, so cache reads use the age-limited queryJsCache lookup unless a subclass sets this
     * to zero.
     */
    protected long checkTime = 1800000;
    protected boolean isTimeCache = false;

    /**
     * Builds the model with no listener; a listener can be attached later with addListener.
     */
    public QueryGetModel(Context con, String url, HashMap<String, Object> param, boolean timeCache) {
        super(null, con, url);
        this.paramMap = param;

        if (paramMap != null) {
            // EnCode is added to the caller's own map, so it also appears in the cache key.
            param.put("EnCode", "UTF-8");
        }
        isTimeCache = timeCache;
        dbutil = new DBHelperUtil(con);

    }

    public QueryGetModel(OnAsynchDataListener listener,
                         Context con, String url) {
        // This form sets no parameter map here.
        super(listener, con, url);

        dbutil = new DBHelperUtil(con);
    }

    public QueryGetModel(OnAsynchDataListener listener, Context con, String url,
                         HashMap<String, Object> param, boolean timeCache) {
        super(listener, con, url);
        this.paramMap = param;
        isTimeCache = timeCache;
        if (paramMap != null) {
            param.put("EnCode", "UTF-8");
        }
        dbutil = new DBHelperUtil(con);
    }

    @Override
    public void callBack(HttpData httpData) {
        // The inherited callBack runs first. A successful reply is then saved only when
        // start(true) was used.
        super.callBack(httpData);

        if (httpData.isSuccess()) {
            if (isCache) {
                // The key is the URL followed by key=value for each parameter, with no separators.
                // For example, "list.do" with {EnCode=UTF-8} gives "list.doEnCode=UTF-8". callPost
                // has to build the identical string to read the entry back.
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
    }

    @Override
    public HttpData callPost() {
        boolean isSuccess = false;
        HttpData data = new HttpData();
        try {
            if (isLoadCache) {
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

                // A cached reply is accepted as it is and handed to initData. A blank or missing
                // reply falls through to the network request.
                if (!CommonTools.isNullOrBlank(jsonstr)) {
                    LogUtil.Log("cache data");
                    initData();
                    isSuccess = true;
                    data.setSuccess(isSuccess);
                    return data;
                }
            }
            data = super.callPost();
        } catch (Exception e) {
            isSuccess = false;
            data.setSuccess(isSuccess);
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
     * Lets a caller choose the age limit for a single lookup instead of using checkTime.
     */
    protected String getCacheData(String url, long time) {

        return dbutil.queryJsCache(url, time);
    }

    public void start(boolean isCache) {
        this.isCache = isCache;
        super.start(new ProductListParam());
    }

    /**
     * Uses the bare URL with no age limit, so entries saved under a parameter key are not found
     * here. Returns null if nothing is cached.
     */
    public Object queryCache() {
        Object paramObj = null;
        String strs = dbutil.queryJsCache(url);
        if (!CommonTools.isNullOrBlank(strs)) {
            this.jsonstr = strs;
            initData();
            paramObj = this.paramObj;
        }
        return paramObj;
    }

    public void setLoadCache(boolean isLoadCache) {
        this.isLoadCache = isLoadCache;
    }

    public void addListener(OnAsynchDataListener ls) {
        this.listener = ls;
    }
}
