/*
 * Loads the home picture list through QueryBaseListModel and can read and write a local JSON
 * cache. With setLoadCache(true), callPost first looks up a stored reply and, if one exists, hands
 * it to initData and skips the network. With start(true), callBack saves each successful reply
 * under a key built from the URL and the parameters.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.model.QueryBaseListModel;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.LogUtil;
import com.google.gson.reflect.TypeToken;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.param.HomePicParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomePicModel extends QueryBaseListModel {
    /**
     * Passed to the base class as the type of the parsed reply: a map of HomePicParam lists. Being
     * static, it is shared by all instances.
     */
    private static TypeToken<Map<String, List<HomePicParam>>> token = new TypeToken<Map<String, List<HomePicParam>>>() {
    };
    protected boolean isLoadCache = false;
    protected DBHelperUtil dbutil;
    private boolean isCache = false;
    /**
     * Zero makes getCacheData use the lookup with no age limit; any non-zero value is passed to
     * queryJsCache as the limit.
     */
    protected long checkTime = 0;

    public HomePicModel(OnAsynchDataListener listener,
                        Context con, String url) {
        super(listener, con, url, token);
        dbutil = new DBHelperUtil(con);
    }

    public HomePicModel(OnAsynchDataListener listener, Context con, String url,
                        HashMap<String, Object> param) {
        super(listener, con, url, token);
        this.paramMap = param;

        if (paramMap != null) {
            // The EnCode entry goes into the caller's map, so it also becomes part of every cache
            // key built from the parameters.
            param.put("EnCode", "UTF-8");
        }

        dbutil = new DBHelperUtil(con);
    }

    @Override
    public void callBack(HttpData httpData) {
        super.callBack(httpData);

        if (httpData.isSuccess()) {
            if (isCache) {
                // The key is the URL followed by key=value for each parameter, in the map's
                // iteration order, with no separators. For example, url "a.do" with {page=1} gives
                // "a.dopage=1". callPost builds the same string so that reads match writes.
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
                    jsonstr = getCacheData(urls.toString());
                } else {
                    jsonstr = getCacheData(url);
                }

                if (!CommonTools.isNullOrBlank(jsonstr)) {
                    LogUtil.Log("cache data");
                    // initData works on the cached jsonstr set just above, and the early return
                    // skips the network request.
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
        super.start();
    }

    /**
     * Looks up by the bare URL only, so it finds only entries saved without parameters. Returns
     * null when nothing is cached.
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
