/*
 * Builds the app's home screen as a custom RelativeLayout. It inflates the home_widget layout,
 * links three shortcut tiles and an eleven-entry insurance grid to their screens, and fills a
 * banner carousel with ads fetched from the server. The constructor shows the cached banner list
 * from HomePicModel at once, then starts a network request. The result comes back through
 * onSuccess or onFail, and a retry tap on the LoadingView calls onRefush. Most tap handlers read
 * the static Constants.user to choose between a login or placeholder screen and the real target.
 */
package com.velsafen.xiaobai.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.view.LineGridView;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.HomeAdImageAdapter;
import com.velsafen.xiaobai.adapter.HoneListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.HomePicModel;
import com.velsafen.xiaobai.param.HomePicParam;
import com.velsafen.xiaobai.ui.ChouMoneyActivity;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.LotteryIntroductoryPageWapActivity;
import com.velsafen.xiaobai.ui.LotteyChangeActivity;
import com.velsafen.xiaobai.ui.NonloginExceedingActivity;
import com.velsafen.xiaobai.ui.OneyuanWapActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.RegisterActivity;
import com.velsafen.xiaobai.ui.TiYongListActivity;
import com.velsafen.xiaobai.view.ADVFlowcator;
import com.velsafen.xiaobai.view.AdvistViewFlow;
import com.velsafen.xiaobai.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页窗体
 */
