/*
 * Lists the user's withdrawal records page by page. onCreate sets offset 0 and userId in the
 * inherited param map and loads the first page. Reaching the bottom of the list calls onLoadMore,
 * which puts getNextPage() into offset and posts again. asyncDatarefushUI appends each page into
 * resultList, works out maxPage from the server total once, and sets the footer. Tapping a row
 * opens a dialog with its tax, poundage and amount actually paid out.
 */
package com.velsafen.xiaobai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.android.framework.util.WMap;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.MyTYListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyTiYongListActivity extends OldBaseActivity implements DropDownListView.OnDropDownListener {

	@ViewInject(id = R.id.loadcontro)
	LoadingView				loadingView;
	@ViewInject(id = R.id.tiyong_list_empty)
	RelativeLayout			empty;

	private MyTYListAdapter	adapter;
	private POSTModelService	service;
	/**
	 * Accumulates rows from every page loaded. The adapter is built on this list and refreshed
	 * with it.
	 */
	private WArrayList		resultList;
	ConfrimDialog confrimDialog ;
	private WMap item;

	private DropDownListView	listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiyong_list_layout);
		setTitle(getString(R.string.my_ty_titale));
		setReturnButton();
		findViewById(R.id.bankinfotitle).setVisibility(View.GONE);
		listView = (DropDownListView) findViewById(R.id.lv_form);
		listView.setDropDownStyle(false);
		// Auto-load at the bottom and the bottom listener both lead to onLoadMore.
		listView.setAutoLoadOnBottom(true);
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row views carry their record map as tag. Its tax, poundage and money values fill
				// the dialog text.
				item = (WMap) arg1.getTag();
				StringBuffer sbuff = new StringBuffer();
				sbuff.append("代扣税:"+"\t\t"+item.get("tax")+"元");
				sbuff.append("\n");
				sbuff.append("\n");
				sbuff.append("手续费:"+"\t\t"+item.get("poundage")+"元");
				sbuff.append("\n");
				sbuff.append("\n");
				sbuff.append("实际提取:"+"\t\t"+item.get("money")+"元");
				 confrimDialog = new ConfrimDialog(MyTiYongListActivity.this,"金额明细","关闭",null,sbuff.toString());
				confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
					
					@Override
					public void onRightListener(View v) {
						// The right button closes both the dialog and this screen. The left one
						// only closes the dialog.
						confrimDialog.dismiss();
						confrimDialog = null;
						finish();
					}
					
					@Override
					public void onLeftListener(View v) {
						confrimDialog.dismiss();
						confrimDialog = null;
						
					}
				});
				confrimDialog.show();
			}
		});

		param.put("offset", 0);
		param.put("userId", Constants.userId);
		resultList = new WArrayList();
		goPage();
	}

	private void onLoadMore() {
		int next = getNextPage();
		LogUtil.Log("page:" + next + "  " + maxPage);
		// offset takes whatever getNextPage returns, while userId stays as set in onCreate.
		param.put("offset", next);
		goPage();
	}

	protected void goPage() {
		service = new POSTModelService(this, this, Constants.appUrl + "/app/cash/myTiyongList.do", param);
		service.setLoadCache(false);
		service.start();
	}

	public void showData() {
		loadingView.onLoad(null);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	public void hideData() {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onDropDown() {
	}

	@Override
	protected void asyncDatarefushUI(boolean flag, WArrayList array) {
		showData();
		if (flag) {
			// maxTotal is only computed while it is still 0, so later pages reuse the totals from
			// the first response that carried them.
			if (service.outParamMap != null && maxTotal == 0) {
				String total = "" + service.outParamMap.get("total");
				if (CommonTools.isInteger(total)) {
					maxTotal = Integer.valueOf("" + service.outParamMap.get("total"));
					// The value under maxPage acts as a page size here, and maxPage becomes the
					// rounded-up quotient. Total 25 with p 10 gives 2 + 1 = 3, while total 20
					// gives exactly 2.
					int p = (Integer) service.outParamMap.get("maxPage");
					if (maxTotal % p == 0) {
						maxPage = maxTotal / p;
					} else {
						maxPage = maxTotal / p + 1;
					}
				}
			}
			if (array != null && array.size() > 0) {
				findViewById(R.id.tiyong_list_firstLayout).setVisibility(View.VISIBLE);
				resultList.addAll(array);

			} else {
				// An empty page shows the empty placeholder and turns off the footer.
				empty.setVisibility(View.VISIBLE);
				listView.setOnBottomStyle(false);
			}
			// The adapter is created once. Later pages pass the grown list to refushList instead.
			if (adapter == null) {
				// 设置listview的适配器
				adapter = new MyTYListAdapter(MyTiYongListActivity.this, resultList);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.refushList(resultList);
			}

		}
		listView.onBottomComplete();// 重置footer
		// More pages remain only when maxPage is not 0 or 1 and the last page has not been reached.
		// Otherwise the footer shows the no-more-records text.
		if (maxPage != 0 && maxPage != 1 && currentPage != maxPage - 1) {
			listView.setOnBottomStyle(true);

		} else {
			listView.setFooterNoMoreText("没有更多记录了");
			listView.setOnBottomStyle(false);
		}
	}

	@Override
	protected void asyncFail() {
		listView.onBottomComplete();// 重置footer
		// On failure the footer stays in load-more style unless there is only one page or
		// currentPage equals maxPage.
		if (maxPage != 1 && currentPage != maxPage) {
			listView.setOnBottomStyle(true);
		} else {
			listView.setOnBottomStyle(false);
		}
	}

}
