package com.velsafen.xiaobai.ui.base;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.view.CustomToast;
import com.android.framework.vb.BackPressHandler;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.service.ProctedService;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.util.SystemBarTintManager;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.view.RightTopBarButton;
import com.velsafen.xiaobai.widget.LoadingWidget;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

/**
 * Base screen for the app's activities: starts the background services, tints the status bar, owns
 * the loading dialog and the tip toasts, and forwards resume/pause to the shared BackPressHandler
 * list. Subclasses override onSuccess/onFail to receive startHttp results.
 */
public class BaseActivity extends FinalActivity implements OnAsynchDataListener {
    protected static int userId;
    protected int currentPage = 0;
    protected int maxPage = 1;
    protected int maxTotal = 0;
    /**
     * Static, so one list is shared by every screen; any BaseActivity resuming or pausing notifies
     * all registered handlers, not only those tied to that screen.
     */
    public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
    protected QueryGetModel service;
    public LeftTopBarButton returnBtn;
    protected Button rightBtn;
    public HashMap<String, Object> param = new HashMap<String, Object>();
    protected ContentResolver mContentResolver;
    protected LoadingWidget mLoadingWt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView in a subclass; requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTop();
        // Runs on every screen creation, not only the first.
        XiaoBao.login(this);
        Intent i = new Intent(this, WXBService.class);
        // Both services are started on every creation; repeated startService calls reach the
        // already running service rather than a second instance.
        startService(i);
        startService(new Intent(this, ProctedService.class));
    }

    /**
     * 用户沉浸式状态栏
     */

    public void setTop() {
        //如果手机支持沉浸式，那么状态栏改成黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status is set first so the tint view drawn by SystemBarTintManager can
            // show behind the status bar.
            setTranslucentStatus(true);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            mTintManager.setTintColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists only from API 19; callers must check the version, as setTop
     * does.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
            winParams.flags |= bits;
        else
            winParams.flags &= ~bits;
        // Changes to the attributes copy take effect only once they are written back to the
        // window.
        win.setAttributes(winParams);
    }


    public void showLoading(String title) {
        try {
            // Dismisses any earlier dialog first, so at most one loading dialog is held in
            // mLoadingWt.
            hideLoadin();
            mLoadingWt = new LoadingWidget(this, title);
            mLoadingWt.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window.
        super.onDestroy();
        if (mLoadingWt != null) {
            mLoadingWt.dismiss();
            mLoadingWt = null;
        }
    }

    protected void showLoading() {
        try {
            hideLoadin();
            mLoadingWt = new LoadingWidget(this);
            mLoadingWt.show();
        } catch (Exception e) {
        }
    }

    protected void showLoading(int titleId) {
        try {
            hideLoadin();
            mLoadingWt = new LoadingWidget(this, titleId);
            mLoadingWt.show();
        } catch (Exception e) {
        }
    }

    public void hideLoadin() {
        if (mLoadingWt != null) {
            mLoadingWt.dismiss();
            mLoadingWt = null;
        }
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFail() {
    }

    protected void startHttp(Object obj, String url) {
        // Each call replaces service and sends whatever is in the shared param map at that moment,
        // so param must be filled before calling. Results come back to this activity through
        // onSuccess/onFail.
        service = new QueryGetModel(this, this, url, param, false);
        service.start(obj);
    }

    protected void startLogin() {
        Intent login = new Intent(this, LoginActivity.class);
        startActivity(login);
    }

    /**
     * Pages are zero-based and the result is clamped to the last page. Example: maxPage 3,
     * currentPage 2 gives 2 again; currentPage 0 gives 1. With a single page currentPage is reset
     * to 0.
     */
    protected int getNextPage() {
        if (maxPage == 1) {
            currentPage = 0;
            return 0;
        }
        currentPage = currentPage + 1 >= maxPage ? maxPage - 1 : currentPage + 1;
        return currentPage;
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

    protected void setReturnButton(View.OnClickListener listener) {
        returnBtn = (LeftTopBarButton) findViewById(R.id.bar_left_btn);
        returnBtn.setOnClickListener(listener);
        returnBtn.setVisibility(View.VISIBLE);
    }

    protected void setRightButton(String name, View.OnClickListener listener) {
        RightTopBarButton rightBtn = (RightTopBarButton) findViewById(R.id.bar_right_btn);
        rightBtn.setText(name);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
    }

    protected void setRightButton(String name, int imageId, View.OnClickListener listener) {
        RightTopBarButton rightBtn = (RightTopBarButton) findViewById(R.id.bar_right_btn);
        rightBtn.setText(name);
        rightBtn.setImageResurce(imageId);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
    }

    protected void setRightButtonView(int view) {
        TextView rightBtn = (TextView) findViewById(R.id.publicTitleSave);
        rightBtn.setVisibility(view);
    }


    /**
     * Any id of 0 or above counts as logged in here, while BaseGroupActivity requires an id above
     * 0.
     */
    protected boolean isUserLogin() {
        return Constants.userId > -1;
    }

    protected void setTitle(String title) {
        TextView rightBtn = (TextView) findViewById(R.id.titV);
        rightBtn.setText(title);
    }

    @Override
    public void setTitle(int titleid) {
        TextView rightBtn = (TextView) findViewById(R.id.titV);
        rightBtn.setText(titleid);
    }

    /**
     * Never returns below 0 and does not change currentPage. Example: currentPage 1 gives 0,
     * currentPage 3 with maxPage 5 gives 2.
     */
    protected int getPrePage() {
        if (currentPage > 0) {
            if (maxPage > 1 && (currentPage - 1) > 0) {
                return currentPage - 1;
            }
        }

        return 0;
    }

    protected void errorTip() {
        XiaoBao.showErrorTipInfo(BaseActivity.this, R.string.un_net);
    }

    CustomToast customtoast;

    /**
     * 用户数据重新载
     */

    protected void refushUser() {
        // Logs in again with the stored mobile and password; the reply arrives in onSuccess as a
        // UserListParam request.
        if (Constants.user != null) {
            LoginParam logparam = new LoginParam();
            logparam.setMobile(Constants.user.getMobile());
            logparam.setPassword(Constants.user.getPassword());
            try {
                // A failed version lookup is ignored and the login goes out without version
                // fields.
                logparam.setVersion(getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionCode);
                logparam.setVersionName(getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName);
            } catch (Exception e) {
            }
            // Replaces the whole param map, discarding anything a subclass had put in it before.
            param = CommonTools.setFiledMap(logparam);
            new QueryPostModel(this, this, Constants.appUrl + "/app/user/login.do", param, false).start(new UserListParam());
        }
    }

    /**
     * 显示一般的提示信息
     *
     * @param msg
     */
    public void showTipInfo(String msg) {
        XiaoBao.showWarnTipInfo(BaseActivity.this, msg);
    }

    /**
     * 显示一般的提示信息
     *
     * @param msg
     */
    protected void showTipInfo(String msg, long time) {
        XiaoBao.showWarnTipInfo(BaseActivity.this, msg, time);
    }

    /**
     * 显示一般的业务提示信息
     *
     * @param msg
     */
    protected void showWarnTipInfo(String msg) {
        XiaoBao.showWarnTipInfo(BaseActivity.this, msg);
    }

    /**
     * 显示一般的业务提示信息
     *
     * @param msgId
     */
    protected void showWarnTipInfo(int msgId) {
        XiaoBao.showWarnTipInfo(BaseActivity.this, msgId);
    }


    /**
     * 显示错误提示信息
     *
     * @param msg
     */
    protected void showErrorTipInfo(String msg) {
        XiaoBao.showErrorTipInfo(BaseActivity.this, msg);
    }

    /**
     * 显示错误提示信息
     *
     * @param msgId
     */
    protected void showErrorTipInfo(int msgId) {
        XiaoBao.showErrorTipInfo(BaseActivity.this, msgId);
    }

    /**
     * 显示错误提示信息
     *
     * @param msgId
     */
    protected void showErrorTipInfo(int msgId, long time) {
        XiaoBao.showErrorTipInfo(BaseActivity.this, msgId, time);
    }

    /**
     * 显示成功提示信息
     *
     * @param msg
     */
    protected void showSuccessTipInfo(String msg) {
        // Stops the previous toast before making a new one, so success tips never stack; each
        // stays 2000 ms.
        if (customtoast != null) {
            customtoast.stopToast();
            customtoast = null;
        }
        customtoast = new CustomToast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        TextView v = (TextView) view.findViewById(R.id.tips_msg);
        ImageView i = (ImageView) view.findViewById(R.id.tips_icon);
        i.setImageResource(R.drawable.tips_success);
        v.setText(msg);
        customtoast.setText(view, Gravity.CENTER);
        customtoast.showToast(2000);
    }

    /**
     * 显示成功提示信息
     *
     * @param msgId
     */
    protected void showSuccessTipInfo(int msgId) {
        if (customtoast != null) {
            customtoast.stopToast();
            customtoast = null;
        }
        customtoast = new CustomToast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        TextView v = (TextView) view.findViewById(R.id.tips_msg);
        ImageView i = (ImageView) view.findViewById(R.id.tips_icon);
        i.setImageResource(R.drawable.tips_success);
        v.setText(msgId);
        customtoast.setText(view, Gravity.CENTER);
        customtoast.showToast(2000);
    }


    /**
     * 取消提示框的显示
     */
    public void cancelTipInfo() {
        if (customtoast != null) {
            customtoast.stopToast();
            customtoast = null;
        }

    }


    /**
     * 获取未读消息数量
     *
     * @return
     */
    protected int getReadMsgNum(String selection, String[] wheres) {
        try {
            // With no userSmarkId the count is 0 without querying.
            if (CommonTools.isNullOrBlank(Constants.userSmarkId)) {
                return 0;
            }
            int readNum = 0;
            // Relies on mContentResolver being set by the subclass; if it is null the exception is
            // caught and 0 is returned. Counts rows matching selection and wheres with count(_id),
            // so the cursor holds a single row.
            Cursor cursor = mContentResolver.query(MsgProvider.CONTENT_URI,
                    new String[]{"count(_id)"},
                    selection, wheres, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int tempNum = cursor.getInt(0);
                    readNum += tempNum;
                    LogUtil.Log("Num:" + tempNum);
                }
                cursor.close();
            }
            return readNum;
        } catch (Exception e) {
            return 0;
        }
    }


    protected void showData(int id) {
        // loadcontro and the data view are shown one at a time: showData hides the loading area,
        // hideData brings it back.
        findViewById(R.id.loadcontro).setVisibility(View.GONE);
        findViewById(id).setVisibility(View.VISIBLE);
    }

    protected void hideData(int id) {
        findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
        findViewById(id).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService needs matching onResume/onPause calls on each screen to record page time.
        StatService.onResume(this);
        if (mListeners.size() > 0) {// 通知所有监听者
            for (BackPressHandler listener : mListeners) {
                listener.activityOnResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (mListeners.size() > 0) {// 通知所有监听者
            for (BackPressHandler listener : mListeners) {
                listener.activityOnPause();
            }
        }
    }
}
