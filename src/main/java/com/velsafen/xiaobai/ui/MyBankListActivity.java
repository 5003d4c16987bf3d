/*
 * Shows the signed-in user's bank cards and lets them add or edit one. Each time the screen
 * resumes, and after returning from the add-card screen, goPage sends the userId stored in param
 * to the bank-list endpoint. onSuccess then either fills the list with a MyBankListAdapter or,
 * when no cards come back, shows the add-card panel with a hint. Tapping a card whose status is 1
 * or 2 opens AddBankActivity with an update flag.
 */
package com.velsafen.xiaobai.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.MyBankListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.MyBankItemParam;
import com.velsafen.xiaobai.param.MyBankListParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.DropDownListView;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyBankListActivity extends OldBaseActivity implements OnAsynchDataListener {

	@ViewInject(id = R.id.tixiandatetitle)
	TextView				tixiandatetitle;
	@ViewInject(id = R.id.tixianjinetitle)
	TextView				tixianjinetitle;
	@ViewInject(id = R.id.tixianstatustitle)
	TextView				tixianstatustitle;
	@ViewInject(id = R.id.tiyonglist_addbankinfo)
	RelativeLayout			tiyonglistAddbankinfo;
	@ViewInject(id = R.id.conliaddbankinfo, click = "addBankListener")
	TextView				conliaddbankinfo;
	private QueryGetModel	service;

	/**
	 * Request code passed to startActivityForResult in addBankListener and matched in
	 * onActivityResult to reload the list.
	 */
	private int				appBankresult			= 123212;
	private MyBankItemParam	bankItem;

	private DropDownListView	listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiyong_list_layout);
		setReturnButton();
		setTitle(getString(R.string.my_bank_title));
		// Resizes the header row to the mybank_info dimension run through convertDIP2PX, and hides
		// the three withdrawal column titles that this shared layout also carries.
		LinearLayout ll = (LinearLayout)findViewById(R.id.tiyong_list_firstLayout);
		ViewGroup.LayoutParams lp = ll.getLayoutParams();
		float btn_h = getResources().getDimension(R.dimen.mybank_info);
		lp.height = convertDIP2PX(MyBankListActivity.this, (int)btn_h);
		ll.setVisibility(View.VISIBLE);
		tixiandatetitle.setVisibility(View.GONE);
		tixianjinetitle.setVisibility(View.GONE);
		tixianstatustitle.setVisibility(View.GONE);
		listView = (DropDownListView) findViewById(R.id.lv_form);
		listView.setDropDownStyle(false);
		listView.setOnItemClickListener(choseBankItemListener);
		// The userId is stored here so it is already in param when onResume makes the first
		// request.
		param.put("userId", Constants.userId);
	}
	private AdapterView.OnItemClickListener	choseBankItemListener	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Relies on each row view carrying its MyBankItemParam as its tag. Status 1 sends
			// update=true, status 2 sends update=false, and any other status ignores the tap.
			bankItem = (MyBankItemParam) arg1.getTag();
			if (bankItem.getStatus() == 1 || bankItem.getStatus() == 2) {
				Boolean isUpdate = false;
				Intent intent = new Intent();
				intent.setClass(MyBankListActivity.this, AddBankActivity.class);
				if (bankItem.getStatus() == 1) {
					isUpdate = true;
				}
				intent.putExtra("update", isUpdate);
				startActivity(intent);
			}
		}

	};
	
	/**
	 * Multiplies by screen density and rounds half away from zero: dip 3 at density 1.5 gives 4.5
	 * + 0.5 = 5, and dip -3 gives -4.5 - 0.5 = -5 after the int cast.
	 */
	public static int convertDIP2PX(Context context,int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5F : -0.5F));
	}
	
	@Override
	protected void onResume() {
		// Reloads on every resume, so cards changed in AddBankActivity after an item click, which
		// starts it without a result request, show up on return.
		goPage();
		super.onResume();
	}

	public void addBankListener(View v) {
		Intent intent = new Intent(this, AddBankActivity.class);
		startActivityForResult(intent, appBankresult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == appBankresult) {
			goPage();
		}
	}

	protected void goPage() {
		// Caching is turned off so each call asks the server again. Results come back through this
		// activity's OnAsynchDataListener callbacks.
		service = new QueryGetModel(this, this, Constants.appUrl + "/app/bank/myBankList.do", param, false);
		service.setLoadCache(false);
		service.start(new MyBankListParam());
	}

	public void showData() {
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	public void hideData() {
		findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void asyncFail() {
		// Keeps the footer in its load-more style only when there is more than one page and the
		// current page is not the last. For example, maxPage 3 with currentPage 2 keeps it.
		if (maxPage!=1&&  currentPage !=maxPage) {
			listView.setOnBottomStyle(true);
		} else {
			listView.setOnBottomStyle(false);
		}
	}
	
	@Override
	public void onFail() {
		// Shows the list even on failure and resets the footer so it is not left in a loading
		// state.
		showData();
		listView.onBottomComplete();
		listView.setOnBottomStyle(false);
	}

	@Override
	public void onSuccess(Object arg0) {
		showData();
		MyBankListParam param = (MyBankListParam) arg0;
		if (param != null) {
			MyBankListAdapter adapter = new MyBankListAdapter(this, param.getResult());
			// With zero cards no adapter is set. The add-card panel is shown instead, with an HTML
			// hint rendered through Html.fromHtml.
			if(adapter.getCount()==0){
				tiyonglistAddbankinfo.setVisibility(View.VISIBLE);
				String str = "<html><head></head><body>提示:提现银行卡必须是在<font color=\"#ff6503\">中国大陆开户的银行储蓄卡</font>(信用卡不可以作为提现的银行卡).</body></html>" ;
				((TextView) findViewById(R.id.tiyong_list_addbankfoot)).setText(Html.fromHtml(str));
			}else{
				tiyonglistAddbankinfo.setVisibility(View.GONE);
				listView.setAdapter(adapter);
			}
			
		}
		listView.setOnBottomStyle(false);
	}

}
