/*
 * Shows a paged, pull-to-refresh list of products fetched by POST from a settable URL, with tabs
 * that re-sort by sales or price and an optional search header row. Every request is built from
 * the shared param map: offset holds the page index, userId comes from Constants, and sort or
 * filter keys are set by the tabs, the JiSuanDialog or the SearchItem before loadData or
 * onLoadMore sends it. Replies land in onSuccess or onFail; page 0 replaces result and the
 * adapter, later pages append to it, and setBottomLine derives maxPage from the pager so
 * onLoadMore knows when to stop. In fav mode a broadcast receiver, registered while the view is
 * attached, reloads from page 0.
 */
package com.velsafen.xiaobai.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.ProductListAdapters;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.PagerParam;
import com.velsafen.xiaobai.param.SearchListParam;
import com.velsafen.xiaobai.param.SearchParam;
import com.velsafen.xiaobai.param.SearchProductListParam;
import com.velsafen.xiaobai.param.SearchProductParam;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.view.SearchItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FavListWidget extends RelativeLayout implements
		LoadingView.LoadingListener, OnAsynchDataListener, SearchItem.GotoSearchListener,
		JiSuanDialog.JiSuanListener {
	private Context contex;
	private View loadView;
	private LoadingView loadingWidget;
	private TextView titlebg;
	protected View emptyView;
	private TextView searchEmptyTextView;
	/**
	 * Holds the SearchItem built by searchPost; the adapter gets this layout to show as the header
	 * row.
	 */
	LinearLayout searchLinearLayout;
	/**点击菜单切换*/
	private LinearLayout jisuanBtn, priceBtn, popBtn;
	private DropDownListView listView;
	protected LeftTopBarButton returnBtn;
	protected Button rightBtn;
	private ProductListAdapters adapter;
	/**
	 * isLoadMore tells asyncFail which list indicator to finish; isSearch is true only when
	 * param's isHasSon prints as "0", and it is passed to each new adapter.
	 */
	private boolean isLoadMore = false, isSearch = false;
	/**
	 * Request body for every POST and GET; offset carries the page index, not an item count.
	 */
	protected HashMap<String, Object> param = new HashMap<String, Object>();
	/**
	 * Tag of the last tab that reloaded, so a second press on the price tab flips the sort order
	 * instead of resetting it.
	 */
	private int lastIndex = 0;
	protected int currentPage = 0;
	/**
	 * Starts at 1 so onLoadMore treats the list as a single page until setBottomLine reads a
	 * pager.
	 */
	protected int maxPage = 1;
	private List<SearchProductParam> result;
	private QueryPostModel service;
	/**请求相关属性*/
	private String url = Constants.appUrl + "/app/product/searchfavList.do";
	private boolean isFav=false;
	/**
	 * Scratch buffer reused for userId, the isHasSon check and footer text; it is cleared before
	 * each use.
	 */
	private StringBuffer strs=new StringBuffer(20);;
	public FavListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		contex = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.product_list_attr);
		// Index 1 of the styleable array sets fav mode; index 2 supplies an optional title.
		isFav=ta.getBoolean(1, false);
		String titles = ta.getString(2);
		ta.recycle();
		loadView = LayoutInflater.from(context).inflate(
				R.layout.fav_list_widget, null);
		loadingWidget = (LoadingView) loadView.findViewById(R.id.loadcontro);
		loadingWidget.setListener(this);
		titlebg = (TextView) loadView.findViewById(R.id.titV);
		if (!CommonTools.isNullOrBlank(titles)) {
			titlebg.setText(titles);
		}
		emptyView = loadView.findViewById(R.id.empty);
		searchEmptyTextView = (TextView) loadView
				.findViewById(R.id.search_emptyLine);
		searchLinearLayout = new LinearLayout(context);
		jisuanBtn = (LinearLayout) loadView.findViewById(R.id.tv_tabs_jisuan);
		// The tags 0, 1 and 2 are the cases tabClickListener switches on; popBtn starts selected,
		// so sales order is the default tab.
		jisuanBtn.setTag(0);
		jisuanBtn.setOnClickListener(tabClickListener);
		priceBtn = (LinearLayout) loadView.findViewById(R.id.tv_tabs_price);
		priceBtn.setTag(2);
		priceBtn.setOnClickListener(tabClickListener);
		popBtn = (LinearLayout) loadView.findViewById(R.id.tv_tabs_pop);
		popBtn.setSelected(true);
		popBtn.setTag(1);
		popBtn.setOnClickListener(tabClickListener);
		listView = (DropDownListView) loadView.findViewById(R.id.lv_form);
		listView.setDropDownStyle(false);
		listView.setAutoLoadOnBottom(true);
		listView.setOnBottomStyle(true);
		listView.setOnItemClickListener(itemClickListener);
		returnBtn = (LeftTopBarButton) loadView.findViewById(R.id.bar_left_btn);
		rightBtn = (Button) loadView.findViewById(R.id.publicTitleSave);
		addView(loadView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				onRefresh();
			}
		});
		listView.setOnBottomListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		// Fav mode only registers the receiver and shows the empty view; no request is sent here,
		// so data first arrives through a broadcast, onRefush or a caller invoking loadData.
		if(isFav){
			registerBoradcastReceiver();
			emptyView.setVisibility(View.VISIBLE);
			showData();
		}
	}

	/**得到参数*/
	public HashMap<String, Object> getParam() {
		return param;
	}

	/**设置参数*/
	public void setParam(HashMap<String, Object> param) {
		this.param = param;
	}
	/**
	 * Keeps currentPage and the offset sent to the server in step.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		param.put("offset", (currentPage));
	}
	/**标题*/
	private String currentTitleString;
	private String searchTitleString;

	public String getSearchTitleString() {
		return searchTitleString;
	}

	public void setSearchTitleString(String searchTitleString) {
		this.searchTitleString = searchTitleString;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(int id) {
		titlebg.setText(id);
		// Only this overload records currentTitleString; setTitle(String) changes the text alone.
		currentTitleString = contex.getString(id);
	}

	public void setTitle(String title) {
		titlebg.setText(title);
	}

	/**
	 * Created on the constructing thread, so showRunnable runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	/**
	 * In search mode result[0] is the header placeholder, so a size below 2 means no products came
	 * back and the search-empty line is shown.
	 */
	private Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			loadingWidget.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (param.get("search") != null) {
				if (result.size() < 2) {
					searchEmptyTextView.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	/**
	 * Delays the swap from the loading view to the list by 300 ms.
	 */
	public void showData() {
		mHandler.postDelayed(showRunnable, 300);
	}

	public void asyncFail() {
		if (isLoadMore) {
			// the page that failed is asked for again by the next load-more
			currentPage = getPrePage();
			listView.onBottomComplete();
		} else {
			// A failed drop-down refresh still ends with the update label followed by the current
			// month, day and time.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM-dd HH:mm:ss");
			listView.onDropDownComplete(contex.getResources().getString(
					R.string.update_at)
					+ dateFormat.format(new Date()));
		}
	}

	/**切换tab标签监听器*/
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in the constructor picks the action: 0 opens the filter dialog, 1 sorts
			// by sales, 2 sorts by price.
			int type = (Integer) v.getTag();
			switch (type) {
				case 0:
					Integer typeId = (Integer) param.get("typeId");
					// typeId 1 or 3 only shows a toast; for any other value, including none, the
					// dialog edits param and reports back through onJiSuan.
					if (typeId != null && (typeId == 3 || typeId==1)) {
						Toast.makeText(contex, "开发中，敬请期待！",
								Toast.LENGTH_SHORT).show();
					} else {
						JiSuanDialog dialog = new JiSuanDialog(contex);
						dialog.showDialog(0, 150, FavListWidget.this, param);
					}
					break;
				case 1:
					// Removing price first makes sellNum the only sort key sent.
					param.remove("price");
					priceBtn.setSelected(false);
					popBtn.setSelected(true);
					ImageView pp = (ImageView) popBtn
							.findViewById(R.id.iv_tabs_item);
					ImageView pricep = (ImageView) priceBtn
							.findViewById(R.id.iv_tabs_item);
						param.put("sellNum", "desc");
					currentPage = 0;
					lastIndex = type;
					currentPage = 0;
					param.put("offset", (currentPage));
					loadData(false);
					break;
				case 2:
					// Removing sellNum first makes price the only sort key sent.
					param.remove("sellNum");
					popBtn.setSelected(false);
					priceBtn.setSelected(true);
					ImageView popp = (ImageView) popBtn
							.findViewById(R.id.iv_tabs_item);
					ImageView pricepstar = (ImageView) priceBtn
							.findViewById(R.id.iv_tabs_item);
					// Coming from another tab always sends "desc"; repeated presses cycle through
					// the arrow's tag: null gives a down arrow and "asc" with tag 1, and tag 1
					// gives an up arrow and "desc" with tag null. The tag stays on the arrow when
					// the user leaves the tab.
					if (type == lastIndex) {
						if (pricepstar.getTag() == null) {
							pricepstar
									.setImageResource(R.drawable.iv_tab_price_arrow_down);
							pricepstar.setTag(1);
							param.put("price", "asc");
						} else {
							pricepstar
									.setImageResource(R.drawable.iv_tab_price_arrow_up);
							pricepstar.setTag(null);
							param.put("price", "desc");
						}
					} else {
						param.put("price", "desc");
					}
					currentPage = 0;
					lastIndex = type;
					currentPage = 0;
					param.put("offset", (currentPage));
					loadData(false);
					break;
				default:
					break;
			}
		}
	};
	/**item点击事件监听*/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchProductParam itemMap = (SearchProductParam) view.getTag();
			if (itemMap != null) {
				// Items flagged isSearch are the search header placeholder and open nothing.
				if(!itemMap.isSearch){
					// A logged-in user's id is appended so the detail page can tell who is
					// viewing.
					StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/detail.do?isApp=1&productId="+itemMap.getId());
					if(Constants.user!=null){
						reqUrl.append("&userId="+Constants.user.getUserId());
					}
					Intent itent=new Intent(contex, InsuranceWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					itent.putExtra("title", "产品详情");
					itent.putExtra("id", itemMap.getId());
					itent.putExtra("logo", itemMap.getClogo());
					itent.putExtra("ishowRightBtn", true);
					contex.startActivity(itent);
				}
			}
		}

	};
	public void loadData(boolean isCache) {
		// A userId of -1 or lower counts as logged out; in fav mode that shows the empty view and
		// sends no request, while other modes send the request without userId.
		if (Constants.userId > -1) {
			strs.setLength(0);
			strs.append(Constants.userId);
			param.put("userId", strs.toString());
			showLoading();
		} else {
			if (isFav) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}
		}
		strs.setLength(0);
		// A missing isHasSon appends as "null", so isSearch ends up false.
		strs.append(param.get("isHasSon"));
		if (strs.toString().equals("0")) {
			isSearch = true;
		} else {
			isSearch = false;
		}
		LogUtil.Log("product post");
		showLoading();
		// Emptying result on page 0 keeps rows from an earlier query from being combined with the
		// new reply.
		if(currentPage==0&&result!=null){
			result.clear();
		}
		param.put("EnCode", "UTF-8");
		service = new QueryPostModel(this, contex, url, param, false);
		service.setLoadCache(false);
		service.start(new SearchProductListParam());
		
	}

	public void showLoading() {
		emptyView.setVisibility(View.GONE);
		loadingWidget.setVisibility(View.VISIBLE);
		loadingWidget.onLoad(null);
		listView.setVisibility(GONE);
		searchEmptyTextView.setVisibility(View.GONE);
	}

	public void onRefresh() {
		isLoadMore = false;
		currentPage = 0;
		param.put("offset", (currentPage));
		loadData(false);
	}

	public void onLoadMore() {
		isLoadMore = true;
		LogUtil.Log("load more:");
		// Example: maxPage 3 and currentPage 2 means the last page is loaded, so auto-load is
		// switched off until the next onSuccess turns it on again.
		if (currentPage >= maxPage - 1) {
			listView.onBottomComplete();
			listView.setAutoLoadOnBottom(false);
		} else {
			int nextpage = getNextPage();
			LogUtil.Log("offset:" + nextpage);
			param.put("offset", (nextpage));
			// Unlike loadData, a logged-out user is sent to login here, but the request below
			// still goes out.
			if(Constants.userId==-1){
				XiaoBao.login(contex);
			}
			if (Constants.userId > -1) {
				strs.setLength(0);
				strs.append(Constants.userId);
				param.put("userId", strs.toString());
			} 
			strs.setLength(0);
			strs.append(param.get("isHasSon"));
			if (strs.toString().equals("0")) {
				isSearch = true;
			} else {
				isSearch = false;
			}
			param.put("EnCode", "UTF-8");
			service = new QueryPostModel(this, contex, url, param, isFav?false:true);
			service.setLoadCache(false);
			service.start(new SearchProductListParam());
		}
	}

	/**
	 * Advances currentPage and clamps it to the last page index: with maxPage 5, page 2 gives 3
	 * and page 3 gives 4; with maxPage 1 it stays 0.
	 */
	protected int getNextPage() {
		if (maxPage == 1) {
			currentPage = 0;
		} else {
			if (currentPage + 1 >= maxPage - 1) {
				currentPage = maxPage - 1;
			} else {
				currentPage = currentPage + 1;
			}
		}
		return currentPage;
	}

	/**
	 * Returns the page before currentPage, never below 0: page 3 of 5 gives 2, and page 1 or 0
	 * gives 0.
	 */
	protected int getPrePage() {
		if (currentPage > 0 && maxPage > 1) {
			if(currentPage-1>0){
				return currentPage - 1;
			}else{
				return 0;
			}
		} else {
			return 0;
		}
	}

	/** 设置返回按钮监听器 */
	public void setReturnButton(OnClickListener returnClickListener) {
		returnBtn.setOnClickListener(returnClickListener);
		returnBtn.setVisibility(View.VISIBLE);
	}

	/** 右边按钮 */
	public void setRightButton(String name, View.OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
	}

	public void setRightButtonView(final int visible) {
		rightBtn.setVisibility(visible);
	}
	/**注册广播事件*/
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		String action="com.velsafen.xiaobai.fav";
		myIntentFilter.addAction(action);
		// The flag stops a second registration of the same receiver when this is called again.
		if (!receiverRegistered) {
			contex.registerReceiver(mBroadcastReceiver, myIntentFilter);
			receiverRegistered = true;
		}
	}

	private boolean receiverRegistered;
	private boolean receiverPaused;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a receiver that detaching removed is registered again, so a widget outside fav mode
		// never registers one.
		if (receiverPaused) {
			receiverPaused = false;
			registerBoradcastReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach releases the context's hold on the receiver; receiverPaused
		// records that onAttachedToWindow should register it again.
		if (receiverRegistered) {
			contex.unregisterReceiver(mBroadcastReceiver);
			receiverRegistered = false;
			receiverPaused = true;
		}
		super.onDetachedFromWindow();
	}
	/**关注广播事件*/
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velsafen.xiaobai.fav")){
				LogUtil.Log("fav load");
				onRefresh();
			}
		}
	};
	@Override
	public void onRefush(View v) {
		loadingWidget.onLoad(v);
		loadData(false);
	}

	@Override
	public void onFail() {
		XiaoBao.showErrorTipInfo(contex, R.string.un_net);
		asyncFail();
		loadingWidget.onFail(null);
	}

	@Override
	public void onSuccess(Object data) {
		// A null reply only turns auto-load back on; the loading view stays as it was.
		SearchProductListParam params = (SearchProductListParam) data;
		listView.setAutoLoadOnBottom(true);
		if (params != null) {
			LogUtil.Log("success");
			List<SearchProductParam> list = params.getResult();
			if (list != null && list.size() > 0) {
				emptyView.setVisibility(View.GONE);
				listView.setOnBottomStyle(true);
				// Page 0 takes over the reply list and builds a new adapter; with a search key the
				// header row is added first through searchPost.
				if (currentPage == 0) {
					result = list;
					if(param.get("search")!=null){
						searchPost(params);
					}else{
						adapter = new ProductListAdapters(this, result, isSearch,
								searchLinearLayout);
						listView.setAdapter(adapter);
						setBottomLine(params);
						showData();
					}
				} else {
					result.addAll(list);
					adapter.notifyDataSetChanged();
					setBottomLine(params);
					showData();
				}
			}else{
				// An empty first page in search mode still builds the search header, so the user
				// can change the filter; any other empty reply shows the empty view.
				if(currentPage==0&&param.get("search")!=null){
					result = new ArrayList<SearchProductParam>();
					searchPost(params);
					listView.setOnBottomStyle(false);
					listView.onBottomComplete();
				}else{
					listView.onBottomComplete();
					showData();
					if(isFav){
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	private void setBottomLine(SearchProductListParam params) {
		searchEmptyTextView.setVisibility(View.GONE);
		PagerParam page = params.getPager();
		if (page != null) {
			int maxTotal = page.getTotal();// 产品数量
			int maxPageItem = page.getMaxPage();
			// Rounds up to whole pages: a total of 23 with 10 per page gives 23 / 10 + 1 = 3
			// pages.
			if (maxTotal % maxPageItem == 0) {
				maxPage = maxTotal / maxPageItem;
			} else {
				maxPage = maxTotal / maxPageItem + 1;
			}
			int currentsize = result.size();
			// With 20 of 23 loaded the footer reads the remaining count of 3; once nothing remains
			// it shows the total instead. Lists of one row hide the bottom bar.
			if (currentsize > 1) {
				int sxtotal = maxTotal - currentsize;
				if (sxtotal > 0) {
					strs.setLength(0);
					strs.append("剩余").append(sxtotal).append("个产品");
					listView.setFooterDefaultText(strs.toString());
				} else {
					strs.setLength(0);
					strs.append("已加载所有").append(maxTotal).append("个产品");
					listView.setFooterDefaultText(strs.toString());
				}
			} else {
				listView.setOnBottomStyle(false);
			}
		}
		listView.onBottomComplete();
	}
	/**
	 * Built once by the first successful initSearch reply, then reused, so later searches skip
	 * that GET.
	 */
	SearchItem item=null;
	private void searchPost(SearchProductListParam params) {
		if (item!=null) {
			SearchProductParam searchProductParam=new SearchProductParam();
			searchProductParam.isSearch=true;
			// Placeholder row at index 0 whose isSearch flag makes the adapter and click listener
			// treat it as the header.
			result.add(0, searchProductParam);
			adapter = new ProductListAdapters(this, result, isSearch,
					searchLinearLayout);
			listView.setAdapter(adapter);
			// A size above 1 means at least one product besides the header, so the pager footer
			// applies.
			if(result.size()>1){
				setBottomLine(params);
			}else{
				listView.setOnBottomStyle(false);
				listView.onBottomComplete();
			}
			showData();
		} else {
			QueryGetModel serviModel = new QueryGetModel(contex,
					Constants.appUrl + "/app/product/initSearch.do",
					param, true);
			serviModel.addListener(new OnAsynchDataListener() {
				@Override
				public void onSuccess(Object data) {
					SearchListParam listParam = (SearchListParam) data;
					if (listParam != null) {
						List<SearchParam> resultList = listParam
								.getResult();
						if (resultList != null && resultList.size() > 0) {
							SearchParam sParam = resultList
									.get(resultList.size() - 1);
							// Only the last search group is shown, with a multi-select hint added
							// to its name.
							sParam.setName(sParam.getName() + "(可多选:)");
							searchLinearLayout.removeAllViews();
							searchLinearLayout
									.setGravity(Gravity.CENTER);
							searchLinearLayout
									.setOrientation(LinearLayout.VERTICAL);
								// The SearchItem gets this widget's own param map and calls
								// onSearch when the user picks, so choices made in it go out with
								// the next request.
								item = new SearchItem(
										contex,
										resultList.get(resultList.size() - 1),
										param, true, true);
							item.addSearchListener(FavListWidget.this);
							searchLinearLayout
									.addView(
											item,
											new RelativeLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));
							SearchProductParam searchProductParam=new SearchProductParam();
							searchProductParam.isSearch=true;
							result.add(0, searchProductParam);
						}
					}
					// Runs for an empty or failed reply too, so the product list still shows, just
					// without the header row.
					adapter = new ProductListAdapters(FavListWidget.this,
							result, isSearch, searchLinearLayout);
					listView.setAdapter(adapter);
					if(result.size()>1){
						setBottomLine(params);
					}else{
						listView.setOnBottomStyle(false);
						listView.onBottomComplete();
					}
					showData();
				}

				@Override
				public void onFail() {
					// without the search groups the list shows the products alone
					onSuccess(null);
				}
			});
			serviModel.start(new SearchListParam());
		}
	}

	@Override
	public void onSearch(HashMap<String, Object> params) {
		LogUtil.Log("search " + param);
		LogUtil.Log("currentPage:" + currentPage);
		// The params argument is not read; the request uses param, which the SearchItem was given,
		// and restarts from page 0.
		currentPage = 0;
		param.put("offset", (currentPage));
		loadData(false);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onJiSuan(HashMap map) {
		LogUtil.Log("" + param);
		// Like onSearch, the map argument is ignored and the reload sends param from page 0.
		currentPage = 0;
		param.put("offset", (currentPage));
		loadData(false);
	}

}
