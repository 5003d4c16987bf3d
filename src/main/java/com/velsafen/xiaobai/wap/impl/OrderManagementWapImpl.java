/*
 * Bridges an order-management web page to the Android app: the page's script calls the
 * @JavascriptInterface methods, which mostly hop onto the UI thread with runOnUiThread and then
 * start activities, show confirm dialogs, send broadcasts or call page functions back through
 * loadUrl("javascript:..."). State is shared through three places: the single confrim field, so
 * one dialog is tracked at a time; public fields on the owning activity (param, url, isPayPage,
 * share data, returnBtn); and global values in Constants (user, userId, vInfo). Some flows need a
 * call order: selectContacts must precede initPhUser, and orther or payOrther rewire the back
 * button that later clicks use.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.google.gson.Gson;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.choice.ChoiceContactsActivity;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.NonloginExceedingActivity;
import com.velsafen.xiaobai.ui.OrderManagementWapActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.PublicWapActivity;
import com.velsafen.xiaobai.ui.TiYongListActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;
import java.util.List;

/**
 * 右选保险 右选服务
 */
public class OrderManagementWapImpl extends BaseWapImpl {

	/**
	 * Owning page; every dialog, intent and broadcast below uses it as context, and its public
	 * fields are read and written directly.
	 */
	private OrderManagementWapActivity activity;

	@Override
	public Activity getActivity() {
		return activity;
	}

	private ConfrimDialog confrim;
	private DBHelperUtil dbUtil;
	/**
	 * Request code passed to startActivityForResult in selectContacts; initPhUser only acts on
	 * results carrying this same value.
	 */
	public int choiceContractResult = 1000010;
	public int wxPayContractResult = 1000030;

	public OrderManagementWapImpl(BaseActivity activity, WebView webView, DBHelperUtil dbUtil) {
		// The cast means the constructor throws ClassCastException unless the given BaseActivity
		// is an OrderManagementWapActivity; mWebView is the inherited field that later loadUrl
		// calls target.
		this.activity = (OrderManagementWapActivity) activity;
		this.mWebView = webView;
		this.dbUtil = dbUtil;
	}

