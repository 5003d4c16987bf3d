/*
 * Shows a settings panel as a RelativeLayout whose rows depend on whether the static
 * Constants.user is set. The constructor inflates the layout, sets each row's visibility from that
 * login state, and wires click handlers that open screens, share the app, check for updates, clear
 * caches or log out. Logout clears the shared static user fields and sends two broadcasts; the
 * receiver, once registered, answers any of them by calling initData to refresh the labels. The
 * receiver is dropped on detach and re-registered on the next attach only if it had been
 * registered before. The async and loading callbacks also just call initData.
 */
package com.velsafen.xiaobai.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.android.framework.util.view.CustomToast;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.ui.AboutUsActivity;
import com.velsafen.xiaobai.ui.AdInfoActivity;
import com.velsafen.xiaobai.ui.FindPwdOneActivity;
import com.velsafen.xiaobai.ui.LotteyChangeActivity;
import com.velsafen.xiaobai.ui.wxAritActivity;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.io.File;
import java.util.HashMap;

/**
 * @Type SettingPopupWindow
 * @Desc 设置界面
 *
 */
public class SettingPopupWindow extends RelativeLayout implements OnAsynchDataListener,LoadingView.LoadingListener {
	/**
	 * Used for starting activities, sending broadcasts, registering the receiver and building
	 * toasts.
	 */
	private Context context;
	private Button btn_cancel;
	private View mMenuView;
	private TextView title;
	private TextView userName;
	private TextView userId;
	private UpdateVersionService versinServer;
	/**
	 * Rows and dividers whose visibility follows the login state; the click handlers below are
	 * attached to them.
	 */
	private LinearLayout isLoginLine,aboutme,update,about,xieyi,cache,help,updateWd,cripLine;
	private TextView aboutmeline,lastline;
	private DBHelperUtil db;
	
	
	/**
	 * Needs an Activity as context, because the share row casts it to Activity when tapped.
	 */
	public SettingPopupWindow(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root params are not applied. The view is
		// added at the end of the constructor matching this view's size, so it fills the tab.
		mMenuView = inflater.inflate(R.layout.setting_dialog_layout, null);
		userName=(TextView)mMenuView.findViewById(R.id.userName);
		userId=(TextView)mMenuView.findViewById(R.id.userId);
		isLoginLine=(LinearLayout)mMenuView.findViewById(R.id.p_login);
		aboutme=(LinearLayout)mMenuView.findViewById(R.id.about_me);
		aboutmeline=(TextView)mMenuView.findViewById(R.id.about_me_line);
		update=(LinearLayout)mMenuView.findViewById(R.id.update);
		about=(LinearLayout)mMenuView.findViewById(R.id.about);
		xieyi=(LinearLayout)mMenuView.findViewById(R.id.xieyi);
		cache=(LinearLayout)mMenuView.findViewById(R.id.cheanCache);
		help=(LinearLayout)mMenuView.findViewById(R.id.help);
		lastline=(TextView)mMenuView.findViewById(R.id.lastLine);
		updateWd=(LinearLayout)mMenuView.findViewById(R.id.updatePwd);
		cripLine=(LinearLayout)mMenuView.findViewById(R.id.cripLine);
		// Hidden here and never made visible again in this class, so its login-checking handler
		// runs only if other code shows the row.
		cripLine.setVisibility(View.GONE);
		db = new DBHelperUtil(context);
		// Built once and reused on every tap of the update row.
		versinServer = new UpdateVersionService(context,true);
		if(Constants.user!=null){
			aboutme.setVisibility(GONE);
			isLoginLine.setVisibility(View.VISIBLE);
			// Status 1, status 0 and any other value each get their own label, so an unknown
			// status falls into the last branch.
			if(Constants.user.getStatus()==1){
				userName.setText("推广达人");
			}else if(Constants.user.getStatus()==0){
				userName.setText("正在审核您的达人认证");
			}else{
				userName.setText("您还不是推广达人");
			}
			// The id text is written only when the user name is null or blank; otherwise the label
			// keeps whatever text it already holds.
			if(CommonTools.isNullOrBlank(Constants.user.getUserName()))
				userId.setText(Constants.userId+"");
			lastline.setVisibility(View.VISIBLE);
			updateWd.setVisibility(View.VISIBLE);
		}else{
			mMenuView.findViewById(R.id.lastLine).setVisibility(GONE);
			isLoginLine.setVisibility(GONE);
			updateWd.setVisibility(GONE);
			userId.setText("");
		}
		
		// Opens the target screen only for a logged-in user and shows a warning toast otherwise.
		cripLine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Constants.user!=null){
					Intent intent=new Intent(context,LotteyChangeActivity.class);
					context.startActivity(intent);
				}else{
					showWarnTipInfo("亲，登录才可以使用哦！");
				}
			}
		});
		
		help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(context, wxAritActivity.class);
				it.putExtra("title", "常见帮助");
				it.putExtra("url", "http://mp.weixin.qq.com/s?__biz=MzAxNzA5Mjc5Ng==&mid=201533530&idx=1&sn=51448b58fc7f24c0918db359cf1fe966&scene=1&from=groupmessage&isappinstalled=0#rd");
				context.startActivity(it);
			}
		});
		
		// Logs out by clearing the shared static user and setting userId to -1, then hides the
		// logged-in rows. The two broadcasts let other listeners react, and they reach this view's
		// own receiver too if it is registered.
		isLoginLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.user=null;
				Constants.userId=-1;
				aboutmeline.setVisibility(GONE);
				isLoginLine.setVisibility(GONE);
				lastline.setVisibility(GONE);
				context.sendBroadcast(new Intent("com.velsafen.xiaobai.login"));
				context.sendBroadcast(new Intent("com.velsafen.xiaobai.im.logout"));
				showSuccessTipInfo("已成功退出！");
				userName.setText("您尚未登录");
				userId.setText("");
			}
		});

		updateWd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,FindPwdOneActivity.class);
				context.startActivity(intent);
			}
		});
		// Fills the keys the share sheet reads (title, content, link, appName), then hides the
		// share row and its divider once the sheet is shown.
		aboutme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				HashMap<String, String> shareMap = new HashMap<String, String>();
				String link = "http://apk.download.example/";
				shareMap.put("title", "Hi，我是投保神器小白，努力让小白也懂买保险，戳此围观我吧");
				shareMap.put(
						"content",
						"Hi，我是投保神器小白，努力让小白也懂买保险，戳此围观我吧 http://apk.download.example/");
				shareMap.put("link", link);
				shareMap.put("appName", context.getString(R.string.app_name));
				ShareWidget.showSheet((Activity) context, shareMap, false,
						"分享应用");
				
				aboutme.setVisibility(View.GONE);
				aboutmeline.setVisibility(View.GONE);
			}
		});
		
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(context, AboutUsActivity.class);
				context.startActivity(it);
			}
		});
		
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes true on each tap; the service was also created with true in the
				// constructor.
				versinServer.checkUpdate(true);
			}
		});
		
		xieyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(context, AdInfoActivity.class);
				it.putExtra("title", "使用协议");
				it.putExtra("url", Constants.webLink+"/p/regist_info.html");
				context.startActivity(it);
			}
		});
		
		// Clears cached images, the database cache and the web cache folder, and broadcasts three
		// refresh actions so other screens reload. The success toast appears before the folder is
		// deleted, and the recursive delete runs on the calling thread.
		cache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeSyncImageLoader.clearPic(context);
				db.deleteJsCache();
				context.sendBroadcast(new Intent("com.velsafen.xiaobai.orderinfo"));
				context.sendBroadcast(new Intent("com.velsafen.xiaobai.fav"));
				context.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.home"));
				showSuccessTipInfo("清除缓存成功！");
				String cacheDirPaths = context.getApplicationContext()
						.getCacheDir().getAbsolutePath() + "/webcache";
				File appCacheDir = new File(cacheDirPaths);
				// Deletes only when the folder exists, so a first run with no web cache just skips
				// this step.
				if (appCacheDir.exists()) {
					LogUtil.Log("delete:" + cacheDirPaths);
					deleteFile(appCacheDir);
				}
			}
		});
		
		this.setFocusable(true);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// Added at full size because the inflate above had no parent to supply layout params.
		this.addView(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 递归删除文件或目录
	 */

	public void deleteFile(File file) {
		// Works depth-first, deleting children before their parent, because File.delete fails on a
		// directory that is not empty. For webcache/a/b.txt it deletes b.txt, then a, then
		// webcache.
		LogUtil.Log("delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			// Runs for plain files as well, where the file is already gone and this second delete
			// just returns false.
			file.delete();
		} else {
			LogUtil.Log("delete file no exists " + file.getAbsolutePath());
		}

	}
	
	/**
	 * Only one toast at a time: each show method stops the previous toast before making a new one,
	 * so quick repeated taps replace the message instead of stacking it.
	 */
	CustomToast customtoast;
	protected void showSuccessTipInfo(String msg) {
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
		customtoast = new CustomToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips,
				null);

		TextView v = (TextView) view.findViewById(R.id.tips_msg);
		ImageView iv_tips_icon = (ImageView) view
				.findViewById(R.id.tips_icon);

		iv_tips_icon.setImageResource(R.drawable.tips_success);

		v.setText(msg);

		customtoast.setText(view, Gravity.CENTER);
		// The tip stays on screen for 2000 ms.
		customtoast.showToast(2000L);

	}
	
	/**
	 * Same as the success tip but sets no icon, so the icon comes from the layout's default.
	 */
	protected void showWarnTipInfo(String msg) {
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
		customtoast = new CustomToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips,
				null);

		TextView v = (TextView) view.findViewById(R.id.tips_msg);
		v.setText(msg);

		customtoast.setText(view, Gravity.CENTER);
		customtoast.showToast(2000L);

	}

	/**
	 * Re-applies the login-dependent labels and rows after a login change; the constructor does
	 * the same on first build.
	 */
	public void initData() {
		if(Constants.user!=null){
			aboutme.setVisibility(GONE);
			isLoginLine.setVisibility(View.VISIBLE);
			lastline.setVisibility(View.VISIBLE);
			if(Constants.user.getStatus()==1){
				userName.setText("推广达人");
			}else if(Constants.user.getStatus()==0){
				userName.setText("正在审核您的达人认证");
			}else{
				userName.setText("您还不是推广达人");
			}
			if(CommonTools.isNullOrBlank(Constants.user.getUserName()))
				userId.setText(Constants.userId+"");
		}else{
			mMenuView.findViewById(R.id.lastLine).setVisibility(GONE);
			isLoginLine.setVisibility(GONE);
			userId.setText("");
		}
	}
	
	/**
	 * 注册广播并设置过滤器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.velsafen.xiaobai.login");
		myIntentFilter.addAction("com.velsafen.xiaobai.im.logout");
		// 注册广播
		if (!receiverRegistered) {
			context.registerReceiver(mBroadcastReceiver, myIntentFilter);
			receiverRegistered = true;
		}
	}

	/**
	 * receiverRegistered tracks the live registration. receiverPaused marks one that detach
	 * removed so that attach can restore it.
	 */
	private boolean receiverRegistered;
	private boolean receiverPaused;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only after a detach paused it, so a view that outside code never registered
		// stays unregistered.
		if (receiverPaused) {
			receiverPaused = false;
			registerBoradcastReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters only when registered, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (receiverRegistered) {
			context.unregisterReceiver(mBroadcastReceiver);
			receiverRegistered = false;
			receiverPaused = true;
		}
		super.onDetachedFromWindow();
	}
	

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent it) {
			initData();
		}

	};

	/**
	 * Every async and loading callback refreshes from the current static login state, whatever the
	 * result.
	 */
	@Override
	public void onFail() {
		initData();
	}

	@Override
	public void onSuccess(Object data) {
		initData();
	}

	@Override
	public void onRefush(View v) {
		initData();
	}

}
