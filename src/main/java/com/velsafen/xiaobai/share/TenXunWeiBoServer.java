/*
 * Shares to Tencent Weibo through its SDK and signs in first when no token is stored. start reads
 * ACCESS_TOKEN: when it is empty, auth registers an SSO listener with the configured app key and
 * secret. Otherwise the title, summary and image URL from the bundle are sent through WeiboAPI,
 * and mCallBack reports the outcome. A successful sign-in only stores the token, so the share
 * itself happens on the next call to start.
 */
package com.velsafen.xiaobai.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.framework.util.TextUtil;
import com.velsafen.xiaobai.ui.TCWeiBoAuthorizeActivity;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class TenXunWeiBoServer {


    private String accessToken;
    private Bundle params;
    private Activity mContext;
    private WeiboAPI api;

    public void start(Activity context, Bundle param) {
        mContext = context;
        params = param;
        accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
        if (TextUtil.isEmpty(accessToken)) {
            // APP_KEY must be a numeric string in the SDK config, or Long.valueOf throws.
            long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
            final String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
            // 去授权
            auth(appid, app_secket);
        } else {
            String images = params.getString("imageUrl");
            // Title and summary are joined by a line break, and a missing key joins as the text
            // null; for example, title Hi with no summary gives Hi, a line break, then null.
            String content = params.getString("title") + "\n" + params.getString("summary");
            AccountModel model = new AccountModel(accessToken);
            api = new WeiboAPI(model);
            api.reAddWeibo(mContext.getApplicationContext(), content, images, null, null, null, null, mCallBack, null, 4);
        }
    }

    private void auth(long appid, final String app_secket) {
        final Context context = mContext.getApplicationContext();
        AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {
            @Override
            public void onWeiBoNotInstalled() {
                // When the Tencent client is missing or too old for SSO, the listener is
                // unregistered and sign-in falls back to TCWeiBoAuthorizeActivity.
                AuthHelper.unregister(mContext);
                Intent i = new Intent(mContext, TCWeiBoAuthorizeActivity.class);
                mContext.startActivity(i);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(mContext);
                Intent i = new Intent(mContext, TCWeiBoAuthorizeActivity.class);
                mContext.startActivity(i);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // Apart from unregistering, a failed sign-in does nothing visible.
                AuthHelper.unregister(mContext);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // Saved through the application context captured above; every outcome unregisters
                // the listener.
                Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
                AuthHelper.unregister(mContext);
            }
        });
        AuthHelper.auth(mContext, "");
    }


    private HttpCallback mCallBack = new HttpCallback() {

        @Override
        public void onResult(Object object) {

            // The SDK result is cast to ModelResult. An expired token shows the SDK's error
            // message; otherwise a short success or failure toast appears.
            ModelResult result = (ModelResult) object;
            if (result.isExpires()) {
                Toast.makeText(mContext, result.getError_message(), Toast.LENGTH_SHORT).show();
            } else {
                if (result.isSuccess()) {
                    Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "请稍后再分享吧！", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };
}
