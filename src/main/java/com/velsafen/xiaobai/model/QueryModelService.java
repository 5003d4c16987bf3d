/*
 * A paged list service over QueryBaseService with a local JSON cache and a record of paging state
 * shared by every instance. callPost can answer from a cached reply that parses into a non-empty
 * list; otherwise it calls the inherited request. setPage saves the reply to the cache when
 * allowed, works out the page count from total and maxPage in outParamMap, and stores a PageParam
 * for the request key in the shared static map.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.model.QueryBaseService;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.JsonUtil;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.param.PageParam;

import java.util.HashMap;
import java.util.Set;

public class QueryModelService extends QueryBaseService {
    /**
     * Static, so every instance shares it. Entries are keyed by the request URL string, and a
     * later setPage for the same key replaces the earlier entry.
     */
    private static HashMap<String, PageParam> pageMap = new HashMap<String, PageParam>();
    protected boolean isLoadCache = false;
    protected long checkTime = 0;
    protected DBHelperUtil dbutil;

    public QueryModelService(OnAsynchUpdateListener listener, Context con, String url) {
        super(listener, con, url);
        dbutil = new DBHelperUtil(con);
    }

    public QueryModelService(OnAsynchUpdateListener listener, Context con, String url, HashMap<String, Object> param) {
        super(listener, con, url);
        this.paramMap = param;

        dbutil = new DBHelperUtil(con);
    }

    @Override
    public void callBack(HttpData httpData) {
        if (listener != null && httpData != null) {
            // Unlike POSTModelService, this callBack never writes the cache; here caching happens
            // in setPage.
            listener.onProgressUpdate(httpData.isSuccess(), httpData.getResult());
        }
    }

    public int setPage(WArrayList items, int currentPage) {
        // Parameters are appended to urls only inside the cache branch. When items is empty or
        // isCanCache() is false, the pageMap key is the bare URL.
        StringBuffer urls = new StringBuffer(url);
        if (items != null && items.size() > 0 && isCanCache()) {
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
        // Stays 1 when outParamMap is null or total is not an integer.
        int maxPage = 1;
        if (outParamMap != null) {
            String total = outParamMap.get("total") + "";
            if (CommonTools.isInteger(total)) {
                // The page count is total divided by the per-page size, rounded up. Total 25 with
                // maxPage 10 gives 2 + 1 = 3, total 20 gives 2, and total 0 gives 0. maxPage must
                // hold a non-zero Integer: a missing value fails on unboxing, and zero fails on
                // the division.
                int maxTotal = Integer.valueOf(outParamMap.get("total") + "");
                int maxPageItem = (Integer) outParamMap.get("maxPage");
                if (maxTotal % maxPageItem == 0) {
                    maxPage = maxTotal / maxPageItem;
                } else {
                    maxPage = maxTotal / maxPageItem + 1;
                }
            }
        }

        PageParam p = new PageParam();
        p.setMaxPage(maxPage);
        p.setUrl(urls.toString());
        p.setCurrentPage(currentPage);
        pageMap.put(p.getUrl(), p);
        return maxPage;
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
                    // An empty or unparseable cached list does not end the call; the inherited
                    // request runs instead.
                    if (result != null && result.size() > 0) {
                        return data;
                    }
                }
            }
            data = super.callPost();
        } catch (Exception e) {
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
     * Reads the bare-URL entry with no age limit. Returns null when nothing is stored or the
     * stored list is empty; otherwise returns the parsed list, which is also kept in result.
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
