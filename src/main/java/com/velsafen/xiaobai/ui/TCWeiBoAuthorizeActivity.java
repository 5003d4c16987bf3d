package com.velsafen.xiaobai.ui;

import android.app.Activity;

/**
 * 腾讯微博授权页（未装腾讯微博客户端时打开）
 */
public class TCWeiBoAuthorizeActivity extends Activity {
}
