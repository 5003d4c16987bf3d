/*
 * Makes sure the local database holds the credential-type list before the caller goes on. If the
 * list is missing, it starts a CredentialsTypeServiceImpl request, and that request's callBack
 * later tells the listener whether the download worked. If the list is present, the listener is
 * told success at once, with a null result.
 */
package com.velsafen.xiaobai.model;

import android.content.Context;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;

import java.util.HashMap;

public class CommonServer {
    private Context mContext;
    private OnAsynchUpdateListener listener;
    private DBHelperUtil db;

    public CommonServer(Context context, OnAsynchUpdateListener listenre) {
        this.mContext = context;
        this.listener = listenre;
        db = new DBHelperUtil(context);
        if (!db.isCredentialsType()) {
            LogUtil.Log("no exits idtype");
            CredentialsTypeServiceImpl service = new CredentialsTypeServiceImpl(
                    listener,
                    context,
                    Constants.appUrl + "/app/home/credentialsType.do",
                    new HashMap<String, Object>());
            service.start();
        }else {
            if (listener!=null){
                // This call runs inside the constructor, so the listener fires before the
                // constructor returns.
                listener.onProgressUpdate(true,null);
            }
            LogUtil.Log("exits idtype");
        }
    }
}