public class HomeWidget extends RelativeLayout implements OnAsynchDataListener,
		LoadingView.LoadingListener {
	/**
	 * Loading and retry control inside the inflated layout; this widget registers itself as its
	 * listener, so retry taps arrive in onRefush and fetch failures are shown through it in
	 * onFail.
	 */
	private LoadingView loadingWidget;
	/**
	 * Root of the inflated home_widget layout; the constructor adds it as the only child of this
	 * layout.
	 */
	private View loadView;
	/**
	 * Context from the constructor, used for every startActivity call and for the confirm dialog.
	 */
	private Context contex;
	private LinearLayout title1;
	private LinearLayout title2;
	private LinearLayout title3;
	/**
	 * Banner carousel and its page indicator; both are set to GONE in the constructor, and
	 * initData gives them their adapter and page count.
	 */
	private AdvistViewFlow viewFlow;
	private ADVFlowcator indic;
	private TextView titleTextView1;
	private TextView titleTextView2;
	private TextView titleTextView3;

	LineGridView gridView;
	HoneListAdapter adapter;
	/**
	 * Kept as a field so the dialog's own button listener can dismiss it; each logged-out tap on
	 * the lottery ad replaces it with a new dialog.
	 */
	ConfrimDialog dialog;
	/**
	 * Routes a banner tap by testing the ad URL for substrings in a fixed order, and the first
	 * match wins. For example, a URL containing both "register" and "lottey_list" takes the
	 * register branch. A null ad or a null or blank URL does nothing.
	 */
	private HomeAdImageAdapter.HomeItemClickListener adItemClickListenr = new HomeAdImageAdapter.HomeItemClickListener() {

		@Override
		public void itemClick(HomePicParam map, int postion) {

			if (map != null) {
				String url = map.getAdUrl();
				if (!CommonTools.isNullOrBlank(url)) {
					// Accident-insurance lottery ad: a logged-in user goes straight to
					// ChouMoneyActivity with name and id 5; otherwise a confirm dialog asks the
					// user to log in first.
					if (url.indexOf("http://html.insurer.example/app/intrduct.html?type=yw") > -1) {
						if (Constants.user != null) {
							Intent lotIntent = new Intent(contex,
									ChouMoneyActivity.class);
							lotIntent.putExtra("name", "意外险抽奖");
							lotIntent.putExtra("id", 5);
							contex.startActivity(lotIntent);
						} else {
							dialog = new ConfrimDialog(contex, "提示", null,
									"马上登录》", "亲，登录抽奖，奖品快速奔向您哦");
							// Both buttons do the same thing: dismiss the dialog and open
							// LoginActivity with the same name and id extras plus a className
							// string naming the lottery screen.
							dialog.addListener(new ConfrimDialog.ConfrimListener() {

								@Override
								public void onRightListener(View v) {

									dialog.dismiss();
									Intent it = new Intent(contex,
											LoginActivity.class);
									it.putExtra("name", "意外险抽奖");
									it.putExtra("id", 5);
									it.putExtra("className",
											"ChouMoneyActivity");
									contex.startActivity(it);
								}

								@Override
								public void onLeftListener(View v) {

									dialog.dismiss();
									Intent it = new Intent(contex,
											LoginActivity.class);
									it.putExtra("name", "意外险抽奖");
									it.putExtra("id", 5);
									it.putExtra("className",
											"ChouMoneyActivity");
									contex.startActivity(it);
								}
							});
							dialog.show();
						}
					} else if (url.indexOf("register") > -1) {
						// Register ads act only for logged-out users; for a logged-in user the tap
						// does nothing.
						if (Constants.user == null) {
							Intent it = new Intent(contex,
									RegisterActivity.class);
							contex.startActivity(it);
						}
					} else if (url.indexOf("tiyan_lottey") > -1) {// 免费体验
						if (Constants.user != null) {
							Intent itent = new Intent(contex,
									LotteryIntroductoryPageWapActivity.class);
							// The page URL is built from Constants.appUrl and Constants.userId,
							// not from the ad's own URL.
							itent.putExtra("url", Constants.appUrl
									+ "/app/lottey/returnExperiencePage.do?userId="
									+ Constants.userId);
							contex.startActivity(itent);
						} else {
							Intent it = new Intent(contex, LoginActivity.class);
							contex.startActivity(it);
						}
					} else if (url.indexOf("lottey_list") > -1) {// 兑换
						if (Constants.user != null) {
							Intent it = new Intent(contex,
									LotteyChangeActivity.class);
							contex.startActivity(it);
						} else {
							Intent it = new Intent(contex, LoginActivity.class);
							contex.startActivity(it);
						}
					} else if(url.indexOf("one/toAppIndex.do") > -1){
						
						// One-yuan pages open in OneyuanWapActivity with the ad's own URL and the
						// right button flag set to true; every other ad URL falls through to
						// InsuranceWapActivity with the flag set to false.
						Intent it = new Intent(contex,
								OneyuanWapActivity.class);
						it.putExtra("title", map.getAdName());
						it.putExtra("url", url);
						it.putExtra("ishowRightBtn", true);
						contex.startActivity(it);
					}else {

						Intent it = new Intent(contex,
								InsuranceWapActivity.class);
						it.putExtra("title", map.getAdName());
						it.putExtra("url", url);
						it.putExtra("ishowRightBtn", false);
						contex.startActivity(it);

					}
				}
			}
		}

	};

	/**
	 * Static grid data shared by every instance and filled once when the class loads. The list
	 * order fixes the grid positions that onItemClick tests, from 0 for domestic travel to 10 for
	 * 小白活动. Each entry has name, img and num 0, and some also carry a rightimg badge.
	 */
	static ArrayList<HashMap<String, Object>> myList = new ArrayList<HashMap<String, Object>>();
	static {

		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("name", "国内旅游险");
		item.put("img", R.drawable.travel_intern);
		item.put("num", 0);
		myList.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "国外旅游险");
		item.put("img", R.drawable.travel_abroad);
		item.put("num", 0);
		myList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "旅游险团单");
		item.put("img", R.drawable.travel_group);
		item.put("num", 0);
		item.put("rightimg", R.drawable.index_hot);
		myList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "意外险");
		item.put("img", R.drawable.accident_insurance);
		item.put("num", 0);
		myList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "健康险");
		item.put("img", R.drawable.hjk);
		item.put("num", 0);
		item.put("rightimg", R.drawable.index_new);
		myList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "企业保险");
		item.put("img", R.drawable.qiye_group);
		item.put("num", 0);
		myList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "家财险");
		item.put("img", R.drawable.home_insurace);
		item.put("num", 0);
		myList.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "理财险");
		item.put("img", R.drawable.htz);
		item.put("num", 0);
		item.put("rightimg", R.drawable.index_new);
		myList.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "钱包险");
		item.put("img", R.drawable.money);
		item.put("num", 0);
		myList.add(item);
		
		item = new HashMap<String, Object>();
		item.put("name", "违章查询");
		item.put("img", R.drawable.weizhang);
		item.put("num", 0);
		myList.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "小白活动");
		item.put("img", R.drawable.recommend);
		item.put("rightimg", R.drawable.index_hot);
		item.put("num", 0);
		myList.add(item);
	}

	/**
	 * Does all setup in one pass: inflate the layout, wire the listeners, add the root view, then
	 * load banner data from the cache and from the network.
	 */
	public HomeWidget(Context context, AttributeSet attrs) {

		super(context, attrs);

		contex = context;
		// Inflated with a null parent, so the XML root's layout params are dropped; the explicit
		// MATCH_PARENT params passed to addView below supply them instead.
		loadView = LayoutInflater.from(contex).inflate(R.layout.home_widget,
				null);
		loadingWidget = (LoadingView) loadView.findViewById(R.id.loadcontro);
		loadingWidget.setListener(this);
		title1 = (LinearLayout) loadView.findViewById(R.id.my_special_gridview_1); 
		title2 = (LinearLayout) loadView
				.findViewById(R.id.my_special_gridview_2);
		title3 = (LinearLayout) loadView
				.findViewById(R.id.my_special_gridview_3);

		// The invite tile opens its screen whether or not a user is logged in.
		title1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(contex,
						InvitingClientsActivity.class);
				contex.startActivity(intent);
			}
		});

		title2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When logged out, the tile opens a placeholder screen whose title names the
				// feature; title3 follows the same pattern.
				if (!isUserLogin()) {
					Intent intent = new Intent(contex,
							NonloginExceedingActivity.class);
					intent.putExtra("title", "推广奖励表");
					contex.startActivity(intent);
				} else {
					Intent intent = new Intent(contex,
							TiYongListActivity.class);
					contex.startActivity(intent);
				}
			}
		});

		title3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isUserLogin()) {
					Intent intent = new Intent(contex,
							NonloginExceedingActivity.class);
					intent.putExtra("title", "客户资料信息");
					contex.startActivity(intent);
				} else {
					Intent intent = new Intent(contex,
							ContactsListActivity.class);
					contex.startActivity(intent);
				}
			}
		});
		titleTextView1 = (TextView) loadView
				.findViewById(R.id.my_special_gridview_text_1);
		titleTextView2 = (TextView) loadView
				.findViewById(R.id.my_special_gridview_text_2);
		titleTextView3 = (TextView) loadView
				.findViewById(R.id.my_special_gridview_text_3);
		// Html.fromHtml renders the "[赚]" suffix in red inside the tile text.
		titleTextView1.setText(Html
				.fromHtml("<html><head></head><body>邀请伙伴<font color=\"red\">[赚]</font></body></html>"));
		titleTextView2.setText("推广奖励表");
		titleTextView3.setText("客户资料");
		gridView = (LineGridView) loadView.findViewById(R.id.my_main_gridview);
		// Built over the shared static myList, so every HomeWidget grid shows the same entries.
		adapter = new HoneListAdapter(context, myList, false);
		gridView.setAdapter(adapter);
		// Maps grid positions to screens; the branches are not in index order. Positions 0, 1, 3,
		// 4 and 6 open ProductListActivity with fixed type extras, some with a typeId as well.
		// Positions 2, 5, 7, 8 and 9 open a web page. Any position outside 0 to 10 does nothing.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int i,
					long l) {

				if (i == 0) {
					// 国内旅游
					Intent intent = new Intent(contex,
							ProductListActivity.class);
					intent.putExtra("type", 1);
					contex.startActivity(intent);
				} else if (i == 1) {
					// 国外旅游
					Intent intent = new Intent(contex,
							ProductListActivity.class);
					intent.putExtra("type", 2);
					contex.startActivity(intent);
				} else if (i == 2) {
					// 旅游险团单
					Intent intent = new Intent(contex,
							InsuranceWapActivity.class);
					// The web-page URL uses the grid position as its type. For example, position 2
					// with a logged-in user whose id is 42 gives appUrl +
					// "/recommend/list.jsp?type=2&userId=42", while a logged-out user gets the URL
					// without userId.
					if (Constants.user != null)
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=2"
								+ "&userId=" + Constants.user.getUserId());
					else
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=2");
					intent.putExtra("title", "旅游险团单");
					intent.putExtra("ishowRightBtn", false);
					contex.startActivity(intent);
				} else if (i == 5) {
					// 企业保险
					Intent intent = new Intent(contex,
							InsuranceWapActivity.class);
					if (Constants.user != null)
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=5"
								+ "&userId=" + Constants.user.getUserId());
					else
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=5");
					intent.putExtra("title", "企业保险");
					intent.putExtra("ishowRightBtn", false);
					contex.startActivity(intent);
				} else if (i == 4) {
					// 健康险
					Intent intent = new Intent(contex,
							ProductListActivity.class);
					// The type and typeId numbers differ from the grid position: 健康险 at position 4
					// sends typeId 4 and type 5, and 意外险 at position 3 sends typeId 1 and type 4.
					intent.putExtra("typeId", 4);
					intent.putExtra("type", 5);
					contex.startActivity(intent);
				} else if (i == 7) {
					// 理财险
					Intent intent = new Intent(contex,
							InsuranceWapActivity.class);
					if (Constants.user != null)
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=7"
								+ "&userId=" + Constants.user.getUserId());
					else
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=7");
					intent.putExtra("title", "理财险");
					intent.putExtra("ishowRightBtn", false);
					contex.startActivity(intent);
				} else if (i == 6) {
					// 家财险
					Intent intent = new Intent(contex,
							ProductListActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("typeId", 3);
					contex.startActivity(intent);
				} else if (i == 3) {
					// 意外险
					Intent intent = new Intent(contex,
							ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					contex.startActivity(intent);
				} else if (i == 8) { // 钱包险
					Intent intent = new Intent(contex,
							InsuranceWapActivity.class);
					if (Constants.user != null)
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=8"
								+ "&userId=" + Constants.user.getUserId());
					else
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=8");
					intent.putExtra("title", "钱包险");
					intent.putExtra("ishowRightBtn", false);
					contex.startActivity(intent);
					
				}else if(i == 9){ // 违章查询
					Intent intent = new Intent(contex,
							InsuranceWapActivity.class);
					if (Constants.user != null)
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=9"
								+ "&userId=" + Constants.user.getUserId());
					else
						intent.putExtra("url", Constants.appUrl
								+ "/recommend/list" + ".jsp?type=9");
					intent.putExtra("title", "违章查询");
					intent.putExtra("ishowRightBtn", false);
					contex.startActivity(intent);
				}else if(i ==10){ // 小白活动
					Intent intent = new Intent(contex,
							InsuranceWapActivity.class);
					
					// Position 10 uses a fixed URL with no user id, whatever the login state.
					intent.putExtra("url", Constants.appUrl
								+ "/app/product/queryReCommList.do");
					
					intent.putExtra("title", "小白活动");
					intent.putExtra("ishowRightBtn", false);
					contex.startActivity(intent);
				}
			}
		});
		viewFlow = (AdvistViewFlow) loadView.findViewById(R.id.viewflow);
		indic = (ADVFlowcator) loadView.findViewById(R.id.viewflowindic);
		indic.setVisibility(View.GONE);
		viewFlow.setVisibility(View.GONE);
		this.addView(loadView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LogUtil.Log("home post");
		// The cache is shown first, so the last stored banner list appears without waiting. The
		// request started next reaches initData again through onSuccess and replaces the carousel
		// adapter.
		HomePicModel services = new HomePicModel(this, contex,
				Constants.appUrl + "/app/home/homePicList.do");
		initData(services.queryCache());
		services.start(true);
	}

	/**
	 * Starts the same banner request again without touching the loading view; the result arrives
	 * through onSuccess like any other fetch.
	 */
	public void refushData() {
		HomePicModel services = new HomePicModel(this, contex,
				Constants.appUrl + "/app/home/homePicList.do");
		services.start(true);

	}

	/**
	 * Fills the carousel from a list of HomePicParam. Null data leaves the current carousel as it
	 * is. A fresh HomeAdImageAdapter is set on each call. The side buffer and indicator count both
	 * use the real image count.
	 */
	private void initData(Object data) {

		if (data != null) {
			List<HomePicParam> result = (List<HomePicParam>) data;
			HomeAdImageAdapter adapter = new HomeAdImageAdapter(this, result,
					adItemClickListenr);

			int size = result.size();
			viewFlow.setAdapter(adapter);
			viewFlow.setmSideBuffer(size); // 实际图片张数，
			indic.setmCount(size);
			// The indicator, the 3500 time span, the starting selection of 3000 and the auto-flow
			// timer are set only when there are at least two images. With one image, or an empty
			// list, the adapter and count are set but nothing scrolls on its own.
			if (size > 1) {
				viewFlow.setFlowIndicator(indic);
				viewFlow.setTimeSpan(3500);
				viewFlow.setSelection(3000);
				viewFlow.startAutoFlowTimer(); // 启动自动播放
			}
		}

	}

	/**
	 * Called by the LoadingView's retry. It first puts the view in its loading state through
	 * onLoad(v), then repeats the banner request.
	 */
	@Override
	public void onRefush(View v) {
		loadingWidget.onLoad(v);
		HomePicModel services = new HomePicModel(this, contex,
				Constants.appUrl + "/app/home/homePicList.do");
		services.start(true);
	}

	/**
	 * Moves the loading view to its fail state and shows the un_net message as a short toast.
	 */
	@Override
	public void onFail() {
		loadingWidget.onFail(null);
		Toast.makeText(contex, R.string.un_net, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hands the fetched data to initData, which rebuilds the carousel when the data is not null.
	 */
	@Override
	public void onSuccess(Object data) {
		initData(data);
	}
	
	/**
	 * Returns true exactly when Constants.user is non-null; the banner and grid handlers make the
	 * same check directly on Constants.user.
	 */
	protected boolean isUserLogin() {
		
		if (Constants.user==null) {
			return false;
		}
		return true;
	}

}
