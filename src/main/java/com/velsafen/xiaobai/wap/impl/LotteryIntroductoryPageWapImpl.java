/*
 * Connects a lottery introduction web page to native code. The page calls btnListener through the
 * JavaScript interface, and btnListener moves to the UI thread to run goPay. goPay puts the
 * lottery id and, when a user is logged in, the user id into the activity's shared param map. It
 * posts that map asynchronously and receives the reply as a LotteyTypeParam. A lottery count of
 * zero opens a product page in InsuranceWapActivity. Any other count offers to share an invitation
 * or leave, and a failed request shows a dialog that closes the activity.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.inter.OnAsynchDataListener;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LotteyTypeParam;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.LotteryIntroductoryPageWapActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.util.HashMap;

public class LotteryIntroductoryPageWapImpl extends BaseWapImpl {
	private LotteryIntroductoryPageWapActivity activity;
	private DBHelperUtil dbUtil;

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Holds the dialog that goPay's callbacks created last, so the listener closures can dismiss
	 * it; each callback overwrites it.
	 */
	private ConfrimDialog confrim;

	/**
	 * The BaseActivity passed in must be a LotteryIntroductoryPageWapActivity, or the cast throws
	 * ClassCastException.
	 */
	public LotteryIntroductoryPageWapImpl(BaseActivity activity, WebView mWebView, DBHelperUtil dbUtil) {
		super();
		this.activity = (LotteryIntroductoryPageWapActivity) activity;
		this.mWebView = mWebView;
		this.dbUtil = dbUtil;
	}

	@JavascriptInterface
	public void btnListener() {
		// JavaScript interface methods run on a WebView background thread, so goPay, which shows
		// loading and dialogs, is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goPay();
			}
		});

	}

	public void goPay() {
		activity.showLoading("数据加载中...");
		// activity.param belongs to the activity and is reused across calls, so a userId put by an
		// earlier call is not removed when no user is logged in now.
		activity.param.put("lotteyId", 4);
		if (Constants.user != null) {
			activity.param.put("userId", Constants.user.getUserId());
		}
		QueryPostModel model = new QueryPostModel(new OnAsynchDataListener() {
			@Override
			public void onSuccess(Object object) {
				// The loading indicator is hidden on both outcomes before any navigation or
				// dialog.
				activity.hideLoadin();
				LotteyTypeParam par = (LotteyTypeParam) object;
				int luckNm = par.getLotteyNum();
				// A count of 0 goes straight to the product page; any non-zero count, including a
				// negative one, shows the sharing prompt.
				if (luckNm == 0) {
					// The userId query parameter is appended only for a logged-in user; user 42,
					// for example, adds &userId=42.
					StringBuffer temp = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001903");
					if (Constants.user != null) {
						temp.append("&userId=" + Constants.user.getUserId());
					}
					Intent itent = new Intent(activity, InsuranceWapActivity.class);
					itent.putExtra("url", temp.toString());
					itent.putExtra("id", 1001903);
					activity.startActivity(itent);
				} else {
					confrim = new ConfrimDialog(activity, "提示", null, "分享给伙伴们",
							"您明明都体验过了，别太贪心哦.\n\n还想抽奖吗?马上邀请伙伴来参加，齐抽奖，得增员，好处你懂的！");
					confrim.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View view) {
							confrim.dismiss();
							HashMap<String, String> shareMap = new HashMap<String, String>();
							// The logged-in user's invite code goes into both the content text and
							// the link, so every share carries the sharer's code.
							String code = Constants.user.getInviteNum();
							shareMap.put("title", "【新狂欢】\"通缉\"保险伙伴，戳就抽小米手环，电源，话费，100%中");
							shareMap.put("content", "来就可抽奖，投保也能抽，百分百中奖！这么好的事，你还不来？                                  http://www.insurer.example/app/lottey.html?code=" + code);
							shareMap.put("link", "http://www.insurer.example/app/lottey.html?code=" + code);
							shareMap.put("appName", activity.getString(R.string.app_name));
							ShareInvitaWidget.showSheet(activity, shareMap, false, "邀请方式");
						}

						@Override
						public void onLeftListener(View view) {
							confrim.dismiss();
							activity.finish();
						}
					});
					confrim.show();
				}
			}

			@Override
			public void onFail() {
				activity.hideLoadin();
				// Both buttons of the failure dialog dismiss it and finish the activity, so a
				// network error always leaves the page.
				confrim = new ConfrimDialog(activity, "提示", null, "我知道了", "网络不给力也！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {
					@Override
					public void onRightListener(View view) {
						confrim.dismiss();
						activity.finish();
					}

					@Override
					public void onLeftListener(View view) {
						confrim.dismiss();
						activity.finish();
					}
				});
				confrim.show();
			}

		}, activity, Constants.appUrl + "/app/lottey/initLotteyType.do", activity.param,
				false);
		// Caching is switched off for this request before it starts; onSuccess casts the object it
		// receives to LotteyTypeParam, the type handed to start.
		model.setLoadCache(false);
		model.start(new LotteyTypeParam());

	}
}
