/*
 * Bridges a WebView page to native Android screens. Each @JavascriptInterface method is callable
 * from page script, and most of them switch to the UI thread with runOnUiThread before they start
 * activities, show dialogs or call back into the page through mWebView.loadUrl("javascript:...").
 * The host screen comes only from getActivity(), so a working instance must override it, and
 * mWebView must be assigned before any method that calls back into the page. Login state lives in
 * the shared Constants fields, and isUserLogin and getUserId refresh Constants.userId from stored
 * preferences. The four version-check methods send the same request to the version endpoint and
 * differ only in what they do after comparing the server version with the installed versionCode.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.param.ApkParam;
import com.velsafen.xiaobai.share.QQListener;
import com.velsafen.xiaobai.share.WeiXinShareServer;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.InsuranceActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.MsgActivity;
import com.velsafen.xiaobai.ui.NonloginExceedingActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.PublicPhotographActivity;
import com.velsafen.xiaobai.ui.TiYongListActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseWapImpl {

	/**
	 * Target of every javascript: callback; it is never assigned here, so it must be set before a
	 * page triggers a callback.
	 */
	protected WebView mWebView;
	/**
	 * Holds the latest confirmation dialog so the dismiss helpers can close it and reset it to
	 * null.
	 */
	protected ConfrimDialog confrim;
	protected DBHelperUtil dbUtil;
	/**
	 * Request codes for startActivityForResult; loginContractResult is the code used when the
	 * login screen is opened from confrimInsureLogin.
	 */
	public int choiceContractResult = 1000010;
	public int loginContractResult = 1000020;
	public int wxPayContractResult = 1000030;


	/**
	 * Returns null here, yet every bridge method dereferences it, so a subclass must return the
	 * live host Activity.
	 */
	protected Activity getActivity() {
		return null;
	}

	/**
	 * A Constants.userId of -1 or below means "not cached yet": for example, a stored preference
	 * of "42" sets userId to 42 and returns true, while a missing or non-numeric value returns
	 * false and leaves userId unchanged.
	 */
	protected boolean isUserLogin() {
		if (Constants.userId <= -1) {
			String str = SystemPrefereUtil.getData(getActivity(), "userId");
			if (CommonTools.isInteger(str)) {
				Constants.userId = Integer.parseInt(str);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * JavaScript bridge calls arrive on a WebView background thread, so finish() is posted to the
	 * UI thread.
	 */
	@JavascriptInterface
	public void colseWindow() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getActivity().finish();
			}
		});
	}

	@JavascriptInterface
	public void takePhoto(final String id, final String action) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Request code 789 lets the host match this photo result in onActivityResult; the
				// page's action string travels as the "requestLink" extra.
				Intent intent = new Intent(getActivity(), PublicPhotographActivity.class).putExtra("id", id).putExtra("requestLink", action);
				getActivity().startActivityForResult(intent, 789);
			}
		});
	}

	@JavascriptInterface
	public void share(final String link, final String title, final String content, final String img, boolean isPromotion) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {


				final HashMap<String, String> shareMap = new HashMap<>();
				shareMap.put("title", title);
				shareMap.put("content", content);
				// Relative paths get the site prefix: a link of "/p/1" becomes Constants.webLink +
				// "/p/1". Null or blank values and values containing "http" are stored unchanged,
				// and images follow the same rule with Constants.staticUrl.
				shareMap.put("link", !CommonTools.isNullOrBlank(link) && link.indexOf("http") == -1 ? Constants.webLink + link : link);
				shareMap.put("imgUrl", !CommonTools.isNullOrBlank(img) && img.indexOf("http") == -1 ? Constants.staticUrl + img : img);
				shareMap.put("appName", getActivity().getString(R.string.app_name));

				ShareWidget.showSheet(getActivity(), shareMap, null, null);
			}
		});
	}

	@JavascriptInterface
	public void shareWechatContent(final String title, final String content, final int type) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The share callbacks below only log the outcome, so the page is never told
				// whether the share succeeded.
				final Bundle params = new Bundle();
				params.putString("title", title); //标题
				params.putString("summary", content); //描述
				params.putString("site","小白保险");
				params.putString("appName", "小白保险");
				params.putInt("contentShare", type);
				WeiXinShareServer weixinShare = new WeiXinShareServer();
				weixinShare.start(getActivity(), params, new QQListener() {
					@Override
					public void oncomplete() {
						LogUtil.Log("complete");
					}

					@Override
					public void oncancel() {
						LogUtil.Log("oncancel");
					}

					@Override
					public void onError() {
						LogUtil.Log("onerror");
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void shareMsg(final String content, final String phone) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ACTION_SENDTO with an smsto: URI opens the messaging app addressed to that
				// number, with the text prefilled through the "sms_body" extra.
				Uri smsToUri = Uri.parse("smsto:" + phone);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", content);
				getActivity().startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void getType(final int id) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// 1 opens the invite screen. 2 and 3 open their lists only when isUserLogin() is
				// true and otherwise open the not-logged-in screen with a matching title. Any
				// other id does nothing.
				if (id == 1) {
					intent = new Intent(getActivity(), InvitingClientsActivity.class);
					getActivity().startActivity(intent);
				} else if (id == 2) {
					if (!isUserLogin()) {
						intent = new Intent(getActivity(), NonloginExceedingActivity.class);
						intent.putExtra("title", "推广奖励表");
						getActivity().startActivity(intent);
					} else {
						intent = new Intent(getActivity(), TiYongListActivity.class);
						getActivity().startActivity(intent);
					}

				} else if (id == 3) {
					if (!isUserLogin()) {
						intent = new Intent(getActivity(), NonloginExceedingActivity.class);
						intent.putExtra("title", "客户资料信息");
						getActivity().startActivity(intent);
					} else {
						intent = new Intent(getActivity(), ContactsListActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		});

	}

	@JavascriptInterface
	public void getPInfo(final int id) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For id 7 the URL is webLink + "/proinfo/detail.do?isApp=1&productId=7", with
				// "&userId=..." appended only when a user object is loaded.
				StringBuffer reqUrl = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(getActivity(), InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				getActivity().startActivity(itent);
			}
		});
	}

	@JavascriptInterface
	public void getPCloseInfo(final int id) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same detail launch as getPInfo, but the current screen is also finished after
				// the new one starts.
				StringBuffer reqUrl = new StringBuffer(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + id);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(getActivity(), InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				getActivity().startActivity(itent);
				getActivity().finish();
			}
		});
	}

	@JavascriptInterface
	public void getList(final int id) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("baseWapimpl");
				// Maps page ids to list filters: -1 gives type 1, 0 gives type 2, 1 gives typeId 1
				// and type 4, and 4 gives typeId 4 and type 5. Any other id passes itself as both
				// type and typeId and is launched without FLAG_ACTIVITY_NEW_TASK.
				if(id == -1){
					Intent intent = new Intent(getActivity(),ProductListActivity.class);
					intent.putExtra("type", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}else if(id == 0){
					Intent intent = new Intent(getActivity(),ProductListActivity.class);
					intent.putExtra("type", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
				else if(id == 1){
					Intent intent = new Intent(getActivity(),ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}else if(id == 4){
					Intent intent = new Intent(getActivity(),ProductListActivity.class);
					intent.putExtra("typeId", 4);
					intent.putExtra("type", 5);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
				else{
					Intent intent = new Intent(getActivity(),ProductListActivity.class);
					intent.putExtra("type", id);
					intent.putExtra("typeId", id);
					getActivity().startActivity(intent);
				}
				
			}
		});

	}

	@JavascriptInterface
	public void linkListener(final String phone) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Asks before dialling. Only the right-hand button starts the call, and both
				// buttons dismiss the dialog first.
				confrim = new ConfrimDialog(getActivity(), getActivity().getString(R.string.app_name), "取消",
						"呼叫", "是否呼叫" + phone + "！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						dissConfrim();
						// ACTION_CALL dials immediately without stopping at the dialer, which is
						// why the confirmation above comes first.
						Intent intent = new Intent(
								"android.intent.action.CALL", Uri.parse("tel:"
								+ phone));
						getActivity().startActivity(intent);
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
	 * Nulling the field after dismissing keeps a second call from dismissing the same dialog
	 * again.
	 */
	private void dissConfrim() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}

	@JavascriptInterface
	public void isUpdate() {
		// If the package lookup throws, the exception is swallowed and the request is sent without
		// the version fields.
		HashMap<String, Object> param = new HashMap<>();
		param.put("packName", getActivity().getPackageName());
		try {
			param.put("ios", "android");
			param.put("versionCode", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
			param.put("versionName", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e1) {
		}
		// onFail is empty, so on a failed request the page receives no callback at all.
		QueryGetModel services = new QueryGetModel(getActivity(), Constants.appUrl + "/app/home/version.do", param, false);
		services.addListener(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				ApkParam pv = (ApkParam) result;
				if (pv != null) {
					// If the lookup fails, versionCode stays 0, so any positive server version
					// counts as newer.
					int versionCode = 0;
					try {
						versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					final int serverCode = pv.getVersion();
					// Server newer, for example 12 against an installed 11: the page is told
					// through setLoginInfo(1). Otherwise the success broadcast is sent, any open
					// message screen is closed and this screen finishes.
					if (serverCode > versionCode) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:setLoginInfo(1)");
							}
						});
					} else if (serverCode <= versionCode) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getActivity().sendBroadcast(new Intent(
										"com.velsafen.xiaobai.main.success.fav"));
								// MsgActivity.msgAv is a static reference, so it is nulled after
								// finish() to keep it from pointing at a closed screen.
								if (MsgActivity.msgAv != null) {
									MsgActivity.msgAv.finish();
									MsgActivity.msgAv = null;
								}
								getActivity().finish();
							}
						});
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
		services.start(new ApkParam());

	}

	@JavascriptInterface
	public void getUpdate() {
		// Same request and comparison as isUpdate. A newer server version calls the page's
		// gotoUpdate() instead.
		HashMap<String, Object> param = new HashMap<>();
		param.put("packName", getActivity().getPackageName());
		try {
			param.put("ios", "android");
			param.put("versionCode", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
			param.put("versionName", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e1) {
		}
		QueryGetModel services = new QueryGetModel(getActivity(), Constants.appUrl + "/app/home/version.do", param, false);
		services.addListener(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				ApkParam pv = (ApkParam) result;
				if (pv != null) {
					int versionCode = 0;
					try {
						versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					final int serverCode = pv.getVersion();
					if (serverCode > versionCode) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:gotoUpdate()");
							}
						});
					} else if (serverCode <= versionCode) {
						getActivity().sendBroadcast(new Intent(
								"com.velsafen.xiaobai.main.success.fav"));
						if (MsgActivity.msgAv != null) {
							MsgActivity.msgAv.finish();
							MsgActivity.msgAv = null;
						}
						getActivity().finish();
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
		services.start(new ApkParam());

	}

	/**
	 * isFinish is compared with the exact string "true". Unlike isUpdate, the up-to-date branch
	 * never finishes the current screen and only closes the message screen when asked.
	 */
	@JavascriptInterface
	public void isSetUpdate(final String isFinish) {
		HashMap<String, Object> param = new HashMap<>();
		param.put("packName", getActivity().getPackageName());
		try {
			param.put("ios", "android");
			param.put("versionCode", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
			param.put("versionName", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e1) {
		}
		QueryGetModel services = new QueryGetModel(getActivity(), Constants.appUrl + "/app/home/version.do", param, false);
		services.addListener(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				ApkParam pv = (ApkParam) result;
				if (pv != null) {
					int versionCode = 0;
					try {
						versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					final int serverCode = pv.getVersion();
					if (serverCode > versionCode) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:setLoginInfo(1)");
							}
						});
					} else if (serverCode <= versionCode) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isFinish.equals("true")) {
									if (MsgActivity.msgAv != null) {
										MsgActivity.msgAv.finish();
										MsgActivity.msgAv = null;
									}
								}
							}
						});
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
		services.start(new ApkParam());

	}

	/**
	 * 检查更新，js调用，提示结果给页面。
	 */
	@JavascriptInterface
	public void isUpdateForJs() {
		HashMap<String, Object> param = new HashMap<>();
		param.put("packName", getActivity().getPackageName());
		try {
			param.put("ios", "android");
			param.put("versionCode", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
			param.put("versionName", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e1) {
		}
		QueryGetModel services = new QueryGetModel(getActivity(), Constants.appUrl + "/app/home/version.do", param, false);
		services.addListener(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				ApkParam pv = (ApkParam) result;
				if (pv != null) {
					int versionCode = 0;
					try {
						versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					final int serverCode = pv.getVersion();
					if (serverCode > versionCode) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:isUpdateResult('true')");
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:isUpdateResult('false')");
							}
						});
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
		services.start(new ApkParam());
	}

	/**
	 * Returned straight to the calling script. The value is -1 when the package lookup fails.
	 */
	@JavascriptInterface
	public int getVersion() {
		int versionCode = -1;
		try {

			// ---get the package info---
			versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@JavascriptInterface
	public void downloadApk() {
		// The update check itself is handled by UpdateVersionService; false is passed both to the
		// constructor and to checkUpdate.
		UpdateVersionService uvs = new UpdateVersionService(getActivity(), false);
		uvs.checkUpdate(false);
	}

	@JavascriptInterface
	public void redirectFav() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same exit sequence as the up-to-date branch of isUpdate: broadcast, close the
				// message screen, then finish this screen.
				getActivity().sendBroadcast(new Intent(
						"com.velsafen.xiaobai.main.success.fav"));
				if (MsgActivity.msgAv != null) {
					MsgActivity.msgAv.finish();
					MsgActivity.msgAv = null;
				}
				getActivity().finish();
			}
		});
	}

	@JavascriptInterface
	public void getInsuUrl(final String url) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent;
				// Any URL containing "vs=1", such as "/a?vs=1", goes to WapActivity unchanged. All
				// others go to InsuranceWapActivity, with Constants.webLink prefixed when "http"
				// is absent.
				if (url.indexOf("vs=1") > -1) {
					mainIntent = new Intent(getActivity(), WapActivity.class);
					mainIntent.putExtra("url", url);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(mainIntent);
				}
				else {
					mainIntent = new Intent(getActivity(), InsuranceWapActivity.class);
					mainIntent.putExtra("url", url.indexOf("http") == -1 ? Constants.webLink + url : url);
					mainIntent.putExtra("title", "");
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(mainIntent);
				}
				// 跳转到其他的界面。
			}
		});
	}

	/**
	 * Overload that opens an activity by class name, passing extras from a JSON array of objects.
	 */
	@JavascriptInterface
	public void getInsuUrl(final String param, final String activityName) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// An unknown class name throws ClassNotFoundException, which the catch below
					// logs, and nothing is opened.
					Class onwClass = Class.forName(activityName);
					// only the app's web screens may be opened by a page
					if (!BaseWapActivity.class.isAssignableFrom(onwClass)) {
						return;
					}

					Intent i = new Intent(getActivity(), onwClass);
					// param must be a JSON array of objects. Every value is turned into a String
					// extra, so '[{"url":"/x","id":5}]' yields url="/x" and id="5", and a repeated
					// key keeps the last value.
					JSONArray j = new JSONArray(param);
					for (int k = 0; k < j.length(); k++) {
						JSONObject jsonObject = j.getJSONObject(k);
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String type = iterator.next();
							i.putExtra(type, jsonObject.get(type) + "");
						}
					}
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@JavascriptInterface
	public void successpay(final String path) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// path is always appended to Constants.webLink, so the page must pass a
				// site-relative path.
				Intent itent = new Intent(getActivity(),InsuranceWapActivity.class).putExtra("title", "订单详情");
				itent.putExtra("url", Constants.webLink+path);
				getActivity().startActivity(itent);
				XiaoBao.chearProductApp();
				// The order-success broadcast is sent before this screen finishes, so receivers
				// can update while the detail screen opens.
				getActivity().sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
				getActivity().finish();
			}
		});
	}
	@JavascriptInterface
	public int getUserId(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
			});
		// The preference is reread on every call. If it is not an integer, the current
		// Constants.userId is returned as it stands.
		String str = SystemPrefereUtil.getData(getActivity(), "userId");
		if (CommonTools.isInteger(str)) {
			Constants.userId = Integer.parseInt(str);
			LogUtil.Log("userId:"+str);
		}
		return  Constants.userId;
	}

	@JavascriptInterface
	public void openWxPlay() {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The native side only forwards the request back to the page script showWxPay().
				mWebView.loadUrl("javascript:showWxPay()");
			}
		});
	}

	@JavascriptInterface
	public void confrimInsureLogin() {
		// Checks the loaded user object instead of calling isUserLogin(), so a cached userId alone
		// does not skip the prompt.
		if (Constants.user == null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Closes any earlier dialog before the field is overwritten.
					dissConfrimShare();
					confrim = new ConfrimDialog(getActivity(), getActivity().getString(R.string.app_name), "继续投保",
							"马上登录", "亲，登录后投保有奖励哦！");
					confrim.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onLeftListener(View v) {
							dissConfrimShare();
							// "Continue" tells the page to go to its next step without logging in.
							mWebView.loadUrl("javascript:gotoNextPage(1)");
						}

						@Override
						public void onRightListener(View v) {
							dissConfrimShare();
							// Records InsuranceActivity in Constants.lastGotoClass before opening
							// the login screen, whose result comes back under loginContractResult.
							Constants.lastGotoClass = InsuranceActivity.class;
							getActivity().startActivityForResult(
									new Intent(getActivity(), LoginActivity.class)
									, loginContractResult);
						}
					});
					confrim.show();
				}
			});
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:gotoNextPage(1)");
				}
			});
		}
	}

	@JavascriptInterface
	public void payPageUserScore() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Constants.user != null) {
					// The id is passed only when a user object is loaded. Otherwise appsetScore()
					// is called with no argument.
					mWebView.loadUrl("javascript:appsetScore(" + Constants.userId + ")");
				} else {
					mWebView.loadUrl("javascript:appsetScore()");
				}
			}
		});
	}

	/**
	 * Same reset as dissConfrim but protected, so subclasses can close the dialog as well.
	 */
	protected void dissConfrimShare() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}

}
