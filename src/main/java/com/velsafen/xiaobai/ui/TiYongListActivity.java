/*
 * Shows a paged list of TiYongItem records for the current user, fetched from
 * /app/cash/tiyongList.do. onCreate seeds the inherited param map with offset 0 and
 * Constants.userId and calls goPage. The reply comes back through onSuccess, which either builds a
 * new adapter for the first page or appends later pages. Reaching the list bottom calls
 * onLoadMore, which asks for the next offset until maxPage is reached. Tapping a row looks up its
 * product by the row's id and opens the product detail page in InsuranceWapActivity. currentPage,
 * maxPage and param are inherited state shared by all of these steps.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.TYListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.PagerParam;
import com.velsafen.xiaobai.param.SellInsurProductInfo;
import com.velsafen.xiaobai.param.TiYongItem;
import com.velsafen.xiaobai.param.TiYongListParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.LeftTopBarButton;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class TiYongListActivity extends OldBaseActivity implements
		DropDownListView.OnDropDownListener, OnAsynchDataListener {
    protected static final String tag = null;

	@ViewInject(id = R.id.tiyong_list_empty)
	RelativeLayout empty;

	private DropDownListView listView;
	private List<TiYongItem> result;
	private TYListAdapter adapter;

	private QueryGetModel service;
	private QueryPostModel service1;
	private StringBuffer strs = new StringBuffer(20);
	private WArrayList rs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiyong_list_layout);
		getIntent().getStringExtra("returnUserInfo");
		this.setReturnButton();
		setTitle(getString(R.string.yongjin_title));
		listView = (DropDownListView) this.findViewById(R.id.lv_form);
		listView.setDropDownStyle(false);
		listView.setAutoLoadOnBottom(true);
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		listView.setOnItemClickListener(itemClick);
		param.put("offset", 0);
		param.put("userId", Constants.userId);
		goPage();

	}

	/**
	 * Wires the top-left button to open UserInfoActivity instead of the default return behaviour
	 * set by setReturnButton.
	 */
	protected void setReturnButton1() {
		returnBtn = (LeftTopBarButton) this.findViewById(R.id.bar_left_btn);
		returnBtn.setOnClickListener(returnClickListener1);
		returnBtn.setVisibility(View.VISIBLE);
	}
	


	protected View.OnClickListener returnClickListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				startActivity(new Intent(TiYongListActivity.this,
						UserInfoActivity.class));
		}
	};

	/**
	 * Stops paging once currentPage reaches maxPage - 1; for example, with maxPage 3 a currentPage
	 * of 2 ends loading and turns off auto-load. Otherwise the value from getNextPage is sent as
	 * the new offset.
	 */
	private void onLoadMore() {
		if (currentPage >= maxPage - 1) {
			this.listView.onBottomComplete();
			// With only the first page loaded there is nothing more to fetch, so the bottom "load
			// more" footer is hidden entirely.
			if (currentPage == 0) {
				this.listView.setOnBottomStyle(false);
			}
			this.listView.setAutoLoadOnBottom(false);
			LogUtil.Log("un refush");
		} else {
			int nextpage = getNextPage();
			LogUtil.Log("page:" + nextpage + "  " + maxPage);
			param.put("offset", nextpage);
			goPage();
		}
	}

	/**
	 * A fresh QueryGetModel is built on each call so that it sends the current offset; caching is
	 * off so every page comes from the server.
	 */
	protected void goPage() {
		service = new QueryGetModel(this, this,
				Constants.appUrl + "/app/cash/tiyongList.do", param, false);
		service.setLoadCache(false);
		service.start(new TiYongListParam());
	}
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The item is read from the row view's tag, not looked up by position; rows with no
			// tag or no id do nothing.
			TiYongItem item = (TiYongItem) view.getTag();
			if (item != null && item.getId() != null) {
				HashMap<String, Object> param = new HashMap<>();
				param.put("cbId", item.getId());
				service1 = new QueryPostModel(TiYongListActivity.this,
						Constants.appUrl + "/app/cash/querySellProByCbId.do", param,
						false);
				service1.start(new SellInsurProductInfo());
				service1.addListener(new OnAsynchDataListener() {
					@Override
					public void onSuccess(Object data) {
						SellInsurProductInfo p = (SellInsurProductInfo) data;
						if(p!=null&&p.getId()!=null){
							// Builds webLink + "/proinfo/detail.do?isApp=1&productId=<id>", adding
							// "&userId=..." only when a user is logged in.
							StringBuffer reqUrl = new StringBuffer(String.valueOf(Constants.webLink)).append("/proinfo/detail.do?isApp=1&productId=").append(
									p.getId());
							if(Constants.user!=null){
								reqUrl.append("&userId="+Constants.user.getUserId());
							}
							Intent itent = new Intent(TiYongListActivity.this, InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							itent.putExtra("id", p.getId());
							TiYongListActivity.this.startActivity(itent);
						}
					}
					@Override
					public void onFail() {
						
					}
				});
			}
		}
	};

	public void showData() {
		this.findViewById(R.id.loadcontro).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	public void hideData() {
		this.findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Keeps the load-more footer when more pages may remain, so the user can retry. It is hidden
	 * when there is a single page or when currentPage equals maxPage.
	 */
	@Override
	protected void asyncFail() {
		if (maxPage == 1 || currentPage == maxPage) {
			this.listView.setOnBottomStyle(false);
		} else {
			this.listView.setOnBottomStyle(true);
		}
	}

	@Override
	public void onDropDown() {
	}

	@Override
	public void onFail() {
		this.listView.onBottomComplete();
		asyncFail();
	}

	@Override
	public void onSuccess(Object data) {
		this.showData();
		this.listView.onBottomComplete();
		TiYongListParam params = (TiYongListParam) data;
		if (params != null ) {
			LogUtil.Log("success");
			List<TiYongItem> items = params.getResult();
			// An empty or missing item list shows the empty view and hides the list. This applies
			// to any page that returns no items, not only the first one.
			if(items!=null && items.size()>0){
				empty.setVisibility(View.GONE);
				this.listView.setVisibility(View.VISIBLE);
				this.listView.setOnBottomStyle(true);
				// Page 0 replaces result and creates the adapter. Later pages append into that
				// same list object the adapter holds, then notify it.
				if (currentPage == 0) {
					result = items;
					adapter = new TYListAdapter(this, this.result);
					this.listView.setAdapter(adapter);
				} else {
					result.addAll(items);
					adapter.notifyDataSetChanged();
				}

				PagerParam page = params.getPager();
				if (page != null) {
					int maxTotal = page.getTotal();
					int maxPageItem = page.getMaxPage();
					// getMaxPage is used as the page size. For example, total 23 with size 10
					// gives 23 % 10 = 3, so maxPage = 2 + 1 = 3.
					if (maxTotal % maxPageItem == 0) {
						this.maxPage = maxTotal / maxPageItem;
					} else {
						this.maxPage = maxTotal / maxPageItem + 1;
					}

					int currentsize = result.size();
					// With only one loaded row the footer is hidden; otherwise it shows either the
					// remaining count or that everything has loaded.
					if (currentsize > 1) {
						int sxtotal = maxTotal - currentsize;
						if (sxtotal > 0) {
							// strs is reused across replies, so it is cleared first. For example,
							// total 23 with 10 loaded shows 剩余13条记录 (13 remaining).
							strs.setLength(0);
							strs.append("剩余").append(sxtotal).append("条记录");
							this.listView.setFooterDefaultText(strs
									.toString());
						}else{
							strs.setLength(0);
							strs.append("已加载所有").append(maxTotal).append("条记录");
							this.listView.setFooterDefaultText(strs
									.toString());
						}

						LogUtil.Log("haisy:" + sxtotal);
					} else {
						this.listView.setOnBottomStyle(false);
					}
				}
			}else{
				empty.setVisibility(View.VISIBLE);
				this.listView.setVisibility(View.GONE);
			}
			
		} 
	}

}
