/*
 * Fetches the credential types by POST and stores each returned item in the local database through
 * the inherited dbutil. The listener gets only the success flag, and its result argument is always
 * null.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.JsonUtil;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WMap;

import java.util.HashMap;

/**
 * @name 证件类型
 */
public class CredentialsTypeServiceImpl extends POSTModelService {
    public CredentialsTypeServiceImpl(OnAsynchUpdateListener listener, Context con, String url, HashMap<String, Object> param) {
        super(listener, con, url);
        this.paramMap = param;
    }

    @Override
    public void callBack(HttpData httpData) {
        if (listener != null) {
            listener.onProgressUpdate(httpData.isSuccess(), null);
        }
    }

    @Override
    public HttpData callPost() {
        LogUtil.Log("overide calllpost");
        boolean isSuccess = false;
        HttpData data = new HttpData();
        try {
            jsonstr = HttpUtil.sendPost(context, url, paramMap, false);
            // A reply whose list under getListKey() is empty, ending in "key":[]}, counts as
            // success with nothing to store, and parsing is skipped.
            if (jsonstr.indexOf("\"" + getListKey() + "\":[]}") > -1) {
                isSuccess = true;
            } else {
                // A null parse result leaves isSuccess false. A non-null result counts as success,
                // even when the list is empty.
                result = JsonUtil.parseJsonMany(jsonstr, getListKey());
                if (result != null) {
                    if (result != null && result.size() > 0) {
                        for (int i = 0; i < result.size(); i++) {
                            WMap item = (WMap) result.get(i);
                            // The id is turned into text and parsed as an Integer, so a
                            // non-numeric id throws and the call is reported as failed, while rows
                            // already added stay in the database. A missing code is stored as
                            // "null".
                            dbutil.addCredentialsType(Integer.valueOf(item.get("id") + ""),
                                    (String) item.get("credentials"), item.get("code") + "");
                        }
                    }
                    isSuccess = true;
                }
            }

        } catch (Exception e) {
            isSuccess = false;
            LogUtil.Log(e.getMessage()+"");
            e.printStackTrace();
        }
        data.setSuccess(isSuccess);
        data.setResult(result);
        return data;
    }

}
