/*
 * Runs the Sina Weibo sign-in inside a WebView and passes the result on to the share screen.
 * onCreate sets type from the launch title. authorization configures the shared Weibo instance,
 * and startWebView loads the OAuth2 authorize page, asking for a token-type response.
 * WeiboWebViewClient checks every navigation: a URL that starts with the configured redirect goes
 * to handleRedirectUrl, which routes to onComplete, onCancel or onWeiboException. onComplete
 * stores the token and then forwards the original launch extras to ShareContentActivity.
 */
package com.velsafen.xiaobai.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.framework.util.LogUtil;
import com.android.framework.weibo.sina.AccessToken;
import com.android.framework.weibo.sina.AuthoSharePreference;
import com.android.framework.weibo.sina.DialogError;
import com.android.framework.weibo.sina.Utility;
import com.android.framework.weibo.sina.Weibo;
import com.android.framework.weibo.sina.WeiboDialogListener;
import com.android.framework.weibo.sina.WeiboException;
import com.android.framework.weibo.sina.WeiboParameters;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;

public class SinaWebActivity extends OldBaseActivity implements WeiboDialogListener {

    // 授权类型
    private int type;

    private String requestToken = null;

    private String requestTokenSecret = null;

    private String verifier = null;

    private String accessToken = null;

    private String accessTokenSecret = null;

    private WebView mwebview;
    //新浪
    Weibo weibo;
    /**
     * Extras from the launching intent; they become the extras of the share screen, so whatever
     * the caller passed reaches ShareContentActivity.
     */
    private Bundle launchExtras;
    SharedPreferences pres;
    private String shareText;
    private String imageUrl;

    /**
     * 加载网页布局
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        pres = getSharedPreferences("AccessToken", 0);
        mwebview = (WebView) findViewById(R.id.wap_view);
        // The launching intent must carry extras holding av_title, or the lookups that follow
        // throw.
        launchExtras = getIntent().getExtras();
        String title = launchExtras.getString("av_title");
        if (title.equals(getString(R.string.sina_weibo))) {
            type = 2;// 新浪
        }
        this.setTitle(title);
        WebSettings webSettings = mwebview.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mwebview.requestFocus();
        mwebview.setWebViewClient(new WeiboWebViewClient());
        authorization();
        setReturnButton();
    }

    private String mAccessToken = "";
    private String mTokenSecret = "";

    /**
     * 不同类型走不同路线：开始获取授权页面信息
     */
    protected void authorization() {

        // Configures the shared Weibo instance with app key, secret and redirect before any URL is
        // built, because startWebView and onComplete read the same instance.
        weibo = Weibo.getInstance();
        weibo.setupConsumerConfig(XiaoBao.sinaweiboApi, XiaoBao.sinaweiboKey);
        weibo.setRedirectUrl(XiaoBao.sinaRedirect);
        LogUtil.Log("Token0--->" + weibo.getAccessToken());
        startWebView();
    }


    /**
     * 不同类型走不同路线:开始调用相应类的闯进参数
     */
    @SuppressLint("NewApi")
    protected void startWebView() {
        String urls = "";
        if (type == 2) {// 新浪
            WeiboParameters parameters = new WeiboParameters();
            parameters.add("client_id", XiaoBao.sinaweiboApi);
            parameters.add("response_type", "token");
            parameters.add("redirect_uri", XiaoBao.sinaRedirect);
            parameters.add("display", "mobile");

            // Creates the cookie sync manager for this context before the authorize page loads.
            CookieSyncManager.createInstance(this);
            // If the shared instance already holds a valid session, its token is sent with the
            // authorize request.
            if (weibo.isSessionValid()) {
                parameters.add("access_token", weibo.mAccessToken.getToken());
            }

            // With response_type token, the granted token comes back inside the redirect URL
            // itself, which the WebViewClient intercepts.
            String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
            LogUtil.Log("begin:" + url);
            mwebview.loadUrl(url);
            showData();
        }
        LogUtil.Log(urls);
    }

    /**
     * Parses the redirect URL into a Bundle. No error and no error_code means success, error
     * access_denied means the user declined, and anything else is reported with error_code as a
     * number, or -1 when only error is present.
     */
    private void handleRedirectUrl(WebView view, String url) {
        Bundle values = Utility.parseUrl(url);

        String error = values.getString("error");
        String error_code = values.getString("error_code");

        if (error == null && error_code == null) {
            onComplete(values);
        } else if (error.equals("access_denied")) {
            onCancel();
        } else {
            onWeiboException(new WeiboException(error, error_code == null ? -1 : Integer.parseInt(error_code)));
        }
    }

    public void showData() {
        findViewById(R.id.loadcontro).setVisibility(View.GONE);
        mwebview.setVisibility(View.VISIBLE);
    }

    public void hideData() {
        findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
        mwebview.setVisibility(View.GONE);
    }

    /**
     * 拦截授权回调地址的WebViewClient
     */
    private class WeiboWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.Log(url);
            // Returns true in both branches, so the WebView never navigates on its own: redirect
            // URLs are handled here, and any other link opens in an external viewer.
            if (url.startsWith(XiaoBao.sinaRedirect)) {
                handleRedirectUrl(view, url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Redirects that reach page loading are caught here too, and stopLoading keeps the
            // redirect address from being displayed.
            if (url.startsWith(XiaoBao.sinaRedirect)) {
                handleRedirectUrl(view, url);
                view.stopLoading();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any SSL error cancels the load, so no page is shown after a certificate failure.
            handler.cancel();
        }
    }

    @Override
    public void onComplete(Bundle values) {
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String remind_in = values.getString("remind_in");
        String s = "access_token : " + token + "  expires_in: " + expires_in;
        String uid = values.getString("uid");
        // 保存Token到SharedPreferences
        AccessToken accessToken = new AccessToken(token, XiaoBao.sinaweiboKey);
        accessToken.setExpiresIn(expires_in);
        Weibo.getInstance().setAccessToken(accessToken);
        AuthoSharePreference.putToken(this, token);
        AuthoSharePreference.putExpires(this, expires_in);
        AuthoSharePreference.putRemind(this, remind_in);
        AuthoSharePreference.putUid(this, uid);
        AuthoSharePreference.putSecret(this, Weibo.getInstance().getAccessToken().getSecret());

        Intent it = new Intent(this, ShareContentActivity.class);
        // av_title is reset to the Sina string, so the share screen gets that title whatever the
        // caller sent.
        launchExtras.putString("av_title", getString(R.string.sina_weibo));
        it.putExtras(launchExtras);
        startActivity(it);
        // Finishing removes this screen, so going back from the share screen does not return to
        // the sign-in page.
        this.finish();
    }

    @Override
    public void onError(DialogError e) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWeiboException(WeiboException e) {

    }

}
