/*
 * Serves as a JavaScript bridge that lets pages in a WebView control the hosting
 * InsuranceWapActivity: share data, back, close and send buttons, product detail navigation,
 * login, contact picking and favourite toggling. Bridge methods are called off the main thread, so
 * most of them post their work with runOnUiThread before touching views or starting activities.
 * Results go back into the page through loadUrl("javascript:...") calls. setFavId must run before
 * fav, since fav sends the stored favId. initPhUser must be fed the activity's onActivityResult
 * arguments so that picked contacts reach the page.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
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
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;
import java.util.List;

public class WxbPenatesInsuranceImpl extends BaseWapImpl {
	/**
	 * Request codes passed to startActivityForResult; initPhUser matches choiceContractResult
	 * against the incoming requestCode.
	 */
	public int choiceContractResult = 1000010;
	public int loginContractResult = 1000020;
	public int wxPayContractResult = 1000030;
	public boolean appPayGoBack = false;

	private InsuranceWapActivity activity;
	OrderInfo info = new OrderInfo();
	private int favId;
	HashMap<String, Object> favParams = new HashMap<String, Object>();
	/**
	 * Reads "methods" from the shared favParams when the response arrives, so it acts on whatever
	 * the latest fav call stored; on failure it returns before touching the database or
	 * broadcasting.
	 */
	private OnAsynchUpdateListener loadFavListener = new OnAsynchUpdateListener() {
		@Override
		public void onProgressUpdate(boolean isSuccess, WArrayList result) {
			LogUtil.Log("发送收藏广播");
			if (!isSuccess) {
				return;
			}
			if (("" + favParams.get("methods")).equals("add")) {
				activity.showTipInfo("收藏成功");
				setFavoritesed();
			} else {
				activity.cancelTipInfo();
				setUnFavoritesed();
			}

			// Broadcasts the favourite change on every successful add or cancel.
			Intent mIntent = new Intent("com.velsafen.xiaobai.fav");
			activity.sendBroadcast(mIntent);

		}

	};

	public WxbPenatesInsuranceImpl(BaseActivity baseActivity, WebView webView,
			DBHelperUtil db) {

		activity = (InsuranceWapActivity) baseActivity;
		mWebView = webView;
		dbUtil = db;
		// Publishes this OrderInfo globally so the contact picker can fill its user list, which
		// initPhUser later reads and clears.
		Constants.vInfo = info;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@JavascriptInterface
	public void loginShare() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.confrimShareLogin();
			}
		});
	}

	@JavascriptInterface
	public void setShare(String title, String content, String url,
			String imgUrl, String type) {
		activity.content = content;
		activity.title = title;
		activity.murl = url;
		activity.imgUrl = imgUrl;
		activity.type = type;
	}

	/**
	 * 调用分享
	 */
	@JavascriptInterface
	public void goShare() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.shareUser();
			}
		});
	}

	@JavascriptInterface
	public void setTopUrl(String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.topUrlString = url;
			}
		});
	}

	/**
	 * 回调的地址
	 * 
	 * @param url
	 * @param titile
	 */
	@JavascriptInterface
	public void getUrl(final String url, final String titile) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String reqUrl = url;
				int begin = reqUrl.indexOf("/list/");
				int end = reqUrl.indexOf(".html");
				if (begin > -1 && end > -1) {
					// substring stops before ".html", so replacing "/list/" leaves just the id
					// text; a non-numeric id falls through to the generic branch below.
					String id = reqUrl.substring(begin, end).replace("/list/",
							"");
					if (CommonTools.isInteger(id)) {
						StringBuffer buffer = new StringBuffer(Constants.webLink
								+ "/proinfo/detail.do?isApp=1&productId=" + id);
						if (Constants.user != null) {
							buffer.append("&userId=" + Constants.user.getUserId());
						}
						Intent itent = new Intent(activity,
								InsuranceWapActivity.class);
						itent.putExtra("url", buffer.toString());

						if (!CommonTools.isNullOrBlank(titile)) {
							itent.putExtra("title", titile);
						} else {
							itent.putExtra("title", "产品详情");
						}
						itent.putExtra("id", id);
						itent.putExtra("ishowRightBtn", true);
						activity.startActivity(itent);
						// Returning here keeps the generic intent below from also starting.
						return;
					}
				}
				Intent intent = new Intent(activity,
						InsuranceWapActivity.class);
				if (Constants.user != null) {
					if (reqUrl.indexOf("?") > -1) {
						intent.putExtra("url", url + "&userId="+Constants.user.getUserId());
					} else {
						intent.putExtra("url", url + "?userId="+Constants.user.getUserId());
					}
				} else {
					intent.putExtra("url", url);
				}

				intent.putExtra("title", "");
				intent.putExtra("ishowRightBtn", false);
				activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void index() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Root-page mode: back always finishes the activity, the close button is hidden
				// and the send button shown.
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});

				activity.bclose.setVisibility(View.GONE);
				activity.sendClientBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@JavascriptInterface
	public void orther() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Inner-page mode: back walks the WebView history, except on the recommend list
				// page or when there is no history, where it finishes the activity.
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mWebView.canGoBack()) {
							activity.finish();
						} else {
							if (activity.url.indexOf("recommend/list.jsp") > -1) {
								activity.finish();
							} else {
								mWebView.goBack();
							}
						}
					}
				});
				activity.bclose.setVisibility(View.VISIBLE);
				activity.sendClientBtn.setVisibility(View.GONE);
			}
		});
	}

	@JavascriptInterface
	public void settings(final boolean back, final boolean colse,
			final boolean send) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.returnBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (back) {
							if (!mWebView.canGoBack()) {
								activity.finish();
							} else {

								if (activity.url
										.indexOf("recommend/list.jsp") > -1) {
									activity.finish();
								} else {
									mWebView.goBack();
								}
							}
						} else {
							activity.finish();
						}
					}
				});
				if (colse) {
					activity.bclose.setVisibility(View.VISIBLE);
				} else {
					activity.bclose.setVisibility(View.GONE);
				}
				if (send) {
					activity.sendClientBtn.setVisibility(View.VISIBLE);
				} else {
					activity.sendClientBtn.setVisibility(View.GONE);
				}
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
	public void payOrther() {
		// Marks that the page is in a payment flow; from now on back asks for confirmation through
		// payGoback instead of navigating.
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

	/**
	 * Left button ("再看看") leaves the payment: it calls the page's appback() if there is history,
	 * otherwise it finishes. Right button ("继续支付") only closes the dialog. Any earlier dialog is
	 * dismissed first so only one is shown.
	 */
	public void payGoback() {
		dissConfrimShare();
		confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name), "再看看",
				"继续支付", "是否确认放弃支付该订单？");
		confrim.addListener(new ConfrimDialog.ConfrimListener() {

			@Override
			public void onRightListener(View v) {
				dissConfrimShare();
			}

			@Override
			public void onLeftListener(View v) {
				dissConfrimShare();
				if (activity.mwebview.canGoBack()) {
					// 刷状态
					mWebView.loadUrl("javascript:appback()");
				} else {
					activity.finish();
				}
			}
		});
		confrim.show();
	}

	/**
	 * 跳转到通讯录
	 */
	@JavascriptInterface
	public void selectContacts() {
		Intent it = new Intent(activity, ChoiceContactsActivity.class);
		activity.startActivityForResult(it, choiceContractResult);
	}
	
	/**
	 * 收藏
	 * @param way
	 */
	@JavascriptInterface
	public void fav(boolean way) {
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
			new POSTModelService(loadFavListener, activity, Constants.appUrl
					+ "/app/fav/fav.do", favParams).start();
		}
	}

	@JavascriptInterface
	public void setFavId(String favId) {
		// A non-numeric string makes Integer.valueOf throw NumberFormatException, which leaves the
		// previous favId in place.
		this.favId = Integer.valueOf(favId);
	}

	@JavascriptInterface
	public void nonLogin() {
		Intent login = new Intent(activity, LoginActivity.class);
		activity.startActivity(login);
	}
	
	/**
	 * These write the local favourite record with a fixed second argument of 0, mirroring the
	 * server state after a successful request.
	 */
	public void setFavoritesed() {
		dbUtil.addFavInfo(favId, 0);
	}

	public void setUnFavoritesed() {
		dbUtil.cancelFavInfo(favId, 0);
	}

	@Override
	protected boolean isUserLogin() {
		// Any userId of 0 or above counts as logged in; -1 or below means logged out.
		return Constants.userId > -1;
	}

	public void backFosJs() {
		mWebView.loadUrl("javascript:backPage()");
	}

	/**
	 * 返回联系人信息
	 * 
	 * @param jsonStr
	 */
	public void setContactsInfo(String jsonStr) {
		// jsonStr is put into the script as a raw JavaScript literal, so it must be valid JSON
		// such as an array.
		mWebView.loadUrl("javascript:setContactsInfo(" + jsonStr + ")");
	}

	public void initPhUser(int requestCode, int resultCode, Intent data) {
		try {
			// Only a multi-select success result from the contact picker is handled. The list is
			// read from the shared OrderInfo and serialized with Gson, then cleared so the next
			// pick starts empty.
			if (requestCode == choiceContractResult
				&& resultCode == ChoiceContactsActivity.manysuccess) {

			
				List<InsurenUserInfo> result = Constants.vInfo.getUserList();
				
				// 利用gson将bean list转换为json
				Gson gson = new Gson();
				String jsonString = gson.toJson(result);
				setContactsInfo(jsonString);
				Constants.vInfo.getUserList().clear();
			
		}
		} catch (Exception e) {
		}
	}

	/**
	 * 分享
	 */
	@JavascriptInterface
	public void share(final String link,final String title, final String content, final String img) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				shareMap.put("title", title);
				shareMap.put("content", content);
				// Relative paths get a base prefix: link "/p/1" becomes webLink + "/p/1", and img
				// gets staticUrl. A value containing "http" anywhere, or a blank value, is used
				// unchanged.
				shareMap.put("link", !CommonTools.isNullOrBlank(link) && link.indexOf("http") == -1 ? Constants.webLink + link : link);
				shareMap.put("imgUrl", !CommonTools.isNullOrBlank(img) && img.indexOf("http") == -1 ? Constants.staticUrl + img : img);
				shareMap.put("appName", activity.getString(R.string.app_name));
				ShareWidget.showSheet(activity, shareMap, null,null);
			}
		});
	}

	/**
	 * 详情
	 */
	@JavascriptInterface
	public void detailPage(final int reqauthen){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Constants.user != null) {
					// Calls setLoginInfo(userId, status, userName, mobile, inviteNum, reqauthen)
					// with every argument quoted. When logged out it sends the fixed values 0, -1,
					// three empty strings and 0.
					mWebView.loadUrl("javascript:setLoginInfo(" + "'" + Constants.user.getUserId()
							+ "'," + "'" + Constants.user.getStatus() + "','"
							+ jsEscape(Constants.user.getUserName()) + "','" + jsEscape(Constants.user.getMobile())
							+ "','" + Constants.user.getInviteNum() + "','" + reqauthen + "')");
				}else{
					mWebView.loadUrl("javascript:setLoginInfo(0,-1,'','','',0)");
				}
			}
		});
	}

	/**
	 * 转义后可放入单引号包围的 JS 字符串
	 */
	private static String jsEscape(Object value) {
		// Backslashes are doubled first so the escapes added afterwards are not escaped again; for
		// example O'Neil becomes O\'Neil. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 调用去认证
	 */
	@JavascriptInterface
	public void authentication() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.authentication();
			}
		});
	}
	/**
	 * 调用登录
	 */
	@JavascriptInterface
	public void login() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.login();
			}
		});
	}
}
