/*
 * Bridges the home web page to native screens by exposing methods that page script calls through
 * the WebView JavaScript interface. Most entry points hop onto the UI thread and start another
 * activity, often building a product detail URL that carries the logged-in user's id. Favourite
 * toggling runs in two steps: setFavId stores the product id, then fav posts a request whose
 * listener updates the local database and broadcasts the change. Contact picking and payment leave
 * and return through activity results and confirmation dialogs. Results are pushed back to the
 * page by loading javascript: URLs into the shared WebView.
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
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.choice.ChoiceContactsActivity;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.HomeWapActivity;
import com.velsafen.xiaobai.ui.InsuranceActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.NonloginExceedingActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.HashMap;
import java.util.List;

public class HomeImpl extends BaseWapImpl {
	/**
	 * Request code for the contact picker; initPhUser only handles results carrying this code.
	 */
	public int choiceContractResult = 1000010;
	/**
	 * Request code used when confrimInsureLogin launches the login screen for a result.
	 */
	public int loginContractResult = 1000020;
	/**
	 * Set to true once payOrther runs; nothing in this class resets it.
	 */
	public boolean appPayGoBack = false;
	private HomeWapActivity activity;

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Published as Constants.vInfo in the constructor, so initPhUser reads the contact list that
	 * other code fills through that shared reference.
	 */
	OrderInfo info = new OrderInfo();
	private DBHelperUtil dbUtil;
	private ConfrimDialog confrim;
	/**
	 * Product id for favourite calls, set from the page by setFavId before fav is called; stays 0
	 * until then.
	 */
	private int favId;
	/**
	 * One map reused across fav calls; the listener reads its "methods" entry to decide whether
	 * the finished request was an add or a cancel.
	 */
	HashMap<String, Object> favParams = new HashMap<>();
	private OnAsynchUpdateListener loadFavListener = new OnAsynchUpdateListener() {
		// Does nothing until done is true; then records the add or cancel locally and always sends
		// the favourite broadcast, even when the request was a cancel.
		@Override
		public void onProgressUpdate(boolean done, WArrayList list) {
			LogUtil.Log("发送收藏广播");
			if (!done) {
				return;
			}
			if (("" + favParams.get("methods")).equals("add")) {
				activity.showTipInfo("收藏成功");
				setFavoritesed();

			} else {
				activity.cancelTipInfo();
				setUnFavoritesed();
			}
			Intent mIntent = new Intent("com.velsafen.xiaobai.fav");
			activity.sendBroadcast(mIntent);

		}

	};

	public HomeImpl(Activity owner, WebView webView, DBHelperUtil dbHelper) {
		// The owner must be a HomeWapActivity, otherwise this cast throws ClassCastException.
		activity = (HomeWapActivity) owner;
		mWebView = webView;
		dbUtil = dbHelper;
		Constants.vInfo = info;
	}

	// 首页跟产品
	@Override
	@JavascriptInterface
	public void getPInfo(final int id) {

		// JavascriptInterface methods are invoked on a WebView background thread, so UI work and
		// activity launches are posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For product 5 with a logged-in user the URL ends
				// "detail.do?isApp=1&productId=5&userId=<id>"; without a user the userId parameter
				// is left off.
				StringBuffer reqUrl = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(activity, InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				// Two specific product ids get fixed titles; every other id gets the generic
				// detail title.
				if (id == 1001922) {
					itent.putExtra("title", "运筹帷幄投连险");
				} else if (id == 1002020) {
					itent.putExtra("title", "资金账户险");
				} else {
					itent.putExtra("title", "产品详情");
				}
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);

				activity.startActivity(itent);
			}
		});

	}

	@Override
	@JavascriptInterface
	public void getPCloseInfo(final int id) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StringBuffer reqUrl = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(activity, InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());

				itent.putExtra("title", "产品详情");

				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);

				activity.startActivity(itent);
				// Unlike getPInfo, the current screen is finished after launching the detail, so
				// Back does not return here.
				activity.finish();
			}
		});

	}

	// 首页页面的跳转
	@Override
	@JavascriptInterface
	public void getType(final int id) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent;
				// Only ids 1 to 3 do anything; 2 and 3 show a not-logged-in screen when
				// isUserLogin is false, otherwise the real content.
				if (id == 1) {
					intent = new Intent(activity, InvitingClientsActivity.class);
					activity.startActivity(intent);
				} else if (id == 2) {
					if (!isUserLogin()) {
						intent = new Intent(activity, NonloginExceedingActivity.class);
						intent.putExtra("title", "推广奖励表");
						activity.startActivity(intent);
					} else {
						Intent itent = new Intent(activity, InsuranceWapActivity.class);
						itent.putExtra("url", Constants.webLink + "/money/list.do?isMyApp=true&userId=" + Constants.userId);
						itent.putExtra("title", "推广奖励表");
						itent.putExtra("ishowRightBtn", false);
						activity.startActivity(itent);
					}
				} else if (id == 3) {
					if (!isUserLogin()) {
						intent = new Intent(activity, NonloginExceedingActivity.class);
						intent.putExtra("title", "客户资料信息");
						activity.startActivity(intent);
					} else {
						intent = new Intent(activity, ContactsListActivity.class);
						activity.startActivity(intent);
					}
				}
			}
		});
	}

	// 首页列表跳转
	@Override
	@JavascriptInterface
	public void getList(final int id) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Maps page ids to list extras: -1 gives type 1, 0 gives type 2, 4 gives typeId 4
				// and type 5, 1 gives typeId 1 and type 4; any other id, say 7, is passed as both
				// type 7 and typeId 7.
				if (id == -1) {
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("type", 1);
					// The intent is built on the application context, so it is launched with
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else if (id == 0) {
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("type", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else if (id == 4) {
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("typeId", 4);
					intent.putExtra("type", 5);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else if (id == 1) {
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity.getApplicationContext(), ProductListActivity.class);
					intent.putExtra("type", id);
					intent.putExtra("typeId", id);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
	public void getUrl(final String url) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any URL containing "vs=1" opens unchanged in WapActivity, skipping product
				// detection and userId appending.
				if (url.indexOf("vs=1") > -1) {
					Intent intent = new Intent(activity, WapActivity.class);
					intent.putExtra("url", url);
					activity.startActivity(intent);
				} else {
					// For ".../list/123.html" the substring runs from "/list/" up to ".html",
					// giving "/list/123", and removing "/list/" leaves "123"; a non-integer result
					// falls through to the generic page.
					int begin = url.indexOf("/list/");
					int end = url.indexOf(".html");
					if (begin > -1 && end > -1) {
						String id = url.substring(begin, end).replace("/list/", "");
						if (CommonTools.isInteger(id)) {
							StringBuffer reqUrl = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id);
							if (Constants.user != null) {
								reqUrl.append("&userId=" + Constants.user.getUserId());
							}
							Intent itent = new Intent(activity, InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());

							itent.putExtra("title", "产品详情");

							itent.putExtra("id", id);
							itent.putExtra("ishowRightBtn", true);

							activity.startActivity(itent);
							return;
						}
					}
					Intent intent = new Intent(activity, InsuranceWapActivity.class);
					if (Constants.user != null) {
						// userId is appended only when the URL lacks it: "/a" becomes
						// "/a?userId=7" and "/a?b=1" becomes "/a?b=1&userId=7".
						if (url.indexOf("userId") < 0) {
							if (url.indexOf("?") > -1) {
								intent.putExtra("url", url + "&userId=" + Constants.user.getUserId());
							} else {
								intent.putExtra("url", url + "?" + "userId=" + Constants.user.getUserId());
							}
						} else {
							intent.putExtra("url", url);
						}
					} else {
						intent.putExtra("url", url);
					}

					intent.putExtra("title", "");
					intent.putExtra("ishowRightBtn", false);
					activity.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
	public void getUrl(final String url, final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (url.indexOf("vs=1") > -1) {
					Intent intent = new Intent(activity, WapActivity.class);
					intent.putExtra("url", url);
					activity.startActivity(intent);
				} else {
					int begin = url.indexOf("/list/");
					int end = url.indexOf(".html");
					// Created before the branch, so when both markers are found but the id is not
					// an integer, this intent is launched without a title extra.
					Intent intent = new Intent(activity, InsuranceWapActivity.class);
					if (begin > -1 && end > -1) {
						String id = url.substring(begin, end).replace("/list/", "");
						if (CommonTools.isInteger(id)) {
							StringBuffer reqUrl = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id);
							if (Constants.user != null) {
								reqUrl.append("&userId=" + Constants.user.getUserId());
							}
							Intent itent = new Intent(activity, InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							if (!CommonTools.isNullOrBlank(title)) {
								itent.putExtra("title", title);
							} else {
								itent.putExtra("title", "产品详情");
							}
							itent.putExtra("id", id);
							itent.putExtra("ishowRightBtn", true);

							activity.startActivity(itent);
							return;
						}
					} else {
						if (!CommonTools.isNullOrBlank(title)) {
							intent.putExtra("title", title);
						} else {
							intent.putExtra("title", "");
						}
					}
					if (Constants.user != null) {
						if (url.indexOf("userId") < 0) {
							if (url.indexOf("?") > -1) {
								intent.putExtra("url", url + "&userId=" + Constants.user.getUserId());
							} else {
								intent.putExtra("url", url + "?" + "userId=" + Constants.user.getUserId());
							}
						} else {
							intent.putExtra("url", url);
						}
					} else {
						intent.putExtra("url", url);
					}
					intent.putExtra("ishowRightBtn", false);
					activity.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
	public void index() {
		// Marks the home page state: the return button closes the screen outright and the
		// send-client button is shown.
		activity.returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.sendClientBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@JavascriptInterface
	public void over() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	@JavascriptInterface
	public void orther() {
		// For inner pages the return button walks back through WebView history and only closes the
		// screen when there is none.
		activity.returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mWebView.canGoBack()) {
					activity.finish();
				} else {
					mWebView.goBack();
				}
			}
		});
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.sendClientBtn.setVisibility(View.GONE);
			}
		});
	}

	// 客服拨打电话
	@Override
	@JavascriptInterface
	public void linkListener(final String phone) {
		// Asks for confirmation before dialling; ACTION_CALL places the call directly, which needs
		// the CALL_PHONE permission.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name), "取消", "呼叫", "是否呼叫" + phone + "！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						dissConfrim();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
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
	 * Clearing the field after dismissing means a repeated call is a no-op instead of dismissing
	 * the same dialog twice.
	 */
	private void dissConfrim() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}

	// 支付回调成功返回
	@Override
	@JavascriptInterface
	public void successpay(final String path) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// path is appended directly to Constants.webLink, so the page must send a path
				// beginning with "/". The order detail opens, product state is cleared, the
				// success broadcast is sent, then this screen finishes.
				Intent itent = new Intent(activity, InsuranceWapActivity.class).putExtra("title", "订单详情");
				itent.putExtra("url", Constants.webLink + path);
				activity.startActivity(itent);
				XiaoBao.chearProductApp();
				activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
				activity.finish();
			}
		});

	}

	// 支付页面的返回处理
	@JavascriptInterface
	public void payOrther() {
		// Reroutes the return button so leaving a payment page first asks whether to give up the
		// order.
		appPayGoBack = true;
		activity.returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						payGoback();
					}
				});
				activity.sendClientBtn.setVisibility(View.GONE);
			}
		});
	}

	public void payGoback() {
		// Any earlier dialog is dismissed first so only one confirmation is shown at a time.
		dissConfrimShare();
		confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name), "再看看", "继续支付", "是否确认放弃支付该订单？");
		confrim.addListener(new ConfrimDialog.ConfrimListener() {

			@Override
			public void onRightListener(View v) {
				dissConfrimShare();
			}

			// The left button gives up payment: with web history the page's appback() handles the
			// return, otherwise the screen closes. The right button only closes the dialog.
			@Override
			public void onLeftListener(View v) {
				dissConfrimShare();
				if (activity.mwebview.canGoBack()) {
					mWebView.loadUrl("javascript:appback()");
				} else {
					activity.finish();
				}

			}
		});
		confrim.show();
	}

	// 选择联系人

	@JavascriptInterface
	public void selectContacts() {
		// The chosen contacts come back through onActivityResult and initPhUser, matched by
		// choiceContractResult.
		Intent it = new Intent(activity, ChoiceContactsActivity.class);
		activity.startActivityForResult(it, choiceContractResult);
	}

	@JavascriptInterface
	public void fav(boolean way) {

		// Without a login the user is sent to LoginActivity and no request is made; otherwise the
		// shared params are filled and the POST result is handled by loadFavListener.
		if (!isUserLogin()) {
			Intent login = new Intent(activity, LoginActivity.class);
			activity.startActivity(login);
		} else {
			favParams.put("favId", favId);
			favParams.put("userId", Constants.userId);
			favParams.put("typeId", Constants.FAV_PRODUCT_TYPE);
			if (way) {
				favParams.put("methods", "add");
			} else {
				favParams.put("methods", "cancel");
			}
			POSTModelService service = new POSTModelService(loadFavListener, activity, Constants.appUrl + "/app/fav/fav.do", favParams);
			service.start();
		}

	}

	@JavascriptInterface
	public void setFavId(String favId) {
		// Throws NumberFormatException if the page sends a non-numeric id, leaving the previous
		// favId in place.
		this.favId = Integer.valueOf(favId);
	}

	@JavascriptInterface
	public void nonLogin() {
		Intent login = new Intent(activity, LoginActivity.class);
		activity.startActivity(login);
	}

	@Override
	@JavascriptInterface
	public void confrimInsureLogin() {
		// A guest gets a choice between logging in and continuing; a logged-in user goes straight
		// to the page's gotoNextPage(1).
		if (Constants.user == null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dissConfrimShare();
					confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name), "继续投保", "马上登录", "亲，登录后投保有奖励哦！");
					confrim.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View v) {
							dissConfrimShare();
							// Records InsuranceActivity in Constants.lastGotoClass before
							// launching login for a result with loginContractResult.
							Constants.lastGotoClass = InsuranceActivity.class;
							activity.startActivityForResult(new Intent(activity, LoginActivity.class), loginContractResult);
						}

						@Override
						public void onLeftListener(View v) {
							dissConfrimShare();
							// Continuing as a guest hands control back to the page script.
							mWebView.loadUrl("javascript:gotoNextPage(1)");
						}
					});
					confrim.show();
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:javascript:gotoNextPage(1)");
				}
			});
		}
	}

	public void setFavoritesed() {

		dbUtil.addFavInfo(favId, 0);

	}

	public void setUnFavoritesed() {
		dbUtil.cancelFavInfo(favId, 0);
	}

	@Override
	protected boolean isUserLogin() {
		// Any non-negative userId counts as logged in, including 0.
		return Constants.userId > -1;
	}

	public void backFosJs() {
		mWebView.loadUrl("javascript:backPage()");
	}

	public void setContactsInfo(String jsonStr) {
		// jsonStr is inserted as raw script, so it must already be a valid JavaScript expression
		// such as a JSON array.
		mWebView.loadUrl("javascript:setContactsInfo(" + jsonStr + ")");
	}

	// 返回多个联系人
	public void initPhUser(int requestCode, int resultCode, Intent data) {
		try {
			// Runs only for the contact-picker request code with the multi-select result; the
			// shared list is serialised to JSON, sent to the page, then cleared so the next pick
			// starts empty.
			if (requestCode == choiceContractResult && resultCode == ChoiceContactsActivity.manysuccess) {
				List<InsurenUserInfo> result = Constants.vInfo.getUserList();
				Gson gson = new Gson();
				String jsonString = gson.toJson(result);
				setContactsInfo(jsonString);
				Constants.vInfo.getUserList().clear();
			}
		} catch (Exception e) {

		}
	}

	@Override
	@JavascriptInterface
	public void isUpdate() {

		// When an update is available the page is told through setLoginInfo(1); otherwise the
		// favourite-success broadcast is sent and the screen closes.
		boolean isUpdate = new UpdateVersionService(activity).isUpdate();
		if (isUpdate) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:setLoginInfo(1)");
				}
			});
		} else {
			activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
			activity.finish();
		}
	}
	@JavascriptInterface
	public void isUpdate(String isFinish) {

		boolean isUpdate = new UpdateVersionService(activity).isUpdate();
		if (isUpdate) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:setLoginInfo(1)");
				}
			});
		} else {
			activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
			if("true".equals(isFinish)){
				activity.finish();
			}
		}
	}
	@Override
	public void downloadApk() {
		// Delegates the download to UpdateVersionService with this activity as context.
		new UpdateVersionService(activity).downloadLatestApk();

	}
}
