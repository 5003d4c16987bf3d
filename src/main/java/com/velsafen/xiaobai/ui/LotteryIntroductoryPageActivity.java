/*
 * Shows the lottery introduction screen. On create it asks the server for a picture path, and
 * loadImages shows that picture from the soft-reference memory cache, from a local file or from
 * the network, fading in both the picture and the overlay view. The pay button runs goPay, which
 * posts the shared param map, with the lottery id and the user id, to read the remaining draw
 * count. A count of zero opens the product detail web page. Any other count shows a dialog that
 * offers an invite share or closes the screen.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LotteyTypeParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.TipHelper;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 抽奖介绍页面
 *
 */
public class LotteryIntroductoryPageActivity extends BaseActivity {
	
	/**
	 * Overlay image that is made visible and faded in only once the main picture has a drawable.
	 */
	@ViewInject(id = R.id.zz_img)
	ImageView zzView;
	
	@ViewInject(id = R.id.lottery_main_imgview)
	ImageView mainView;
	
	/**
	 * The click is bound by method name, so renaming goPay breaks the button without a compile
	 * error.
	 */
	@ViewInject(id = R.id.btnPay, click = "goPay")
	Button payButton;
	
	/**
	 * Holds whichever dialog was built last. The dialog listeners call dismiss through this field,
	 * so they always act on the current dialog.
	 */
	private ConfrimDialog confrim;
	
