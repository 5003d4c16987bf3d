/*
 * Sends a POST with the given parameters and reports to the listener whether a non-blank reply
 * came back. The raw reply text is kept under the key "resultStr" in a new outParamMap. The
 * HttpData passed on to callBack carries the inherited result field, which this method does not
 * set.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WMap;

import java.util.HashMap;

/**
 * @name 接口访问
 */
public class ChatService extends POSTModelService {

    public ChatService(OnAsynchUpdateListener listener, Context con, String url, HashMap<String, Object> param) {
        super(listener, con, url, param);
    }

    @Override
    public HttpData callPost() {
        boolean isSuccess = false;
        HttpData data = new HttpData();
        try {
            // A null or blank reply, or any exception thrown while sending, leaves isSuccess
            // false, and the exception is only logged.
            jsonstr = HttpUtil.sendPost(context, url, paramMap, false);
            if (!CommonTools.isNullOrBlank(jsonstr)) {
                isSuccess = true;
                outParamMap = new WMap();
                outParamMap.put("resultStr", jsonstr);
            }
        } catch (Exception e) {
            LogUtil.Log(e.getMessage() + "");
        }
        data.setSuccess(isSuccess);
        data.setResult(result);
        return data;
    }

    @Override
    public void callBack(HttpData httpData) {
        if (listener != null && httpData != null) {
            listener.onProgressUpdate(httpData.isSuccess(), httpData.getResult());
        }
    }
}
