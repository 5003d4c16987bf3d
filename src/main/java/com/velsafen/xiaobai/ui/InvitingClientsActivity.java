/*
 * Shows the invite-clients screen. The reward rules are fixed HTML texts, while the friend count,
 * total commission and invite QR code come from the server for the logged-in user. onCreate sets
 * up the static texts once, and onResume calls initData every time the screen is shown, so
 * returning from login fills in the live data. A logged-out user sees zeros, a disabled invite
 * button and a login prompt. The QR code is shown first from memory or a local file, then
 * refreshed by an asynchronous load. Sharing builds an invite link from the user's invite number.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.InvitePageParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.TipHelper;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/*邀请客户界面*/
public class InvitingClientsActivity extends BaseActivity {
	// 单击跳转事件
	View.OnClickListener goOther = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v.getId() == gotoinviteFriendsViewRelativeLayout.getId()) {
				intent.putExtra("direction", 1);
			} else if (v.getId() == gotoinviterewardsViewRelativeLayout.getId()) {
				intent.putExtra("direction", 2);
			}
			intent.setClass(InvitingClientsActivity.this, InvitingClientsOtherActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * goinvitBtn and inviteBtn are bound to the same view id; this field gets the click handler
	 * and inviteBtn gets the enabled state.
	 */
	@ViewInject(click = "goinvitBtnEven", id = R.id.goinvitBtn)
	Button goinvitBtn;
	@ViewInject(id = R.id.myfriendSumText)
	TextView myfriendSumText;// 好友列表数量
	@ViewInject(id = R.id.myGrossText)
	TextView myGrossText;// 累计提成数量
	@ViewInject(id = R.id.goinvitBtn)
	Button inviteBtn;// 邀请界面立即推广按钮
	@ViewInject(id = R.id.relativeLayout2)
	RelativeLayout qcRl;
	@ViewInject(id = R.id.goAndSee)
	TextView goAndSee;
	@ViewInject(id = R.id.rewardsDetails)
	TextView rewardsDetails;
	@ViewInject(id = R.id.gotoinviteFriendsViewRelativeLayout)
	RelativeLayout gotoinviteFriendsViewRelativeLayout;
	@ViewInject(id = R.id.inviting_clients_main_reward)
	RelativeLayout gotoinviterewardsViewRelativeLayout;
	@ViewInject(id = R.id.qrcode_invite_main)
	ImageView qcImg;
	/**
	 * Login prompt area; it is visible only when no user is logged in.
	 */
	@ViewInject(click = "qcrlNonGo", id = R.id.nonlogin_displaytext)
	RelativeLayout qcrlNon;

	private HomeSyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		setContentView(R.layout.inviting_clients_main);
		TextView textViewdyy = (TextView) findViewById(R.id.textViewdyy);
		String test2 = "<html><head></head><body></body></html>";
		// The body of this HTML is empty, so this view shows no text.
		textViewdyy.setText(Html.fromHtml(test2));

		TextView notNeedLoginTxt1 = (TextView) findViewById(R.id.textViewdfs);
		// The reward rule and worked examples are fixed strings, with the key figures in bold.
		String notNeedLoginTxt1Text = "<html><head></head><body>1.伙伴每次成功推广所得推广奖励部分,小白给您<strong><font color=\"#ff6503\">10%</font></strong>作为发展奖励!</body></html>";
		notNeedLoginTxt1.setText(Html.fromHtml(notNeedLoginTxt1Text));

		TextView notNeedLoginTxt2 = (TextView) findViewById(R.id.textviewnspqw);
		String notNeedLoginTxt2Text = "<html><head></head><body><strong>伙伴</strong>使劲推广</body></html>";
		notNeedLoginTxt2.setText(Html.fromHtml(notNeedLoginTxt2Text));

		TextView notNeedLoginTxt3 = (TextView) findViewById(R.id.textviewbxcvbxc);
		String notNeedLoginTxt3Text = "<html><head></head><body>伙伴A推广<strong>1</strong>次</body></html>";
		notNeedLoginTxt3.setText(Html.fromHtml(notNeedLoginTxt3Text));

		TextView notNeedLoginTxt4 = (TextView) findViewById(R.id.textviewbvxcbxc);
		String notNeedLoginTxt4Text = "<html><head></head><body>1000元*10%=<strong>100</strong>元</body></html>";
		notNeedLoginTxt4.setText(Html.fromHtml(notNeedLoginTxt4Text));

		TextView notNeedLoginTxt5 = (TextView) findViewById(R.id.textviewbxcvbxbcvbc);
		String notNeedLoginTxt5Text = "<html><head></head><body>伙伴A推广<strong>10</strong>次</body></html>";
		notNeedLoginTxt5.setText(Html.fromHtml(notNeedLoginTxt5Text));

		TextView notNeedLoginTxt6 = (TextView) findViewById(R.id.textviewbvvvvv);
		String notNeedLoginTxt6Text = "<html><head></head><body>100元*10=<strong>1000</strong>元</body></html>";
		notNeedLoginTxt6.setText(Html.fromHtml(notNeedLoginTxt6Text));

		TextView notNeedLoginTxt7 = (TextView) findViewById(R.id.textviewvxcbm);
		String notNeedLoginTxt7Text = "<html><head></head><body>1000元*100=<strong>100000</strong>元</body></html>";
		notNeedLoginTxt7.setText(Html.fromHtml(notNeedLoginTxt7Text));

		setTitle(getString(R.string.inviting_title));
		setReturnButton();
		imageLoader = new HomeSyncImageLoader(this, true);
	}

	@Override
	protected void onResume() {
		// Data loads before super.onResume and again on every resume, so the screen catches up
		// with a login made on another screen.
		initData();
		super.onResume();
	}

	/** 初始化数据 **/
	private void initData() {
		if (Constants.user != null) {
			// param is the base class's shared request map; only userId is added here.
			param.put("userId", Constants.user.getUserId());
			QueryPostModel postservice = new QueryPostModel(this, Constants.appUrl + "/app/user/returnInvieMain.do", param, false);
			postservice.addListener(new OnAsynchDataListener() {
				@Override
				public void onSuccess(Object arg0) {
					InvitePageParam invitePageParam = (InvitePageParam) arg0;
					myfriendSumText.setText(invitePageParam.getPeoples());
					myGrossText.setText(invitePageParam.getGross());
					// Sharing is enabled only when the user has an invite number, because
					// shareUser builds its link from that number.
					if (Constants.user.getInviteNum() == null) {
						inviteBtn.setEnabled(false);
						inviteBtn.setBackgroundResource(R.drawable.disabled_btn);
					} else {
						inviteBtn.setEnabled(true);
						inviteBtn.setBackgroundResource(R.drawable.bt_create);
					}
					String qrpath = invitePageParam.getQrCodePath();
					// The current time in milliseconds, cast to int, is used as the key for this
					// request. Tagging qcImg with it lets the async callback pick out the most
					// recent load.
					int times = (int) new Date().getTime();
					qcImg.setTag(times + "myBankImg");
					if (!CommonTools.isNullOrBlank(qrpath)) {
						loadImages(times, qrpath);
					}

					gotoinviteFriendsViewRelativeLayout.setOnClickListener(goOther);
					gotoinviterewardsViewRelativeLayout.setOnClickListener(goOther);

					goAndSee.setVisibility(View.VISIBLE);
					rewardsDetails.setVisibility(View.VISIBLE);
					qcRl.setVisibility(View.VISIBLE);
					qcImg.setVisibility(View.VISIBLE);
					TipHelper.alphaAnimation(qcImg);
					qcrlNon.setVisibility(View.GONE);
				}

				// When the request fails, nothing changes and the views keep their earlier values.
				@Override
				public void onFail() {

				}
			});
			postservice.start(new InvitePageParam());

		} else {
			// 显示 我的伙伴 和 获取佣金 ，邀请一名好友... 为0
			myfriendSumText.setText("0");
			myGrossText.setText("0");
			inviteBtn.setEnabled(false);
			inviteBtn.setBackgroundResource(R.drawable.disabled_btn);
			goAndSee.setVisibility(View.GONE);
			rewardsDetails.setVisibility(View.GONE);
			qcRl.setVisibility(View.GONE);
			qcImg.setVisibility(View.GONE);
			qcrlNon.setVisibility(View.VISIBLE);
		}
	}

	public void qcrlNonGo(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Shows something at once from the soft-reference cache or the local picture file, falling
	 * back to the bundled QR image if neither gives a drawable. It then starts an async load keyed
	 * by times.
	 */
	public void loadImages(int times, String qrpath) {
		String url = Constants.staticUrl + qrpath;
		if (HomeSyncImageLoader.isExitImageFile(url, this, Constants.wxbPicFile, true)) {// 是否有文件存在
			Drawable drawable = null;
			if (HomeSyncImageLoader.imageCache.containsKey(url)) {
				SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache.get(url);
				drawable = softReference.get();
			}
			if (drawable == null) {
				drawable = HomeSyncImageLoader.getLocalImage(url, this, Constants.wxbPicFile, true);
				// The decoded drawable is stored in the shared static cache, so the next resume
				// can skip decoding the file.
				HomeSyncImageLoader.imageCache.put(url, new SoftReference<Drawable>(drawable));
			}
			if (drawable != null) {// 文件获取不为空
				qcImg.setImageDrawable(drawable);
			} else {
				qcImg.setImageResource(R.drawable.qrcode_invite);
			}
		}
		imageLoader.loadImage(times, url, times + "", new HomeSyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer t, Drawable drawable) {
				// findViewWithTag returns qcImg only if its tag still matches this request. If a
				// later initData has tagged it again, the result is null and the older image is
				// ignored.
				ImageView img = (ImageView) findViewById(R.id.qrcode_invite_main).findViewWithTag(t + "myBankImg");
				if (img != null) {
					if (drawable != null) {
						img.setImageDrawable(drawable);
					}
				}
			}

			@Override
			public void onError(Integer t) {
				LogUtil.Log(t + "");
			}
		}, true);
		// Passes the same picture folder that the file check at the top of this method reads.
		HomeSyncImageLoader.downloadImage(url, Constants.wxbPicFile, null, this, true);
	}

	public void goinvitBtnEven(View v) {
		shareUser();
	}

	public void shareUser() {
		// This relies on a logged-in user with an invite number, which initData ensures by
		// enabling the button only in that case.
		String code = Constants.user.getInviteNum();
		HashMap<String, String> shareMap = new HashMap<String, String>();
		shareMap.put("title", "我发现一个保险展业神器，微信获客，高额奖励，实时发放！一般人不告诉他");
		// The content ends with the same invite link that goes under "link", after a long run of
		// spaces.
		shareMap.put("content", "自从用了小白，妈妈再也不担心 我没钱花了..." + "                                                                                                                                                              " + "http://www.appvendor.example/apps/" + code
				+ ".html");
		shareMap.put("link", "http://www.appvendor.example/apps/" + code + ".html");
		shareMap.put("appName", getString(R.string.app_name));
		ShareInvitaWidget.showSheet(this, shareMap, false, "邀请方式");
	}
}
