package com.velsafen.xiaobai.ui.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.WArrayList;
import com.android.framework.util.view.CustomToast;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.service.ProctedService;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.view.LeftTopBarButton;

import java.util.HashMap;

/**
 * Counterpart of BaseActivity for ActivityGroup hosts: full screen with no title bar, same service
 * start-up, and its own toast tips, with results coming through onProgressUpdate.
 */
public class BaseGroupActivity extends ActivityGroup implements OnAsynchUpdateListener {
    protected static int userId;
    protected int currentPage = 0;
    protected int maxPage = 1;
    protected LeftTopBarButton returnBtn;
    protected Button rightBtn;
    protected HashMap<String, Object> param = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen here, unlike BaseActivity, which keeps a tinted status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent i = new Intent(this, WXBService.class);
        startService(i);
        startService(new Intent(this, ProctedService.class));
    }

    /**
     * Same clamping as BaseActivity.getNextPage, but currentPage is left unchanged; the caller
     * must store the result.
     */
    protected int getNextPage() {
        if (maxPage == 1) {
            return 0;
        }
        return currentPage + 1 >= maxPage ? maxPage - 1 : currentPage + 1;
    }

    protected View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    protected void setReturnButton() {
        returnBtn = (LeftTopBarButton) findViewById(R.id.bar_left_btn);

        returnBtn.setOnClickListener(returnClickListener);
        returnBtn.setVisibility(View.VISIBLE);

    }

    protected void setRightButton(String name, View.OnClickListener listener) {
        Button rightBtn = (Button) findViewById(R.id.publicTitleSave);
        rightBtn.setText(name);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
    }


    protected void setTitle(String title) {
        TextView rightBtn = (TextView) findViewById(R.id.titV);
        rightBtn.setText(title);
    }


    protected int getPrePage() {
        if (currentPage > 0) {
            if (maxPage > 1 && (currentPage - 1) > 0) {
                return currentPage - 1;
            }
        }

        return 0;
    }

    CustomToast customtoast;


    /**
     * 显示一般的提示信息
     *
     * @param msg
     */
    protected void showTipInfo(String msg) {
        if (customtoast != null) {
            customtoast.stopToast();
            customtoast = null;
        }
        customtoast = new CustomToast(this);
        customtoast.setText(msg, R.layout.sc_toast, Gravity.BOTTOM);
        // Previous toast is stopped first, so only one tip shows; this one stays 5000 ms at the
        // bottom.
        customtoast.showToast(5000);
    }

    /**
     * 显示一般的提示信息
     *
     * @param msg
     */
    protected void showTipInfo(String msg, long time) {
        if (customtoast != null) {
            customtoast.stopToast();
            customtoast = null;
        }
        customtoast = new CustomToast(this);
        customtoast.setText(msg, R.layout.sc_toast, Gravity.BOTTOM);
        customtoast.showToast(time);
    }

    /**
     * 取消提示框的显示
     */
    protected void cancelTipInfo() {
        if (customtoast != null) {
            customtoast.stopToast();
            customtoast = null;
        }

    }


    @Override
    public void onProgressUpdate(boolean success, WArrayList result) {
        // Successful results go to asyncDatarefushUI; on failure subclasses get asyncFail before
        // the network-error toast appears.
        if (success) {
            asyncDatarefushUI(success, result);
        } else {
            asyncFail();
            // The application context is used so the toast does not hold on to this activity.
            Toast.makeText(getApplicationContext(), R.string.un_net, Toast.LENGTH_SHORT).show();
        }
    }

    protected void asyncDatarefushUI(boolean success, WArrayList result) {

    }

    protected void asyncFail() {

    }

    protected boolean isUserLogin() {
        // An id of 0 counts as not logged in here, unlike BaseActivity.isUserLogin.
        return Constants.userId > 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
