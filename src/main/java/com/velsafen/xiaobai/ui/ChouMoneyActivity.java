/*
 * Runs a prize-wheel draw screen. onCreate reads the lottery id from the intent, adds a Circleview
 * sized to the screen width, and asks the server for the lottery type. That reply refreshes the
 * stored user, sets the button and chance texts, and loads a background image from memory, disk or
 * network before setLottey reveals the content. A start press spins the wheel and posts a draw
 * request; for id 5 a chance-check request comes first. The draw reply goes to the wheel through
 * setStopRoter, and the wheel calls back onFinishLottery, which picks a dialog by win, remaining
 * chances and user status, so lotteryResult must be set by postLottey before that callback.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.GetYiWaiChanceParam;
import com.velsafen.xiaobai.param.LotteryResultParam;
import com.velsafen.xiaobai.param.LotteyTypeParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.view.Circleview;
import com.velsafen.xiaobai.view.DensityUtil;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 抽奖
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("NewApi")
public class ChouMoneyActivity extends BaseActivity implements
		LoadingView.LoadingListener, Circleview.LotteryListener {
	/**
	 * Wheel view built in onCreate rather than injected; it reports the end of a spin back to this
	 * activity through setListener(this).
	 */
	Circleview claert;
	@ViewInject(id = R.id.Lottery)
	FrameLayout layout;
	@ViewInject(id = R.id.tip_s)
	TextView tips;
	/**
	 * Draw request built fresh by postLottey on each spin.
	 */
	QueryPostModel postLottery;
	@ViewInject(id = R.id.loadcontro)
	LoadingView loadingView;

	@ViewInject(id = R.id.lotteyBg)
	ImageView lotteyBg;
	@ViewInject(id = R.id.about_us_scrollview)
	ScrollView conteView;
	@ViewInject(id = R.id.bt_start, click = "startClick")
	Button startBtn;
	@ViewInject(id = R.id.yiwaiLine)
	LinearLayout yiwLayout;
	@ViewInject(id = R.id.tip_head)
	TextView yiwaiHeadTextView;
	@ViewInject(id = R.id.chance_s)
	TextView chanTips;
	@ViewInject(id = R.id.guize, click = "yiwaiRoleClick")
	TextView guizeTextView;
	@ViewInject(id = R.id.lotteyLog, click = "lotteyLogClick")
	TextView lotteyLogTextView;
	/**
	 * Remaining chances, copied from the lottery-type reply in loadLotteyBg and read by
	 * startClick.
	 */
	int chanceNum;
	/**
	 * Second server count from the lottery-type reply; only a zero-or-not test on it is used,
	 * together with chanceNum.
	 */
	int luckNm;
	/**
	 * Taken from the intent extra "id", defaulting to -1; the value 5 switches the whole screen to
	 * the separate chance-check flow.
	 */
	int lotteryId;
	/**
	 * Set only by the success callback in postLottey and read by onFinishLottery.
	 */
	LotteryResultParam lotteryResult;
	/**
	 * Obtained from the wheel in onCreate and told via loadFinish when the draw reply arrives.
	 */
	private onLoadDataListener listener;
	boolean isBeginLottey = false;
	HomeSyncImageLoader imageLoader;
	/**
	 * One field is shared by every dialog here; each new dialog overwrites it, and the button
	 * handlers dismiss whatever it holds when they are clicked.
	 */
	private ConfrimDialog confrim;
	/**
	 * Used for the network path of the background image; a loaded drawable is set as the image and
	 * then the content is shown, while an error switches the loading view to its fail state.
	 */
	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			if (lotteyBg != null && drawable != null) {
				lotteyBg.setImageDrawable(drawable);
				setLottey();
			}
		}

		@Override
		public void onError(Integer t) {
			LogUtil.Log(t + "");
			loadingView.onFail(null);
		}
	};
	/**
	 * Local user store; loadLotteyBg writes the server user into it and reloads the global user
	 * from it.
	 */
	private UserDBServer db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chou_money);
		db = new UserDBServer(this);
		setTitle("数据载入中");
		setReturnButton();

		// General rules text; it is hidden again below when the id is 5.
		tips.setText(Html
				.fromHtml("<html><head></head><body><strong>想抽奖吗？</strong><br/>1、出单抽奖:单张订单保费超过10元，即可获取一次抽奖机会，100%中奖。<br/>2、邀请抽奖：每成功邀请一个达人伙伴，就可获取一次\"邀请抽奖机会\"，100%中奖。" + "</body></html>"));

		Intent itent = getIntent();
		lotteryId = itent.getIntExtra("id", -1);

		// Id 5 swaps the general tips for its own header and section.
		if (lotteryId == 5) {
			tips.setVisibility(View.GONE);
			yiwaiHeadTextView.setVisibility(View.VISIBLE);
			yiwLayout.setVisibility(View.VISIBLE);
		}

		int screnWidth = getWindowManager().getDefaultDisplay().getWidth();
		claert = new Circleview(this, screnWidth);
		// The listener is fetched from the wheel so postLottey can notify it once the draw reply
		// arrives.
		listener = claert.getLoadDataListener();
		claert.setListener(this);
		// Fixed 300dp height, converted to pixels for the current density.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 300));
		layout.addView(claert, params);
		imageLoader = new HomeSyncImageLoader(this, true);
		// Must run after imageLoader is created, because its success path may call
		// imageLoader.loadImage.
		loadLotteyBg();
	}

	public void lotteyLogClick(View v) {
		startActivity(new Intent(this, myLotteyListActivity.class));
	}

	/**
	 * Opens a web page screen with a fixed title and its right button turned off.
	 */
	public void yiwaiRoleClick(View v) {
		Intent it = new Intent(this, InsuranceWapActivity.class);
		it.putExtra("title", "小白保险");
		it.putExtra("ishowRightBtn", false);
		it.putExtra("url",
				"http://mp.weixin.qq.com/s?__biz=MjM5MTU4NzU3Mw==&mid=201483465&idx=1&sn=5ca963b9c00128bfc285ddf77a12e254#rd");
		startActivity(it);
	}

	/**
	 * Set true only after a win on the non-5 path; it decides whether the left button of the
	 * result dialog shares or just closes.
	 */
	private boolean isShare = false;

	/**
	 * Also called by onRefush to retry after a failure.
	 */
	private void loadLotteyBg() {
		param.put("lotteyId", lotteryId);
		param.put("userId", Constants.user.getUserId());

		QueryPostModel model = new QueryPostModel(new OnAsynchDataListener() {
			@Override
			public void onSuccess(Object result) {
				LotteyTypeParam par = (LotteyTypeParam) result;

				// The server user is saved locally and then read back, so Constants.user ends up
				// as the stored copy rather than the reply object.
				UserBaseParam user = par.getUser();
				Constants.userId = user.getId();
				db.addUserInfo(user);
				// 修改用户信息到全局对象
				Constants.user = db.loadUserInfo();
				String bankPic = par.getPic();
				// The cast keeps only the low 32 bits of the millisecond clock; the value serves
				// as both the load key and its string tag below.
				int times = (int) new Date().getTime();
				chanceNum = par.getChanNum();
				luckNm = par.getLotteyNum();
				// Type 1 gets a fixed title; every other type shows the name sent by the server.
				if (par.getId() == 1) {
					setTitle("出单抽奖");
				} else {
					setTitle(par.getName());
				}
				// For id 5 the button stays usable even with no chances, because startClick asks
				// the server before spinning.
				if (lotteryId == 5) {
					if (chanceNum == 0) {
						startBtn.setText("我要抽奖");
						chanTips.setVisibility(View.GONE);
					} else {
						startBtn.setText("开始抽奖");
						chanTips.setText(Html
								.fromHtml("<html><head></head><body>您当前还有<font color=red>"
										+ chanceNum + "</font>次抽奖机会</body>"));
						chanTips.setVisibility(View.VISIBLE);
					}

				} else {
					// With both counts zero, the click listener set here only changes the button
					// text and background.
					if (chanceNum == 0 && luckNm == 0) {
						startBtn.setText("试试手气");
						startBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startBtn.setText("你已经抽过奖了");
								startBtn.setBackgroundResource(R.drawable.disabled_btn);

							}
						});
						chanTips.setVisibility(View.GONE);
					} else {
						if (chanceNum > 0) {
							startBtn.setText("开始抽奖");
							chanTips.setText(Html
									.fromHtml("<html><head></head><body>您当前还有<font color=red>"
											+ chanceNum + "</font>次抽奖机会</body>"));
							chanTips.setVisibility(View.VISIBLE);
						} else {
							startBtn.setEnabled(false);
							chanTips.setText(Html
									.fromHtml("<html><head></head><body>您当前还没有抽奖机会！" + "</body>"));
							chanTips.setVisibility(View.VISIBLE);
						}
					}
				}

				// With a blank picture path neither image branch runs, and setLottey is not called
				// on this path.
				if (!CommonTools.isNullOrBlank(bankPic)) {
					final String url = Constants.staticUrl + bankPic;
					// Lookup order is memory cache, then the local file (put back into the memory
					// cache), and only if both fail the network.
					if (HomeSyncImageLoader.isExitImageFile(url,
							ChouMoneyActivity.this, Constants.wxbPicFile, true)) {
						Drawable drawable = null;
						if (HomeSyncImageLoader.imageCache.containsKey(url)) {
							SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache
									.get(url);
							// A cleared soft reference yields null, which falls through to the
							// disk read below.
							drawable = softReference.get();
						}
						if (drawable == null) {
							drawable = HomeSyncImageLoader.getLocalImage(url,
									ChouMoneyActivity.this,
									Constants.wxbPicFile, true);
							HomeSyncImageLoader.imageCache.put(url,
									new SoftReference<Drawable>(drawable));
						}
						if (drawable != null) {
							lotteyBg.setBackgroundDrawable(drawable);
							setLottey();
							// Returning here skips the network load, since the image is already
							// shown.
							return;
						}
					}
					// loadImage shows the picture through imageLoadListener, while downloadImage
					// saves it under wxbPicFile so a later visit finds it on disk.
					imageLoader.loadImage(times, url, times + "",
							imageLoadListener, true);
					HomeSyncImageLoader.downloadImage(url,
							Constants.wxbPicFile, null, ChouMoneyActivity.this, true);
				}
			}

			@Override
			public void onFail() {
				// Leaves the loading view in its fail state; a retry arrives through onRefush.
				loadingView.onFail(null);

			}
		}, this, Constants.appUrl + "/app/lottey/initLotteyType.do", param,
				false);
		// Cache is turned off so chance counts always come fresh from the server.
		model.setLoadCache(false);
		model.start(new LotteyTypeParam());
	}

	private void setLottey() {
		conteView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Bound through the start button's injection; id 5 spins only when the setYiWaiChance reply
	 * allows it, while other ids spin directly or leave the screen.
	 */
	public void startClick(View v) {

		if (lotteryId == 5) {
			showLoading("数据处理中....");
			startBtn.setText("数据处理中...");
			// Disabled while the chance request is pending so a second press cannot send another.
			startBtn.setEnabled(false);
			param.put("userId", Constants.user.getUserId());
			QueryPostModel yiwaiModel = new QueryPostModel(this,
					Constants.appUrl + "/app/lottey/setYiWaiChance.do", param,
					false);
			yiwaiModel.addListener(new OnAsynchDataListener() {

				@Override
				public void onSuccess(Object result) {
					hideLoadin();
					GetYiWaiChanceParam ppChanceParam = (GetYiWaiChanceParam) result;
					// When a draw is not allowed, the reply content names the prize already won,
					// and both dialog buttons open the product list with typeId 1 and type 4.
					if (ppChanceParam.isCanLottey()) {
						isBeginLottey = true;
						// The angle is reset to 0 before each spin, and postLottey then runs while
						// the wheel turns until setStopRoter is called.
						claert.setRotate_degree(0);
						claert.startBegin();
						startBtn.setText("幸运女神正在降临中...");
						startBtn.setEnabled(false);
						postLottey();
					} else {
						confrim = new ConfrimDialog(ChouMoneyActivity.this,
								"提示", null, "马上领奖》",
								"亲，你已经抽中"+ppChanceParam.getContent()+"，马上投保意外险将奖品领回家吧！");
						confrim.addListener(new ConfrimDialog.ConfrimListener() {

							@Override
							public void onRightListener(View v) {
								confrim.dismiss();
								startBtn.setEnabled(true);
								startBtn.setText("我要抽奖");
								Intent intent = new Intent(
										ChouMoneyActivity.this,
										ProductListActivity.class);
								intent.putExtra("typeId", 1);
								intent.putExtra("type", 4);
								startActivity(intent);
							}

							@Override
							public void onLeftListener(View v) {
								confrim.dismiss();
								startBtn.setEnabled(true);
								startBtn.setText("我要抽奖");
								Intent intent = new Intent(
										ChouMoneyActivity.this,
										ProductListActivity.class);
								intent.putExtra("typeId", 1);
								intent.putExtra("type", 4);
								startActivity(intent);
							}
						});
						confrim.show();
					}

				}

				@Override
				public void onFail() {
					hideLoadin();
					// On a network failure both buttons just restore the start button for another
					// try.
					confrim = new ConfrimDialog(ChouMoneyActivity.this, "提示",
							null, "我知道了", "网络不给力也！");
					confrim.addListener(new ConfrimDialog.ConfrimListener() {

						@Override
						public void onRightListener(View v) {
							confrim.dismiss();
							startBtn.setEnabled(true);
							startBtn.setText("我要抽奖");

						}

						@Override
						public void onLeftListener(View v) {
							confrim.dismiss();
							startBtn.setEnabled(true);
							startBtn.setText("我要抽奖");
						}
					});
					confrim.show();
				}
			});
			yiwaiModel.start(new GetYiWaiChanceParam());

		} else {
			// With nothing left to draw, ids other than 2 and 6 open product 1001903 and close
			// this screen; ids 2 and 6 do nothing.
			if (chanceNum == 0 && luckNm == 0) {
				if (lotteryId != 2 && lotteryId != 6) {
					Intent itent = new Intent(this, ProductDetailActivity.class);
					itent.putExtra("id", 1001903);
					itent.putExtra("icomId", 1001903);
					itent.putExtra("parentId", 1001903);
					itent.putExtra("favId", 1001903);
					itent.putExtra("isHasSon", 0);
					startActivity(itent);
					finish();
				}
			} else {
				isBeginLottey = true;
				claert.setRotate_degree(0);
				claert.startBegin();
				startBtn.setText("幸运女神正在降临中...");
				startBtn.setEnabled(false);
				postLottey();
			}
		}

	}

	@Override
	public void onRefush(View v) {
		conteView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.onLoad(null);
		loadLotteyBg();
	}

	/**
	 * Implemented by the object the wheel returns from getLoadDataListener.
	 */
	public interface onLoadDataListener {
		public void loadFinish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the wheel so it does not keep running after the screen is gone.
		claert.stopCircle();
	}

	@Override
	public void onFinishLottery() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isShare = false;
				if (lotteryId == 5) {
					// An id 5 win shows a claim dialog whose buttons both lead to the product
					// list, then posts sendLotteyMsg with no listener.
					if (lotteryResult.isLottey()) {
						confrim = new ConfrimDialog(ChouMoneyActivity.this,
								"提示", null, "马上领奖》", "哇，恭喜抽中"
										+ lotteryResult.getContent()
										+ "！\n\n领取方法：成功投保一份意外险！");
						confrim.addListener(new ConfrimDialog.ConfrimListener() {

							@Override
							public void onRightListener(View v) {
								confrim.dismiss();
								startBtn.setEnabled(true);
								startBtn.setText("我要抽奖");
								Intent intent = new Intent(
										ChouMoneyActivity.this,
										ProductListActivity.class);
								intent.putExtra("typeId", 1);
								intent.putExtra("type", 4);
								startActivity(intent);
							}

							@Override
							public void onLeftListener(View v) {
								confrim.dismiss();
								startBtn.setEnabled(true);
								startBtn.setText("我要抽奖");
								Intent intent = new Intent(
										ChouMoneyActivity.this,
										ProductListActivity.class);
								intent.putExtra("typeId", 1);
								intent.putExtra("type", 4);
								startActivity(intent);
							}
						});
						confrim.show();
						// param still holds userId and lotteyId from postLottey, so those go out
						// together with lotConfId.
						param.put("lotConfId", lotteryResult.getLotConfId());
						new QueryPostModel(null, ChouMoneyActivity.this,
								Constants.appUrl + "/app/lottey/sendLotteyMsg.do", param,
								false).start(null);

					} else {
						// On an id 5 loss, the left button only closes the dialog so the user can
						// spin again, and the right button finishes the activity.
						if (lotteryResult.getChanNum() > 0) {
							confrim = new ConfrimDialog(ChouMoneyActivity.this,
									lotteryResult.getTitle(), "继续抽奖", "下次抽奖",
									lotteryResult.getMsg());
							chanTips.setText(Html
									.fromHtml("<html><head></head><body>您当前还有<font color=red>"
											+ lotteryResult.getChanNum() + "</font>次抽奖机会</body>"));
							chanTips.setVisibility(View.VISIBLE);
						} else {
							confrim = new ConfrimDialog(ChouMoneyActivity.this,
									lotteryResult.getTitle(), null, "下次抽奖",
									lotteryResult.getMsg());
							chanTips.setVisibility(View.GONE);
						}
						confrim.addListener(new ConfrimDialog.ConfrimListener() {

							@Override
							public void onRightListener(View v) {
								confrim.dismiss();
								confrim = null;
								finish();

							}

							@Override
							public void onLeftListener(View v) {
								confrim.dismiss();
								confrim = null;

							}
						});
						confrim.show();
					}

					startBtn.setText("我要抽奖");
					startBtn.setEnabled(true);
				} else {
					// Reset first; the no-chances win case below overrides this with a disabled,
					// used-up button.
					startBtn.setText("开始抽奖");
					startBtn.setEnabled(true);
					// A win sends the prize notice and sets isShare, then builds the dialog from
					// user status: 1 shows the mobile number, 0 says under review, 2 says not
					// eligible with no left label, and any other value invites certification.
					if (lotteryResult.isLottey()) {
						param.put("lotConfId", lotteryResult.getLotConfId());
						new QueryPostModel(null, ChouMoneyActivity.this,
								Constants.appUrl + "/app/lottey/sendLotteyMsg.do", param,
								false).start(null);
						isShare = true;

						// No chances left after this win, so the button is locked and the counter
						// hidden.
						if (lotteryResult.getChanNum() <= 0) {
							if (Constants.user.getStatus() == 1) {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), "分享给伙伴",
										"下次再说", lotteryResult.getMsg()
												+ "\n\n话费正在充值的路上（手机号："
												+ Constants.user.getMobile()
												+ "），请留意查收充值短信哦！\n还想抽奖吗?马上邀请伙伴来参加，齐抽奖，得增员，好处你懂的！");
							} else if (Constants.user.getStatus() == 0) {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), "分享给伙伴",
										"下次再说",
										lotteryResult.getMsg()
												+ "\n\n"
												+ "客服妹子正在人工审核您的资料，最迟不超过一个工作日。若审核通过，话费会自动充值到您手机号，君莫急！您可以去邀请达人伙伴，若邀成功，您又可抽奖哦");
							} else if (Constants.user.getStatus() == 2) {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), null, "关闭",
										lotteryResult.getMsg()
												+ "\n\n" + "亲，好抱歉哦，因您的达人资料不符合审核条件，所以中奖话费是无效滴，有疑问可在APP内联系小白客服妹子哟");
							} else {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), "马上去认证（免费）>",
										"下次再说", lotteryResult.getMsg()
												+ "\n\n"
												+ "亲，小白邀请您免费成为推广达人；"
												+ "只需一步，不仅可以有话费，旅游险，意外险，家财险，手机在线出单，奖励高达35%,实时到账!");
							}
							// Made non-cancelable so the user must pick a button and reach the
							// shared listener below.
							confrim.setCancelable(false);
							startBtn.setText("抽奖机会已使用完毕");
							startBtn.setEnabled(false);

							chanTips.setVisibility(View.GONE);
						} else {
							// Chances remain: same four statuses, each adding the recharge line
							// with the mobile number, and the counter shows the new count.
							if (Constants.user.getStatus() == 1) {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), "分享给伙伴",
										"下次再说", lotteryResult.getMsg()
												+ "\n\n话费正在充值的路上（手机号："
												+ Constants.user.getMobile()
												+ "），请留意查收充值短信哦！\n"
												+ "还想抽奖吗?马上邀请伙伴来参加，齐抽奖，得增员，好处你懂的！");
							} else if (Constants.user.getStatus() == 0) {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), "分享给伙伴",
										"下次再说",
										lotteryResult.getMsg()
												+ "\n\n话费正在充值的路上（手机号："
												+ Constants.user.getMobile()
												+ "），请留意查收充值短信哦！\n"
												+ "客服妹子正在人工审核您的资料，最迟不超过一个工作日。若审核通过，话费会自动充值到您手机号，君莫急！您可以去邀请达人伙伴，若邀成功，您又可抽奖哦");
							} else if (Constants.user.getStatus() == 2) {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), null, "关闭",
										lotteryResult.getMsg()
												+ "\n\n话费正在充值的路上（手机号："
												+ Constants.user.getMobile()
												+ "），请留意查收充值短信哦！\n"
												+ "亲，好抱歉哦，因您的达人资料不符合审核条件，所以中奖话费是无效滴，有疑问可在APP内联系小白客服妹子哟");
							} else {
								confrim = new ConfrimDialog(
										ChouMoneyActivity.this,
										lotteryResult.getTitle(), "马上去认证（免费）>",
										"下次再说", lotteryResult.getMsg()
												+ "\n\n "
												+ "亲，小白邀请您免费成为推广达人；"
												+ "只需一步，不仅可以有话费，旅游险，意外险，家财险，手机在线出单，奖励高达35%，实时到账!");
							}
							confrim.setCancelable(false);
							chanTips.setText(Html
									.fromHtml("<html><head></head><body>您当前还有<font color=red>"
											+ lotteryResult.getChanNum() + "</font>次抽奖机会</body>"));
							chanTips.setVisibility(View.VISIBLE);
						}
					} else {
						// A loss uses a plain dialog; with chances left the left label invites
						// another spin and the counter is updated.
						if (lotteryResult.getChanNum() > 0) {
							confrim = new ConfrimDialog(ChouMoneyActivity.this,
									lotteryResult.getTitle(), "继续抽奖", "下次抽奖",
									lotteryResult.getMsg());
							chanTips.setText(Html
									.fromHtml("<html><head></head><body>您当前还有<font color=red>"
											+ lotteryResult.getChanNum() + "</font>次抽奖机会</body>"));
							chanTips.setVisibility(View.VISIBLE);
						} else {
							confrim = new ConfrimDialog(ChouMoneyActivity.this,
									lotteryResult.getTitle(), null, "下次抽奖",
									lotteryResult.getMsg());
							chanTips.setVisibility(View.GONE);
						}
					}
					// One listener serves every non-5 dialog: the right button always finishes,
					// and the left button depends on isShare.
					confrim.addListener(new ConfrimDialog.ConfrimListener() {

						@Override
						public void onRightListener(View v) {
							confrim.dismiss();
							confrim = null;
							finish();

						}

						@Override
						public void onLeftListener(View v) {
							// Without a win, isShare is false and the left button only closes
							// the dialog.
							if (isShare) {

								// Status 1 opens a share sheet whose title names the prize and
								// whose link carries the user's invite number; other statuses open
								// the user info screen and close this one.
								if (Constants.user.getStatus() == 1) {
									HashMap<String, String> shareMap = new HashMap<String, String>();
									shareMap.put(
											"title",
											"【新狂欢】我抽中"
													+ lotteryResult
															.getContent()
													+ "啦！还有小米手环和电源在等你！");
									shareMap.put(
											"content",
											"来就可抽奖，投保也能抽，百分百中奖！这么好的事，你还不来？       http://www.example/app/lottey.html?code="
													+ Constants.user
															.getInviteNum());
									shareMap.put(
											"link",
											"http://www.example/app/lottey.html?code="
													+ Constants.user
															.getInviteNum());
									shareMap.put("appName", getString(R.string.app_name));
									ShareInvitaWidget.showSheet(
											ChouMoneyActivity.this, shareMap,
											false, "分享给伙伴们");
								} else {
									Intent it = new Intent(
											ChouMoneyActivity.this,
											UserInfoActivity.class);
									startActivity(it);
									finish();
								}
							} else {
								confrim.dismiss();
								confrim = null;
							}
						}
					});
					confrim.show();
				}

			}
		});

	}

	/**
	 * Sends the draw with the user id and lottery id; the reply's getRoter value goes to the
	 * wheel, which later triggers onFinishLottery.
	 */
	private void postLottey() {

		param.put("userId", Constants.user.getUserId());
		param.put("lotteyId", lotteryId);
		postLottery = new QueryPostModel(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				hideLoadin();
				if (listener != null) {
					listener.loadFinish();
				}
				// Stored before setStopRoter so onFinishLottery can read it once the wheel stops.
				lotteryResult = (LotteryResultParam) result;
				claert.setStopRoter(lotteryResult.getRoter());
			}

			@Override
			public void onFail() {
				hideLoadin();
				// On failure the wheel gets true instead of a server value, and both dialog
				// buttons close the activity.
				claert.setStopRoter(true);
				startBtn.setText("抽奖中...");
				startBtn.setEnabled(true);

				confrim = new ConfrimDialog(ChouMoneyActivity.this, "提示", null,
						"确定", "亲，网络不给力也！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						confrim.dismiss();
						confrim = null;
						finish();

					}

					@Override
					public void onLeftListener(View v) {
						confrim.dismiss();
						confrim = null;
						finish();

					}
				});
				confrim.show();
			}
		}, this, Constants.appUrl + "/app/lottey/lottey.do", param, false);
		postLottery.start(new LotteryResultParam());
	}
}
