/*
 * Shows a web page in the inherited mwebview and exposes a WapActivityImpl to page scripts under
 * the name "wxb". The title comes from the "title" extra, and load() fetches the content. The
 * return button and the back key step back through web history before closing the activity. The
 * share button calls the page's shareInfo() function. Results from started activities are passed
 * into the page's activityCallBack function.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.WapActivityImpl;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("SetJavaScriptEnabled")
public class WapActivity extends BaseWapActivity {

    public Intent intent;

    @ViewInject(id = R.id.bclose)
    public Button bclose;
    @ViewInject(id = R.id.publicTitleSave, click = "sendClientListener")
    public Button share;

    private DBHelperUtil dbUtil;
    private WapActivityImpl impl;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTop();
        dbUtil = new DBHelperUtil(this);
        impl = new WapActivityImpl(this, mwebview, dbUtil);

        // A missing or blank title extra gives an empty title.
        String titleString = getIntent().getStringExtra("title");
        if (!CommonTools.isNullOrBlank(titleString))
            setTitle(titleString);
        else {
            setTitle("");
        }

        mwebview.addJavascriptInterface(impl, "wxb");
        bclose.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mwebview.canGoBack()) {
                    finish();
                } else {
                    mwebview.goBack();
                }

            }
        });
        Log.d("open", "WapActivity");
        load();
    }

    public void sendClientListener(View v) {
        mwebview.loadUrl("javascript:shareInfo()");
    }

    public void setActivityTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only the two codes reach the page; the result Intent is not passed. For example,
        // requestCode 2 with RESULT_OK (-1) loads "javascript:activityCallBack(2,-1)".
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mwebview.loadUrl("javascript:activityCallBack(" + requestCode + ","
                        + resultCode + ")");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, either going back in the web history or closing
        // the activity. All other keys go to the superclass.
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) {
            mwebview.goBack();// 返回前一个页面
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

}
