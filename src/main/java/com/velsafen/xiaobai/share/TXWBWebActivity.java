/*
 * Runs an OAuth 1.0 style sign-in inside a WebView, then opens the share screen. The flow starts
 * by fetching a request token over HTTP. It loads the authorize page with that token and scrapes a
 * six-digit verifier from each finished page through a JavaScript bridge. It then exchanges the
 * verifier for an access token. The token pair is saved to shared preferences and the launch
 * extras are forwarded to ShareContentActivity. The flow depends on the token fields set by
 * validListener before getHTML reads them, and on type being set in onCreate before either request
 * is built.
 */
package com.velsafen.xiaobai.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.framework.listener.OnAsynchHttpListener;
import com.android.framework.tencent.service.BaseHttpService;
import com.android.framework.tencent.service.Weibo;
import com.android.framework.util.LogUtil;
import com.android.framework.util.TextUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TXWBWebActivity extends OldBaseActivity {

    // 授权类型
    private int type;

    /**
     * Filled by validListener from the request-token response and read back in getHTML to build
     * the access-token URL.
     */
    private String requestToken = null;

    private String requestTokenSecret = null;

    /**
     * Written from the JavaScript bridge callback, not the UI thread.
     */
    private String verifier = null;

    private String accessToken = null;

    private String accessTokenSecret = null;

    private WebView mwebview;
    /**
     * Kept so the same extras can be forwarded to ShareContentActivity once an access token
     * arrives.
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
        // Mode 0 is MODE_PRIVATE; accessTokenListener writes the tx_ token keys here.
        pres = getSharedPreferences("AccessToken", 0);
        mwebview = (WebView) findViewById(R.id.wap_view);
        launchExtras = getIntent().getExtras();
        String title = launchExtras.getString("av_title");
        // Only this title sets type to 1, and both token requests are built only when type is 1.
        if (title.equals(getString(R.string.telent_weibo))) {
            type = 1;// 腾讯
        }
        this.setTitle(title);
        WebSettings webSettings = mwebview.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mwebview.requestFocus();
        // The name "Methods" must match window.Methods in the script injected by onPageFinished.
        mwebview.addJavascriptInterface(new JavaScriptInterface(), "Methods");
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including the authorize page itself, and hands the
                // body markup to getHTML; pages without a matching code leave the verifier empty
                // and nothing further happens.
                view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }
        };
        mwebview.setWebViewClient(mWebViewClient);
        // Called after the client and bridge are installed so the first loaded page is already
        // observed.
        authorization();
        setReturnButton();
    }

    /**
     * 不同类型走不同路线：开始获取授权页面信息
     */
    protected void authorization() {
        startWebView();
    }

    /**
     * 不同类型走不同路线:开始调用相应类的闯进参数
     */
    @SuppressLint("NewApi")
    protected void startWebView() {
        String urls = "";
        if (type == 1) {// 腾讯
            Weibo weibo = new Weibo();
            urls = weibo.getRequestToken(XiaoBao.tenxunweiboApi, XiaoBao.tenxunweiboKey);
        }
        LogUtil.Log(urls);
        // The response is delivered to validListener, which loads the authorize page.
        BaseHttpService service = new BaseHttpService(validListener, this, urls, false);
        service.start();
    }

    /**
     * 取得Request Token后加载授权页面
     */
    private OnAsynchHttpListener validListener = new OnAsynchHttpListener() {
        @Override
        public void onProgressUpdate(boolean isSuccess, String content) {
            // Called before the success check, so the loading view is swapped out even when the
            // request fails.
            showData();
            if (isSuccess) {
                try {
                    String urlStr = "https://open.t.qq.com/cgi-bin/authorize";
                    // Only the oauth_token and oauth_token_secret keys are read from the parsed
                    // response.
                    Map<String, String> map = TextUtil.splitResponse(content);
                    if (map != null) {
                        requestToken = map.get("oauth_token");
                        requestTokenSecret = map.get("oauth_token_secret");
                        LogUtil.Log("Request Token=" + requestToken);
                        LogUtil.Log("urlStr----", "--" + urlStr);
                        String s = "oauth_token="
                                + requestToken + "&oauth_token_secret="
                                + requestTokenSecret;
                        // Builds a URL of the form authorize?oauth_token=T&oauth_token_secret=S.
                        mwebview.loadUrl(urlStr + "?" + s);
                        showData();
                    }
                } catch (Exception e) {
                }

            } else {
                Toast.makeText(getApplicationContext(), R.string.un_net, Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Swaps the loading view out and the WebView in; hideData does the reverse.
     */
    public void showData() {
        findViewById(R.id.loadcontro).setVisibility(View.GONE);
        mwebview.setVisibility(View.VISIBLE);
    }

    public void hideData() {
        findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
        mwebview.setVisibility(View.GONE);
    }


    /**
     * 供授权页面回调的JavaScript接口
     */
    class JavaScriptInterface {
        private static final String TAG = "MainActivity";

        public JavaScriptInterface() {

        }
        // 这个类能够从浏览器接收数据
        // turn html to a string

        @JavascriptInterface
        public void getHTML(String html) {
            // WebView calls bridge methods on its own background thread, so the view change below
            // is posted with runOnUiThread.
            verifier = getVerifier(html);
            if (!TextUtil.isEmpty(verifier)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideData();
                    }
                });
                Log.i(TAG, "verifier:" + verifier);
                if (type == 1) {
                    Weibo weibo = new Weibo();
                    // Depends on requestToken and requestTokenSecret already being set by
                    // validListener.
                    String urls = weibo.getAccessToken(XiaoBao.tenxunweiboApi, XiaoBao.tenxunweiboKey, requestToken, requestTokenSecret,
                            verifier);
                    BaseHttpService service = new BaseHttpService(accessTokenListener, TXWBWebActivity.this, urls, false);
                    service.start();
                }
            }
        }

        public String getVerifier(String html) {
            String ret = "";
            // Matches a four-character label followed by exactly six digits, and find takes only
            // the first match on the page.
            String regEx = "授权码：[0-9]{6}";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(html);
            boolean result = m.find();

            if (result) {
                // For example, "授权码：123456" yields "123456" after the four label characters are
                // skipped.
                ret = m.group(0).substring(4);
            }

            return ret;
        }
    }

    private OnAsynchHttpListener accessTokenListener = new OnAsynchHttpListener() {
        @Override
        public void onProgressUpdate(boolean isSuccess, String content) {

            if (isSuccess) {
                try {
                    Map<String, String> map = TextUtil
                            .splitResponse(content);
                    if (map != null) {
                        accessToken = map.get("oauth_token");
                        accessTokenSecret = map
                                .get("oauth_token_secret");
                        // Token and share screen are handled only for a non-empty token, but
                        // finish runs whenever the response parsed to a map.
                        if (!TextUtil.isEmpty(accessToken)) {
                            SharedPreferences.Editor editor = pres.edit();
                            editor.putString("tx_accessToken", accessToken);
                            editor.putString("tx_accessTokenSecret", accessTokenSecret);
                            editor.commit();
                            Intent it = new Intent(TXWBWebActivity.this, ShareContentActivity.class);
                            // Overwrites av_title so ShareContentActivity receives this title
                            // regardless of what the extras held.
                            launchExtras.putString("av_title", getString(R.string.telent_weibo));
                            it.putExtras(launchExtras);
                            startActivity(it);
                        }
                        finish();

                    }
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.un_net, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