	private HomeSyncImageLoader imageLoader;
	
	
	private QueryGetModel getModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_introductory_page);
		setTitle(getString(R.string.app_name));
		setReturnButton();
		imageLoader = new HomeSyncImageLoader(this, true);
		
		// Uses the inherited param map. goPay later adds lotteyId and userId to this same map.
		getModel = new QueryGetModel(this, Constants.appUrl + "/app/lottey/returnKDLotterPicPath.do", param, false);
		
		getModel.addListener(new OnAsynchDataListener() {
			
			@Override
			public void onSuccess(Object result) {
				Map<String, Object> map = (Map<String, Object>) result;
				String path = map.get("pic").toString();
				// Casting the millisecond time to int keeps only its low 32 bits, so the key can
				// be negative. The value serves both as the load key and as part of the view tag.
				int times = (int) new Date().getTime();
				mainView.setTag(times+"mylotteryImg");
				loadImages(times, path);
			}
			
			@Override
			public void onFail() {
				LogUtil.Log("call error ");
			}
		});
		
		getModel.start(new HashMap<String, Object>());
	}
	
	/**
	 * 加载图片
	 * @param key
	 * @param qrpath
	 */
	public void loadImages(int key, String qrpath) {
		// The path from the server is prefixed with the static host. The resulting URL keys both
		// the memory cache and the local file lookup.
		String url = Constants.staticUrl+qrpath;
		boolean isExit = HomeSyncImageLoader.isExitImageFile(url, this, Constants.wxbPicFile, true);
		// Local path: the soft-reference cache is tried first, because its drawable may already
		// have been collected, then the file is decoded and the result is cached.
		if (isExit) {
			Drawable drawable = null;
			if(HomeSyncImageLoader.imageCache.containsKey(url)){
				SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache.get(url);  
                drawable =softReference.get();
			}
			if (null == drawable) {
				drawable = HomeSyncImageLoader.getLocalImage(url, this, Constants.wxbPicFile, true);
				HomeSyncImageLoader.imageCache.put(url, new SoftReference<Drawable>(drawable));
            }
			// Returning here skips the network load when the local copy worked. Otherwise the
			// placeholder is shown and the code falls through to the network load.
			if (null != drawable) {
				mainView.setImageDrawable(drawable);
				TipHelper.alphaAnimation(mainView);
				zzView.setVisibility(View.VISIBLE);
				TipHelper.alphaAnimation(zzView);
				return;
			}else{
				mainView.setImageResource(R.drawable.load_cj);
			}
		}
		// Reached when there is no local file or it gave no drawable. The callback shows the
		// picture with the same fade-ins as the local path.
		imageLoader.loadImage(key, url, key + "", new HomeSyncImageLoader.OnImageLoadListener() {
			
			@Override
			public void onImageLoad(Integer t, Drawable drawable) {
				if (drawable != null) {
					mainView.setImageDrawable(drawable);
					TipHelper.alphaAnimation(mainView);
					zzView.setVisibility(View.VISIBLE);
					TipHelper.alphaAnimation(zzView);
				}
			}
			
			@Override
			public void onError(Integer t) {
				LogUtil.Log("error "+t);
			}
		}, true);
		HomeSyncImageLoader.downloadImage(url, Constants.wxbPicFile, null,this, true);
	}
	
	/**
	 * 查询抽奖次数，无次数时进入产品详情页，否则提示邀请伙伴
	 */
	public void goPay(View v) {
		// Both callbacks call hideLoadin to close this loading indicator.
		showLoading("数据加载中...");
		// Lottery id 4 is always requested here. userId is added only when a user is logged in.
		param.put("lotteyId", 4);
		if (Constants.user != null) {
			param.put("userId", Constants.user.getUserId());
		}
		QueryPostModel model = new QueryPostModel(new OnAsynchDataListener() {
			
			@Override
			public void onSuccess(Object result) {
				hideLoadin();
				LotteyTypeParam par = (LotteyTypeParam) result;
				int luckNm = par.getLotteyNum();
				// Example: a count of 0 opens the insurance detail page for product 1001903, with
				// the user id appended when logged in. A count of 3 shows the invite dialog
				// instead.
				if (luckNm == 0) {
					StringBuffer reqUrl = new StringBuffer(Constants.webLink+"/proinfo/detail.do?isApp=1&productId=1001903");
					if (Constants.user!=null) {
						reqUrl.append("&userId="+Constants.user.getUserId());
					}
					Intent itent = new Intent(LotteryIntroductoryPageActivity.this, InsuranceWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					itent.putExtra("id", 1001903);
					startActivity(itent);
				}else {
					confrim = new ConfrimDialog(LotteryIntroductoryPageActivity.this, "提示", null, "分享给伙伴们", "您明明都体验过了，别太贪心哦.\n\n还想抽奖吗?马上邀请伙伴来参加，齐抽奖，得增员，好处你懂的！");
					confrim.addListener(new ConfrimDialog.ConfrimListener() {
						
						@Override
						public void onRightListener(View v) {
							confrim.dismiss();
							HashMap<String, String> shareMap = new HashMap<String, String>();
							// Both the share text and the link carry this user's invite code as
							// the code parameter.
							String code = Constants.user.getInviteNum();
							shareMap.put("title", "【新狂欢】\"通缉\"保险伙伴，戳就抽小米手环，电源，话费，100%中");
							shareMap.put("content", "来就可抽奖，投保也能抽，百分百中奖！这么好的事，你还不来？                                  http://www.example/app/lottey.html?code="+code);
							shareMap.put("link", "http://www.example/app/lottey.html?code="+code);
							shareMap.put("appName", getString(R.string.app_name));
							ShareInvitaWidget.showSheet(LotteryIntroductoryPageActivity.this, shareMap,false, "邀请方式");
						}
						
						@Override
						public void onLeftListener(View v) {
							// The left button closes the dialog and the whole screen.
							confrim.dismiss();
							finish();
						}
					});
					confrim.show();
				}
				
			}
			
			@Override
			public void onFail() {
				hideLoadin();
				// On failure both buttons close the dialog and leave the screen, so this screen
				// offers no retry.
				confrim = new ConfrimDialog(LotteryIntroductoryPageActivity.this, "提示", null, "我知道了", "网络不给力也！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {
					
					@Override
					public void onRightListener(View v) {
						confrim.dismiss();
						finish();
					}
					
					@Override
					public void onLeftListener(View v) {
						confrim.dismiss();
						finish();
					}
				});
				confrim.show();
			}
		}, this, Constants.appUrl + "/app/lottey/initLotteyType.do", param, false);
		model.setLoadCache(false);
		model.start(new LotteyTypeParam());
	}
}
