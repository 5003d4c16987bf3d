package com.velsafen.xiaobai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.LotteyLogListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.LotteyLogParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;

import java.util.List;

/**
 * 我的抽奖记录（lottey/lotteyLog.do）
 */
public class myLotteyListActivity extends BaseActivity {

	/** 抽奖记录列表 */
	public static class LotteyLogListParam {
		private List<LotteyLogParam.LotteyLogItem> result;

		public List<LotteyLogParam.LotteyLogItem> getResult() {
			return result;
		}

		public void setResult(List<LotteyLogParam.LotteyLogItem> result) {
			this.result = result;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_subsidiary);
		setTitle("我的抽奖记录");
		setReturnButton();
		param.put("userId", Constants.userId);
		startHttp(new LotteyLogListParam(), Constants.appUrl + Constants.postLotterList);
	}

	@Override
	public void onSuccess(Object result) {
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		LotteyLogListParam list = (LotteyLogListParam) result;
		if (list != null && list.getResult() != null && list.getResult().size() > 0) {
			((ListView) findViewById(R.id.invite_rewardSubsidiary_listview))
					.setAdapter(new LotteyLogListAdapter(this, list.getResult()));
		} else {
			findViewById(R.id.mytiyonglist_empty).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFail() {
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		errorTip();
	}
}