	/**
	 * 支付完成返回
	 */
	@JavascriptInterface
	public void orther() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Marks the activity and swaps the back button's listener, so a later back press
				// broadcasts the order-status refresh before closing instead of doing whatever it
				// did before.
				activity.appPayGoBackForOrder = true;
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushOrderStatus();
						activity.finish();
					}
				});
			}
		});
	}

	/**
	 * 微信支付
	 */
	@Override
	@JavascriptInterface
	public void openWxPlay() {
		LogUtil.Log("openWxPlay");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only hands control back to the page's own showWxPay function; no payment logic
				// runs on the app side here.
				mWebView.loadUrl("javascript:showWxPay()");
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param url
	 *            链接
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param imgUrl
	 *            图片路径
	 */
	@JavascriptInterface
	public void share(final String url, final String title,
			final String content, final String imgUrl) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				shareMap.put("title", title);
				shareMap.put("content", content);
				// A url with no "http" anywhere in it is treated as site-relative: "/a.do" becomes
				// Constants.webLink + "/a.do". Null or blank urls skip the prefix and are stored
				// as given.
				if (!CommonTools.isNullOrBlank(url) && url.indexOf("http") == -1) {
					shareMap.put("link", Constants.webLink+url);
				} else {
					shareMap.put("link", url);
				}

				if (!CommonTools.isNullOrBlank(imgUrl)
						&& imgUrl.indexOf("http") == -1) {
					// Same rule for the image: a relative path is prefixed with
					// Constants.staticUrl, while absolute or blank values pass through unchanged.
					shareMap.put("imgUrl", Constants.staticUrl + imgUrl);
				} else {
					shareMap.put("imgUrl", imgUrl);
				}
				shareMap.put("appName", activity.getString(R.string.app_name));
				ShareWidget.showSheet(activity, shareMap, null, null);
			}
		});

	}

	/**
	 * 决定页面跳转去哪里
	 * 
	 * @param id
	 *            1.跳转到邀请客户 2.跳转到推广奖励表 3.跳转到客户资料信息
	 */
	@Override
	@JavascriptInterface
	public void getType(final int id) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Ids other than 1, 2 or 3 fall through every branch, so nothing is opened.
				if (id == 1) {
					Intent intent = new Intent(activity,
							InvitingClientsActivity.class);
					activity.startActivity(intent);
				} else if (id == 2) {
					// For ids 2 and 3, a null Constants.user sends the user to
					// NonloginExceedingActivity with a title extra instead of the real list.
					if (Constants.user == null) {
						Intent intent_Server = new Intent(activity,
								NonloginExceedingActivity.class);
						intent_Server.putExtra("title", "推广奖励表");
						activity.startActivity(intent_Server);
					} else {
						Intent intent_NonServer = new Intent(activity,
								TiYongListActivity.class);
						activity.startActivity(intent_NonServer);
					}
				} else if (id == 3) {
					if (Constants.user == null) {
						Intent intent_Server = new Intent(activity,
								NonloginExceedingActivity.class);
						intent_Server.putExtra("title", "客户资料信息");
						activity.startActivity(intent_Server);
					} else {
						Intent intent = new Intent(activity,
								ContactsListActivity.class);
						activity.startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * 分享平台及分享链接
	 * 
	 * @param title
	 *            分享标题
	 * @param content
	 *            分享内容
	 * @param url
	 *            分享链接
	 * @param imgUrl
	 *            分享图片地址 可为空
	 * @param type
	 */
	@JavascriptInterface
	public void setShare(final String title, final String content,
			final String url, final String imgUrl, final String type) {
		// Runs on the bridge thread and only stores the values on the activity; nothing is shown
		// until the activity reads these fields.
		activity.content = content;
		activity.title = title;
		activity.murl = url;
		activity.imgUrl = imgUrl;
		activity.type = type;

	}

	/**
	 * 跳转险种列表
	 * 
	 * @param id
	 *            -1:右选保险 0：健康保险 1:意外保险 4:生活保险 其他：按id跳转对应险种列表
	 */
	@JavascriptInterface
	public void gotoList(final int id) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The page id and the "type" extra differ: -1 maps to type 1 and 0 to type 2, 1
				// maps to typeId 1 with type 4, and 4 maps to typeId 4 with type 5. Any other id
				// is copied into both extras, so 7 gives type 7 and typeId 7.
				if (id == -1) {// 右选保险
					Intent intern = new Intent(activity, ProductListActivity.class);
					intern.putExtra("type", 1);
					activity.startActivity(intern);
				} else if (id == 0) {// 健康保险
					Intent intern = new Intent(activity, ProductListActivity.class);
					intern.putExtra("type", 2);
					activity.startActivity(intern);
				} else if (id == 1) {// 意外保险
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is set on
					// these two branches.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else if (id == 4) {// 生活保险
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("typeId", 4);
					intent.putExtra("type", 5);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else {// 跳转险种列表通用位置
					Intent itent = new Intent(activity, ProductListActivity.class);
					itent.putExtra("type", id);
					itent.putExtra("typeId", id);
					activity.startActivity(itent);
				}
			}
		});

	}

	/**
	 * 打开网页，已登录时附带用户id
	 * 
	 * @param url
	 *            页面路径
	 */
	@JavascriptInterface
	public void getUrl(final String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent itent = new Intent(activity,
						InsuranceWapActivity.class);
				// The user id is only appended when someone is logged in, joined with "&" if the
				// url already has a query: "x.do?a=1" becomes "x.do?a=1&userId=42", while "x.do"
				// becomes "x.do?userId=42".
				if (Constants.user != null) {
					if (url.indexOf("?") > -1) {
						itent.putExtra("url", url + "&userId=" + Constants.user.getUserId());
					} else {

						itent.putExtra("url", url + "?userId=" + Constants.user.getUserId());
					}
				} else {

					itent.putExtra("url", url);
				}
				itent.putExtra("title", "");
				itent.putExtra("ishowRightBtn", false);
				activity.startActivity(itent);
			}
		});

	}

	/**
	 * 拨打电话
	 * 
	 * @param phone
	 */
	@Override
	@JavascriptInterface
	public void linkListener(final String phone) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reassigning confrim keeps only the newest dialog tracked, so dissConfrim can
				// close it later.
				confrim = new ConfrimDialog(activity,
						activity.getString(R.string.app_name), "取消", "呼叫",
						"是否呼叫" + phone + "！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						dissConfrim();
						// ACTION_CALL dials straight away once the confirm button is pressed,
						// rather than opening the dialer.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}

					@Override
					public void onLeftListener(View v) {
						dissConfrim();
					}
				});
				confrim.show();
			}
		});
	}

	/**
	 * 取消订单
	 */
	@JavascriptInterface
	public void cancelItem() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				confrim = new ConfrimDialog(activity,
						activity.getString(R.string.app_name), "取消", "确定",
						"是否确认取消该订单？");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						confrim.dismiss();
						// The refresh broadcast is sent right after the request is started,
						// without waiting for its callback.
						reqCancelOrder();
						refushOrderStatus();
					}

					@Override
					public void onLeftListener(View v) {
						dissConfrim();
					}
				});
				confrim.show();
			}
		});
	}

	public void reqCancelOrder() {
		// Writes into the activity's shared param map, so keys left there by earlier requests are
		// sent along too. Status 4 is the value posted for cancelling, and the order id is the
		// "oid" query parameter of the activity's current url.
		activity.param.put("userId", Constants.userId);
		activity.param.put("orderstatus", 4);
		activity.param.put("orderId", Uri.parse(activity.url).getQueryParameter("oid"));

		new POSTModelService(new OnAsynchUpdateListener() {
			@Override
			public void onProgressUpdate(boolean state, WArrayList result) {
				// activity.load() runs on every callback, whatever the state flag reports.
				activity.load();
			}
		}, activity, Constants.appUrl + "/app/order/updateOrder.do",
				activity.param).start();
	}

	/**
	 * 跳转订单详情
	 * 
	 * @param path
	 */
	@Override
	@JavascriptInterface
	public void successpay(final String path) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent itent = new Intent(activity,
						InsuranceWapActivity.class).putExtra("title", "订单详情");
				itent.putExtra("url", Constants.webLink + path);
				activity.startActivity(itent);
				// Opens the detail page, tells other screens an order succeeded, and then closes
				// this page, so the user lands on the detail view.
				activity.sendBroadcast(new Intent(
						"com.velsafen.xiaobai.main.success.order"));
				activity.finish();
			}
		});

	}

	/**
	 * 跳转支付页面
	 */
	@JavascriptInterface
	public void goPayPage(final String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent itent = new Intent(activity, PublicWapActivity.class);
				itent.putExtra("url", url);
				activity.startActivity(itent);
			}
		});

	}

	/**
	 * 标记当前为支付页面，返回时提示是否放弃支付
	 */
	@JavascriptInterface
	public void payOrther() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Flags the activity as a payment page and routes back presses to payGoback, so
				// leaving needs a confirmation.
				activity.isPayPage = true;
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								payGoback();
							}
						});

					}
				});
			}
		});

	}

	/**
	 * 放弃支付提示
	 */
	public void payGoback() {
		// Any open dialog is closed first, so repeated back presses never stack confirm dialogs.
		dissConfrim();
		confrim = new ConfrimDialog(activity,
				activity.getString(R.string.app_name), "再看看", "继续支付", "是否确认放弃支付该订单？");
		confrim.addListener(new ConfrimDialog.ConfrimListener() {

			@Override
			public void onRightListener(View v) {
				dissConfrim();
			}

			@Override
			public void onLeftListener(View v) {
				dissConfrim();

				// The left button leaves payment: the page's history is unwound through its
				// appback script while it can go back, and the activity closes only once no
				// history is left.
				if (activity.mwebview.canGoBack()) {
					mWebView.loadUrl("javascript:appback()");
				} else {
					activity.finish();
				}
			}
		});
		confrim.show();
	}

	/**
	 * 订单过期提示
	 */
	@JavascriptInterface
	public void overdue() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the left button has a label; its handler cancels the expired order,
				// broadcasts the refresh and closes the page.
				confrim = new ConfrimDialog(activity, "提示", "我知道了", null,
						"亲，抱歉，该订单过期啦~请重新购买。");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						dissConfrim();
					}

					@Override
					public void onLeftListener(View v) {
						dissConfrim();
						reqCancelOrder();
						refushOrderStatus();
						activity.finish();
					}
				});
				confrim.show();
			}
		});

	}

	/**
	 * 请求获取联系人
	 */
	@JavascriptInterface
	public void selectContacts() {
		// Called straight from the bridge thread; the chosen contacts come back through initPhUser
		// with the choiceContractResult code.
		Intent it = new Intent(activity, ChoiceContactsActivity.class);
		activity.startActivityForResult(it, choiceContractResult);
	}

	/**
	 * （回调方法） 把从通讯录获得的联系人放到web页面
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void initPhUser(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == choiceContractResult
					&& resultCode == ChoiceContactsActivity.manysuccess) {
				// The picker returns its contacts through the global Constants.vInfo list rather
				// than the intent. They are serialized to JSON for the page, and the list is then
				// cleared so the next selection starts empty. Any exception is caught and ignored,
				// leaving the page unchanged.
				List<InsurenUserInfo> result = Constants.vInfo.getUserList();
				Gson gson = new Gson();
				String s = gson.toJson(result);
				setContactsInfo(s);
				Constants.vInfo.getUserList().clear();
			}
		} catch (Exception e) {
		}
	}

	public void setContactsInfo(String jsonStr) {
		// The JSON text is placed directly as the script argument, so a list arrives in the page
		// as an array literal.
		mWebView.loadUrl("javascript:setContactsInfo(" + jsonStr + ")");
	}

	/**
	 * 赠险代分享
	 * 
	 */
	@JavascriptInterface
	public void zxSendC(final String name, final String oid) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				String title = "这是我刚刚帮您领取的"+name+"保障，让您新年出行无忧，快看看吧！";
				String content = "让过年回家的你，坐高铁/飞机有稳稳的幸福";
				// The order id goes unencoded into the findOrder link's oid parameter; the title
				// embeds the given name.
				String link = Constants.webLink + "/proinfo/findOrder.do?oid=" + oid;
				shareMap.put("title", title);
				shareMap.put("content", content);
				shareMap.put("link", link);
				shareMap.put("appName", activity.getString(R.string.app_name));
				ShareInvitaWidget.showSheet(activity, shareMap, false, "");
			}
		});
	}
	private void dissConfrim() {
		// Clearing the field makes repeated calls harmless no-ops once the dialog is gone.
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}

	/**
	 * 对app通知 更新订单状态
	 */
	public void refushOrderStatus() {
		// Broadcast with no extras; receivers only learn that order state may have changed.
		Intent mIntent = new Intent("com.velsafen.xiaobai.orderinfo");
		activity.sendBroadcast(mIntent);
	}

	/**
	 * 设置用户积分
	 */
	@Override
	@JavascriptInterface
	public void payPageUserScore() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Passes Constants.userId unquoted as the script argument when logged in;
				// otherwise appsetScore is called with no argument.
				if (Constants.user != null) {
					mWebView.loadUrl("javascript:appsetScore("
							+ Constants.userId + ")");
				} else {
					mWebView.loadUrl("javascript:appsetScore()");
				}
			}
		});

	}

	/**
	 * 更新app
	 */
	@Override
	@JavascriptInterface
	public void isUpdate() {
		// The update check runs on the bridge thread. When an update exists the page is told
		// through setLoginInfo(1); otherwise a broadcast is sent and the page is always closed.
		UpdateVersionService updateService=new UpdateVersionService(activity);
		boolean isUpdate=updateService.isUpdate();
		 if (isUpdate) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:setLoginInfo(1)");
				}
			});
		 }else{
				activity.sendBroadcast(new Intent(
						"com.velsafen.xiaobai.main.success.fav"));
				activity.finish();
			}
	}
	
	/**
	 * 更新app
	 * isFinish 是否关闭当前页面
	 */
	@JavascriptInterface
	public void isUpdate(String isFinish) {
		UpdateVersionService updateService = new UpdateVersionService(activity);
		boolean isUpdate = updateService.isUpdate();
		if (isUpdate) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:setLoginInfo(1)");
				}
			});
		} else {
			activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
			// Differs from the no-argument version only here: the page closes only when isFinish
			// is exactly "true", so null or any other text keeps it open.
			if ("true".equals(isFinish)) {
				activity.finish();
			}
		}
	}

	@Override
	public void downloadApk() {
		// Download only; this method does no update check first.
		UpdateVersionService updateService=new UpdateVersionService(activity);
		 updateService.downloadLatestApk();
	}

}
