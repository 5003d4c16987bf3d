/*
 * Lists the user's lottery chances. init posts the user id to the change endpoint and, on success,
 * makes sure an experience entry with id 4 exists before filling the list. Tapping that entry
 * opens the web experience page, while any other entry opens ChouMoneyActivity with its name and
 * id; both actions close this screen. The title button opens the win history and the start button
 * opens an invite share sheet. A failed load shows the loading view's retry, which reruns init.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.LotteyListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LotteyChangeItem;
import com.velsafen.xiaobai.param.LotteyChangeParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 抽奖机会列表
 *
 */
public class LotteyChangeActivity extends BaseActivity implements LoadingView.LoadingListener{
	@ViewInject(id = R.id.lv_form)
	DropDownListView listView;
	QueryPostModel postModel;
	/**
	 * Remaining draws from the last successful load. It decides whether the added experience entry
	 * shows one draw or none.
	 */
	private int chanceNum ;//剩余抽奖机会
	@ViewInject(id = R.id.publicTitleSave, click="chouList")
	Button chListBtn;
	
	@ViewInject(id = R.id.bottomLine)
	LinearLayout bottomLayout;
	
	@ViewInject(id = R.id.centerLine)
	RelativeLayout centerLine;
	
	@ViewInject(id = R.id.loadcontro)
	LoadingView loadingView;
	
	@ViewInject(id = R.id.bt_start,click = "startClick")
	Button startBtn;
	
	@ViewInject(id = R.id.tip_s)
	TextView tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chane_money_list);
		this.setTitle("抽奖");
		// Rendered through Html.fromHtml, so the tags produce bold text and line breaks instead of
		// appearing literally.
		String tipstr = "<html><head></head><body><strong>想抽奖吗?</strong><br/>1.出单抽奖:单张订单保费超过10元，即可获取一次抽奖机会，100%中奖。<br/>2.邀请抽奖:每成功邀请一个达人伙伴，就可获取一次”邀请抽奖机会“，100%中奖。</body></html>";
		tips.setText(Html.fromHtml(tipstr));
		// The title bar's save button is reused as the win-history link, with its background
		// removed and white text.
		chListBtn.setText("中奖明细");
		chListBtn.setBackgroundDrawable(null);
		chListBtn.setTextColor(getResources().getColor(R.color.white));
		chListBtn.setVisibility(View.VISIBLE);
		this.setReturnButton();
		init();
	}
	
	public void chouList(View v) {
		Intent intent = new Intent(this,myLotteyListActivity.class);
		startActivity(intent);
	}
	
	public void startClick(View v) {
		// Like init, this needs Constants.user to be set.
		String code = Constants.user.getInviteNum();
		HashMap<String, String> shareMap = new HashMap<String, String>();
		shareMap.put("title", "【新狂欢】\"通缉\"保险伙伴，戳就抽小米手环，电源，话费，100%中");
		shareMap.put("content", "安心宝吸客神器，高额奖励，即时到帐，一般人我不告诉他                                   http://www.example/app/lottey.html?code="+code);
		shareMap.put("link", "http://www.example/app/lottey.html?code="+code);
		shareMap.put("appName", getString(R.string.app_name));
		ShareInvitaWidget.showSheet(LotteyChangeActivity.this, shareMap,false, "邀请方式");
	}
	
	public void init() {
		// Each call re-registers this activity as the retry listener and builds a new request,
		// which lets onRefush simply rerun init.
		loadingView.setListener(this);
		loadingView.onLoad(null);
		param.put("userId", Constants.user.getUserId());
		postModel = new QueryPostModel(new OnAsynchDataListener() {
			
			@Override
			public void onSuccess(Object result) {
				loadingView.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				LotteyChangeParam parm = (LotteyChangeParam) result;
				chanceNum = parm.getLotteyNum();
				boolean isAddTiYan = false;
				//判断是否已经包含了体验抽奖机会
				if (parm.getChangeList() != null && parm.getChangeList().size() > 0) {
					for(LotteyChangeItem item : parm.getChangeList()){
						if(item.getId() == 4){
							isAddTiYan = true;
						}
					}
				}
				if (!isAddTiYan) {//添加体验抽奖机会
					LotteyChangeItem item = new LotteyChangeItem();
					item.setId(4);
				    item.setName("体验开单抽奖");
				    // Example: with 2 draws left the added entry shows 0, and with 0 draws left it
				    // shows 1.
				    if (chanceNum > 0) {
				    	item.setNum(0);
				    }else {
				    	item.setNum(1);
				    }
					item.setPic("lottey");
					// A null list is replaced so the entry can be added. After this step the list
					// always holds at least one item, so the check below always passes on success.
					if (parm.getChangeList() == null) {
						parm.setChangeList(new ArrayList<LotteyChangeItem>());
					}
					parm.getChangeList().add(item);
				}
				if (parm.getChangeList() != null && parm.getChangeList().size() > 0) {
					listView.setVisibility(View.VISIBLE);
					listView.setOnItemClickListener(itemClickListener);

					LotteyListAdapter adapter = new LotteyListAdapter(LotteyChangeActivity.this, parm.getChangeList());
					listView.setAdapter(adapter);
				}
			}
			
			@Override
			public void onFail() {
				// Failure leaves the loading view in its failed state, and its refresh then calls
				// onRefush.
				loadingView.onFail(null);
			}
		}, LotteyChangeActivity.this, Constants.appUrl + "/app/lottey/change.do", param, false);
		postModel.start(new LotteyChangeParam());
	}
	
	@Override
	public void onRefush(View v) {
		// init also calls onLoad, so on retry the loading state is set twice.
		loadingView.onLoad(null);
		init();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each row's tag must hold its LotteyChangeItem, because the item is read from the
			// view and not from the position.
			LotteyChangeItem lotey = (LotteyChangeItem) view.getTag();
			// Only an id-4 entry with pic "lottey", as built above, opens the web experience page.
			// An id-4 entry from the server with another pic goes to ChouMoneyActivity.
			if (lotey.getId() == 4 && !CommonTools.isNullOrBlank(lotey.getPic()) && lotey.getPic().equals("lottey")) {//通过wap界面测试抽奖
				Intent intent = new Intent(LotteyChangeActivity.this, LotteryIntroductoryPageWapActivity.class);
				// The URL uses Constants.userId, a separate field from the Constants.user used for
				// the request.
				intent.putExtra("url", Constants.appUrl+"/app/lottey/returnExperiencePage.do?userId="+Constants.userId);
				startActivity(intent);
				finish();
				return;
			} 
			Intent intent = new Intent(LotteyChangeActivity.this, ChouMoneyActivity.class);
			intent.putExtra("name", lotey.getName());
			intent.putExtra("id", lotey.getId());
			startActivity(intent);
			finish();
			
		}
	};
}
