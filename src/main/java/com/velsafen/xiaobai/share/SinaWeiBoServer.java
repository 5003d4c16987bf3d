/*
 * Chooses the Sina Weibo route for a share request. When both the stored token and the stored
 * secret are empty, it opens SinaWebActivity to sign in; otherwise it goes straight to
 * ShareContentActivity.
 */
package com.velsafen.xiaobai.share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.framework.weibo.sina.AuthoSharePreference;
import com.velsafen.xiaobai.R;

public class SinaWeiBoServer {

    SharedPreferences pres;

    private String accessToken;
    private String accessTokenSecret;
    private Activity mContext;
    private Bundle params;

    public void start(Activity context, Bundle param) {
        mContext = context;
        params = param;
        if (TextUtils.isEmpty(AuthoSharePreference.getToken(mContext)) && TextUtils.isEmpty(AuthoSharePreference.getSecret(mContext))) {
            // 去授权
            Intent intent = new Intent(mContext, SinaWebActivity.class);
            // Writes av_title into the caller's own Bundle before forwarding it; SinaWebActivity
            // needs this key to set its type.
            params.putString("av_title", mContext.getString(R.string.sina_weibo));
            intent.putExtras(params);
            mContext.startActivity(intent);
        } else {
            Intent it = new Intent(mContext, ShareContentActivity.class);
            params.putString("av_title", mContext.getString(R.string.sina_weibo));
            it.putExtras(params);
            mContext.startActivity(it);
        }
    }
}
