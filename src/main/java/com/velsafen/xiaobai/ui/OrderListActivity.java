/*
 * Shows the user's orders in three status tabs, loading them page by page from the order list
 * endpoint, and lets a row be opened or cancelled. onCreate starts a CommonServer call. When it
 * succeeds, checking the in-progress tab fires checkChanagerListener, which resets the inherited
 * page counter and calls loadData. loadData puts userId, status and tag into the inherited param
 * map and starts a QueryListModel with this activity as the listener. onSuccess replaces the list
 * on page 0 or appends to it on later pages, then recomputes maxPage so onLoadMore knows when to
 * stop. Broadcasts, the car/ordinary toggle and refresh all go back through the same param map and
 * list request.
 */
package com.velsafen.xiaobai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.OrderListAdapter;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.CommonServer;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryListModel;
import com.velsafen.xiaobai.param.OrderInfoParam;
import com.velsafen.xiaobai.param.OrderListParam;
import com.velsafen.xiaobai.param.PagerParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity implements LoadingView.LoadingListener,OnAsynchDataListener{
	/**
	 * Reports the result of the CommonServer call started in onCreate. Checking rb_ing only fires
	 * the tab listener when it was not already checked, so if it was already checked nothing loads
	 * here.
	 */
	private OnAsynchUpdateListener loadCommonListener=new OnAsynchUpdateListener() {
		
		@Override
		public void onProgressUpdate(boolean noError, WArrayList resultList) {
			if(noError){
				rb_ing.setChecked(true);
			}else{
				OrderListActivity.this.onFail();
			}
		}
	};
	private OrderListAdapter adaper;
	/**
	 * Static, so it is shared by every instance of this activity. It holds the status code of the
	 * last loadData call: 0, 4 or 2 for the three tabs.
	 */
	public static int currentStatus=0;
	@ViewInject(click = "autoInfo", id = R.id.auto_info)
	private Button autoInfoBtn;
	private RadioGroup radioGroup;
	private RadioButton rb_ing;
	private RadioButton rb_cancel;
	private RadioButton rb_over;
	private ConfrimDialog confirmDialog;
	//列表对象
	private DropDownListView listView;
	private QueryListModel serviceImpl;
	//页面数据源
	private List<OrderInfoParam> kbArrayList;
	private HashMap<String, String> orderExtentInfoMap;
	private DBHelperUtil db;
	/**
	 * Filled lazily by initIdType from the credentialsType table and left null if that table has
	 * no rows.
	 */
	private int[] idTypeArray;
	/**
	 * Reused for the footer text and cleared with setLength(0) before each build.
	 */
	private StringBuffer strs=new StringBuffer();
	private LoadingView loadingWidget;
	/**
	 * RadioButton监听事件
	 */
	private RadioGroup.OnCheckedChangeListener checkChanagerListener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab resets the offset to 0 and then loads its status code: 0 for in progress, 4
			// for cancelled, 2 for finished. These are the same codes stored as tags in onCreate.
			if(checkedId == R.id.rb_ing){
				currentPage = 0;
				param.put("offset", currentPage);
				loadData(0);
			} else if (checkedId == R.id.rb_cancel) {
				currentPage = 0;
				param.put("offset", currentPage);
				loadData(4);
			} else if (checkedId == R.id.rb_over) {
				currentPage = 0;
				param.put("offset", currentPage);
				loadData(2);
			}
		}
	};
	
	
	/**
	 * 列表点击监听事件
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's tag is cast to OrderInfoParam. A detail request is sent for its oid, and
			// the page opens only if the result is not null; loading is hidden in both cases.
			OrderInfoParam itemMap =(OrderInfoParam) view.getTag();
			//选择制定的项目
			showLoading("正在加载订单信息...");
			HashMap<String, Object> param=new HashMap<String, Object>();
			param.put("orderId",itemMap.getOid());
			QueryGetModel orderListModel=new QueryGetModel(OrderListActivity.this, Constants.appUrl + "/app/order/detail.do",param,false);
			orderListModel.addListener(new OnAsynchDataListener() {
				@Override
				public void onSuccess(Object result) {
					OrderInfoParam p=(OrderInfoParam) result;
					if(p!=null){
						setItemClick(p);
					}
					hideLoadin();
				}
				@Override
				public void onFail() {
					hideLoadin();
					XiaoBao.showErrorTipInfo(OrderListActivity.this, R.string.un_net);
				}
			});
			OrderInfoParam p1=new OrderInfoParam();
			orderListModel.start(p1);
		}
	};
	/**
	 * 列表长按监听事件
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener =new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int index, long id) {
			OrderInfoParam itemMap =(OrderInfoParam) view.getTag();
			// Subtracts the header rows so the value indexes kbArrayList. For example, one header
			// and a pressed index of 3 give 2.
			final int  postion=index-listView.getHeaderViewsCount();
			final int orderId=itemMap.getOid();
			final int status=itemMap.getOrderStatus();
			//进入未支付和带完成 的长按 事件
			if(status==0 || status==1){
				confirmDialog=new ConfrimDialog(OrderListActivity.this, getString(R.string.app_name), "取消", "确定", "是否确认取消该订单？");
				confirmDialog.addListener(new ConfrimDialog.ConfrimListener() {
					@Override
					public void onRightListener(View v) {
						confirmDialog.dismiss();
						confirmDialog=null;
						cancelItem(postion,orderId);
					}
					
					@Override
					public void onLeftListener(View v) {
						confirmDialog.dismiss();
						confirmDialog=null;
					}
				});
				confirmDialog.show();
			}
			// A long press that shows the cancel dialog consumes the press, so the row click does not
			// open the order as well.
			return status==0 || status==1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 窗体内布局
		 */
		setContentView(R.layout.order_list_layout);
		// autoInfoBtn is not looked up here. Its annotation names R.id.auto_info and binds its
		// click to autoInfo.
		autoInfoBtn.setVisibility(View.VISIBLE);
		loadingWidget= (LoadingView) findViewById(R.id.loadcontro);
		loadingWidget.setListener(this);
		db=new DBHelperUtil(this);
		//获取切换按钮
		rb_ing=(RadioButton) findViewById(R.id.rb_ing);
		// The tags repeat the status codes used by checkChanagerListener for each tab.
		rb_ing.setTag(0);
		rb_cancel = (RadioButton)findViewById(R.id.rb_cancel);
		rb_cancel.setTag(4);
		rb_over=(RadioButton) findViewById(R.id.rb_over);
		rb_over.setTag(2);
		//初始化listview
		listView=(DropDownListView)findViewById(R.id.lv_form);
		listView.setDropDownStyle(false);
		// onLoadMore turns auto-loading off on the last page, and loadData turns it back on for
		// every new load.
		listView.setAutoLoadOnBottom(true);
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setOnItemLongClickListener(itemLongClickListener);
		//注册广播
		registerBoradcastReceiver();
		//初始化RadioGroup
		radioGroup=(RadioGroup) findViewById(R.id.rg_detail);
		radioGroup.setOnCheckedChangeListener(checkChanagerListener);
		// The first list load is not started here; it runs from loadCommonListener once this call
		// succeeds.
		new CommonServer(this, loadCommonListener);
	} 
	
	/**
	 * 重写 OnResume()方法，并调用父类方法
	 */
	@Override
	protected void onResume() {
		setTop();
		super.onResume();
	}

	/**
	 * Toggled between 0 and 1 by autoInfo and sent as "tag" with every list request.
	 */
	int tag = 0;

	/**
	 * 车险和普通保险切换
	 * 
	 * @param v
	 */
	public void autoInfo(View v) {
			if (tag == 0) {
				tag = 1;
				autoInfoBtn
						.setText("查看普通订单");
			} else if (tag == 1) {
				tag = 0;
				autoInfoBtn.setText("查看车险订单");
			}
			// Reloads whichever tab is checked, from offset 0. If no tab is checked, nothing
			// loads.
			int checkedId = radioGroup.getCheckedRadioButtonId();
			if (checkedId == R.id.rb_ing) {
				currentPage = 0;
				param.put("offset", currentPage);
				loadData(0);
			} else if (checkedId == R.id.rb_cancel) {
				currentPage = 0;
				param.put("offset", currentPage);
				loadData(4);
			} else if (checkedId == R.id.rb_over) {
				currentPage = 0;
				param.put("offset", currentPage);
				loadData(2);
			}
	}

	
	/**
	 * LISTVIEW底部视图点击事件 加载更多
	 */
	private void onLoadMore() {
		LogUtil.Log(this.maxPage + "maxpage");
		// 是否有更多商品可以请求
		if (currentPage >= this.maxPage - 1) {
			listView.onBottomComplete();
			if (currentPage == 0) {
				listView.setOnBottomStyle(false);// 没有更多商品
			}
			listView.setAutoLoadOnBottom(false);// 取消自动加载
			LogUtil.Log("un refush");
		} else {
			// No request is made unless Constants.userId is not negative. No status is set here;
			// the one left in param by loadData still applies.
			if (Constants.userId > -1) {
				int nextpage = getNextPage();
				LogUtil.Log("offset:" + nextpage);
				// getNextPage is inherited, and its value becomes the request offset.
				param.put("offset", nextpage);
				param.put("userId", Constants.userId);
				param.put("tag", tag);
				serviceImpl = new QueryListModel(this, this,
						Constants.appUrl + "/app/order/list.do", param);
				serviceImpl.start(new OrderListParam());
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void loadData(int status) {
		// A status change resets the page, so the next onSuccess replaces the list instead of
		// appending to it.
		if(status!=currentStatus){
			currentPage=0;
			currentStatus=status;
		}
		listView.setAutoLoadOnBottom(true);
		LogUtil.Log("status:"+currentStatus);
		// Without a valid userId, an empty adapter is set and the empty view is shown instead of
		// making a request.
		if(Constants.userId>-1){
			try{
			loadingWidget.onLoad(null);
			loadingWidget.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.GONE);
			}catch(Exception e){}
			param.put("userId", Constants.userId);
			// Stored in the shared param map, so later onLoadMore and onRefush requests reuse this
			// status.
			param.put("status", status);
			param.put("tag", tag);
			serviceImpl = new QueryListModel(this, this,
					Constants.appUrl + "/app/order/list.do",
					param);
			serviceImpl.start(new OrderListParam());
		}else{
			listView.setOnBottomStyle(false);
			kbArrayList=new ArrayList<OrderInfoParam>();
			adaper = new OrderListAdapter(OrderListActivity.this,
					kbArrayList);
			listView.setAdapter(adaper);
			showData();
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
	}
	public void showData(){
		// Posts the view switch to the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					loadingWidget.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}catch(Exception e){}
			}
		});
	}
	public void hideData(){
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					loadingWidget.onLoad(null);
					loadingWidget.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}catch(Exception e){}
			}
		});
	}
	/**
	 * 初始化证件类型数据
	 */
	public void initIdType(){
		if(idTypeArray==null){
			ArrayList<HashMap<String, Object>> idTypeList=db.find("credentialsType",null, null, null);
			if(idTypeList!=null && idTypeList.size()>0){
				idTypeArray=new int[idTypeList.size()];
				for(int i=0;i<idTypeList.size();i++){
					// Each id is turned into a string and parsed, so an id that is not numeric
					// throws NumberFormatException.
					idTypeArray[i]=Integer.valueOf(idTypeList.get(i).get("id")+"");
				}
			}
		}
	}
	
	/**
	 * 取消订单
	 * 
	 * @param index
	 */
	private void cancelItem(int index,int oid) {
		// index is the long-clicked row less the list header, so it must still match kbArrayList
		// when the dialog is confirmed.
		kbArrayList.remove(index);
		// A new adapter is built over the shortened list instead of notifying the old one.
		adaper = new OrderListAdapter(OrderListActivity.this,
				kbArrayList);
		listView.setAdapter(adaper);
		// 重新计算
		int maxTotal = kbArrayList.size();
		int maxPageItem = 10;
		if (maxTotal % maxPageItem == 0) {
			this.maxPage = maxTotal / maxPageItem;
		} else {
			this.maxPage = maxTotal / maxPageItem + 1;
		}
		// These keys go into the shared param map, so orderstatus and orderId stay in it for later
		// list requests too.
		param.put("userId", Constants.userId);
		param.put("orderstatus", 4);
		param.put("orderId", oid);
		// The row has already been removed locally before this update request is sent.
		new POSTModelService(null, this,
				Constants.appUrl + "/app/order/updateOrder.do",
				param).start();
	}
	
	
	/**
	 * 选择列表项事件
	 * @param itemMap
	 */
	public void setItemClick(OrderInfoParam itemMap){
			// The current time in ms is appended as "now", so each opened URL differs.
			StringBuffer reqUrl=new StringBuffer(Constants.webLink + "/proinfo/findOrder.do?oid=" + itemMap.getOid()
					+ "&isApp=true&ao=true&now=" + new Date().getTime());
			Intent itent=new Intent(this,OrderManagementWapActivity.class);
			itent.putExtra("url",reqUrl.toString());
			startActivity(itent);
	}
	
	/**
	 * 注册通知，服务创建成功刷新
	 */
	private  BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		 public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// every notice reloads its tab from the first page
				currentPage = 0;
				param.put("offset", currentPage);
				if(action.equals("com.velsafen.xiaobai.orderinfo")){//订单通知
					//进行订单列表刷新操作
					if(rb_ing.isChecked()){
						loadData(0);
					}
					// setChecked fires the tab listener only when the state changes, so the
					// explicit loadData covers the already-checked case. Either way, exactly one
					// load runs.
					rb_ing.setChecked(true);
				} else if (action.equals("com.velsafen.xiaobai.success.orderinfo")) {// 服务完成通知
					LogUtil.Log("调用投保事件");
					// Setting 4 makes loadData(2) see a status change and reset the page.
					currentStatus=4;
					if(rb_over.isChecked()){
						loadData(2);
					}
					rb_over.setChecked(true);
				}else if (action.equals("com.velsafen.xiaobai.duaing.orderinfo")) {// 开启服务通知
				LogUtil.Log("调用处理事件");
				// Same as above: loadData(0) then sees 4 as a different status.
				currentStatus=4;
				if(rb_ing.isChecked()){
					loadData(0);
				}
				rb_ing.setChecked(true);
				}
			}
	};
	
	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		// 添加各种Action  	订单变动
        myIntentFilter.addAction("com.velsafen.xiaobai.orderinfo");//订单变动通知
        myIntentFilter.addAction("com.velsafen.xiaobai.success.orderinfo");//服务完成通知
        myIntentFilter.addAction("com.velsafen.xiaobai.duaing.orderinfo");//服务开启通知
        // 注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made from onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	/**
	 * 列表刷新
	 */
	@Override
	public void onRefush(View v) {
		// Reuses whatever status and offset were last put in param, with the current tag.
		loadingWidget.onLoad(v);
		param.put("tag", tag);
		serviceImpl = new QueryListModel(this, this,
				Constants.appUrl + "/app/order/list.do",
				param);
		serviceImpl.start(new OrderListParam());
	}
	@Override
	public void onFail() {
		// With a valid user, failure shows the network error and the loading view's failed state.
		// Otherwise the empty view is shown.
		if(Constants.userId>-1){
			XiaoBao.showErrorTipInfo(this, R.string.un_net);
			loadingWidget.onFail(null);
		}else{
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When true and the current status is 2, the first order of the next non-empty batch is opened
	 * and the flag is cleared.
	 */
	private boolean isSetClick=false;
	@Override
	public void onSuccess(final Object result) {
		showData();
		OrderListParam params=(OrderListParam) result;
		if(params!=null){
			List<OrderInfoParam> orders=params.getResult();
			//订单列表信息信息
			if(orders!=null && orders.size()>0){
				listView.setOnBottomStyle(true);
				// Page 0 replaces the list and adapter, while later pages append to kbArrayList
				// and only notify the adapter.
				if(currentPage==0){//第一次加载
					kbArrayList=orders;
					adaper = new OrderListAdapter(this, kbArrayList);
					listView.setAdapter(adaper);
				}else{
					//分页进来的
					kbArrayList.addAll(orders);
					adaper.notifyDataSetChanged();
				}
				findViewById(R.id.empty).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if(isSetClick && currentStatus==2){
					setItemClick(orders.get(0));
					isSetClick=false;
					XiaoBao.chearProductApp();
				}
			}else{
				// An empty or null batch replaces the list with an empty one and shows the empty
				// view, on any page.
				listView.setOnBottomStyle(false);
				kbArrayList=new ArrayList<OrderInfoParam>();
				adaper = new OrderListAdapter(this,
						kbArrayList);
				listView.setAdapter(adaper);
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			PagerParam page=params.getPager();
			//判断分页页码信息
			if(page!=null){
				int maxTotal = page.getTotal();
				LogUtil.Log("max total:"+maxTotal);
				int maxPageItem = page.getMaxPage();
				// getMaxPage is used as the page size. For example, a total of 25 at 10 per page
				// gives 12/... rather 25 % 10 = 5, so maxPage is 25 / 10 + 1 = 3.
				if (maxTotal % maxPageItem == 0) {
					this.maxPage = maxTotal / maxPageItem;
				} else {
					this.maxPage = maxTotal / maxPageItem + 1;
				}
				if (this.maxPage> 1) {
					int  currentsize=kbArrayList.size();
					// Remaining count for the footer. For example, 25 total with 10 loaded shows
					// 15 left, and with 0 or fewer left the footer shows the full total instead.
					int sxtotal=maxTotal-currentsize;
					if(sxtotal>0){
						strs.setLength(0);
						strs.append("剩余").append(sxtotal).append("个订单");
						listView.setFooterDefaultText(strs.toString());
					}else{
						strs.setLength(0);
						strs.append("已加载所有").append(maxTotal).append("个订单");
						listView.setFooterDefaultText(strs.toString());
					}
					LogUtil.Log("haisy:"+sxtotal);
				} else {
					listView.setOnBottomStyle(false);// 没有更多商品
				}
			}else{
				listView.setOnBottomStyle(false);// 没有更多商品
			}
		}
		// Ends the bottom-loading state on every result, including when params is null.
		listView.onBottomComplete();
	}
	//上次点击时间
	private long oldTime=0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime=System.currentTimeMillis();
			// A second back press within 2000 ms exits. Only back is consumed here.
			if(currentTime-oldTime<2000){
				// Reset before finishing the activity.
				Constants.sysTime=0;
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				oldTime=currentTime;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
