/*
 * A query model over QueryBaseModel with an optional JSON cache. setLoadCache(true) lets callPost
 * answer from a stored reply, and start(true) makes callBack store each successful reply. Both
 * sides find the cache entry by the URL with every parameter appended as key=value, with no
 * separators.
 */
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

public class QueryListModel extends QueryBaseModel {
    protected boolean isLoadCache = false;
    protected DBHelperUtil dbutil;
    private boolean isCache = false;
    /**
     * Non-zero, so getCacheData uses the age-limited lookup. Setting it to zero would accept
     * cached replies of any age.
     */
    protected long checkTime = 600000;

    public QueryListModel(OnAsynchDataListener listener,
                          Context con, String url) {
        super(listener, con, url);
        dbutil = new DBHelperUtil(con);
    }

    public QueryListModel(OnAsynchDataListener listener, Context con, String url,
                          HashMap<String, Object> param) {
        super(listener, con, url);
        this.paramMap = param;
        if (paramMap != null) {
            // The EnCode entry goes into the caller's map, and from there into every cache key
            // built from it.
            param.put("EnCode", "UTF-8");
        }
        dbutil = new DBHelperUtil(con);
    }

    @Override
    public void callBack(HttpData httpData) {
        // The raw jsonstr of this request is stored only when the reply succeeded and start(true)
        // set isCache.
        super.callBack(httpData);

        if (httpData.isSuccess()) {
            if (isCache) {
                StringBuffer urls = new StringBuffer(url);
                if (paramMap != null && paramMap.size() > 0) {
                    Set<String> sets = paramMap.keySet();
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
                    // For example, url "p.do" with {EnCode=UTF-8} looks up "p.doEnCode=UTF-8", the
                    // same string that callBack stored.
                    jsonstr = getCacheData(urls.toString());
                } else {
                    jsonstr = getCacheData(url);
                }

                if (!CommonTools.isNullOrBlank(jsonstr)) {
                    LogUtil.Log("cache data");
                    // The cached text goes to initData and is returned as a success without any
                    // network call. A blank or missing cache entry goes on to super.callPost.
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

    public void start(boolean isCache) {
        this.isCache = isCache;
        // isCache must be set before the request starts, so that callBack sees it.
        super.start(new ProductListParam());
    }

    /**
     * Looks up by the bare URL with no age limit. Returns the paramObj produced by initData, or
     * null when nothing is stored.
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
}
