/*
 * Routes an incoming url extra either to a native screen or into an embedded WebView. onCreate
 * first scans the url for goto_ tokens in a fixed order. The first match starts the mapped
 * activity, or the login or register screen when Constants.user is null, and in most branches
 * finishes this one. Only when no branch returns does it set up the WebView, install a client, and
 * load the url or a bundled error page. The client's shouldOverrideUrlLoading repeats the same
 * token routing for links followed inside the page, and both the return button and the hardware
 * back key walk the WebView history before closing.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;

public class AdInfoActivity extends OldBaseActivity {
	/**
	 * Page view from web_layout; assigned in onCreate before any routing and read later by the
	 * WebView client, the return button, onKeyDown and the show/hide helpers.
	 */
	private WebView mwebview;

	/**
	 * Tokens are matched with indexOf, so they may sit anywhere in the url and the first branch
	 * that matches wins; for example a url holding both goto_msg and goto_money opens
	 * CommissionActivity, because goto_money is tested earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		mwebview = (WebView) findViewById(R.id.wap_view);

		// This same string drives both the token routing below and the final WebView load.
		final String url = getIntent().getStringExtra("url");
		// A stored user opens the user-info screen, otherwise login opens; either way this
		// activity finishes and returns before any WebView work.
		if (url.indexOf("goto_userInfo") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						UserInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			finish();
			return;
		} else if (url.indexOf("goto_register") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						UserInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
			finish();
			return;
		} else if (url.indexOf("goto_product_detail") > -1) {
			// Splitting on ':' puts the product id in the second segment, e.g.
			// "goto_product_detail:25" gives ["goto_product_detail", "25"], so productId is 25.
			String[] urlsStrings = url.split(":");
			// The login check runs before the length check, so a user who is not logged in reaches
			// registration even when the url has no id segment.
			if (Constants.user == null) {
				Intent intent = new Intent(AdInfoActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			// With fewer than two segments no return happens, so control drops out of the chain
			// into the WebView setup below.
			if (urlsStrings.length >= 2) {
				// Example: for id 25 the request becomes Constants.webLink +
				// "/proinfo/detail.do?isApp=1&productId=25&userId=" followed by the stored user's
				// id.
				StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/detail.do?isApp=1&productId="
						+ urlsStrings[1]);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(AdInfoActivity.this,
						InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				// The id segment must be a decimal integer, because Integer.valueOf throws
				// NumberFormatException otherwise and nothing here catches it.
				itent.putExtra("id", Integer.valueOf(urlsStrings[1]));
				startActivity(itent);
				finish();
				return;
			}
		} else if (url.indexOf("goto_product_list") > -1) {
			// No login check in this branch: the product list opens for anyone.
			String[] urlsStrings = url.split(":");
			if (urlsStrings.length >= 2) {
				String typeIdString = urlsStrings[1];
				// The number maps to extras as follows: 1 and 2 set only type, 3 sets type and
				// typeId to 3, 4 sets type 4 with typeId 1, and any other n sets both to n; e.g.
				// "goto_product_list:4" gives type=4, typeId=1.
				int i = Integer.parseInt(typeIdString);
				if (i == 1) {
					Intent intent = new Intent(AdInfoActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					finish();
					return;
				} else if (i == 2) {
					Intent intent = new Intent(AdInfoActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
					finish();
					return;
				} else if (i == 3) {
					Intent intent = new Intent(AdInfoActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("typeId", 3);
					startActivity(intent);
					finish();
					return;
				} else if (i == 4) {
					Intent intent = new Intent(AdInfoActivity.this,
							ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					startActivity(intent);
					finish();
					return;
				} else {
					Intent intent = new Intent(AdInfoActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", i);
					intent.putExtra("typeId", i);
					startActivity(intent);
					finish();
					return;
				}
			}
		} else if (url.indexOf("goto_group_insurance") > -1) {
				// Group insurance opens without checking for a stored user.
				Intent intent = new Intent(AdInfoActivity.this,
						GroupInsuranceActivity.class);
				startActivity(intent);
				finish();
				return;
		} else if (url.indexOf("goto_lottery") > -1 && url.indexOf("goto_lottery_detail") == -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						LotteyChangeActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		} else if (url.indexOf("goto_password") > -1) {
			// Like goto_group_insurance, the password-recovery screen needs no login.
			Intent intent = new Intent(AdInfoActivity.this,
					FindPwdOneActivity.class);
			startActivity(intent);
			finish();
			return;
		} else if (url.indexOf("goto_inviting") > -1) {
			// This and the following plain branches share one pattern: a stored user opens the
			// target screen, otherwise login opens, and both paths finish this activity and
			// return.
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						InvitingClientsActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		} else if (url.indexOf("goto_tuguangList") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						TiYongListActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		} else if (url.indexOf("goto_custom_list") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						ContactsListActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		} else if (url.indexOf("goto_add_custom") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						AddContactsActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		} else if (url.indexOf("goto_lottery_detail") > -1) {
			// Login is checked first, so the url is only split for a stored user.
			if (Constants.user == null) {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			String[] urlsStrings = url.split(":");
			// Needs id and name segments: "goto_lottery_detail:7:abc" splits into three parts,
			// giving id 7 and name "abc". With fewer parts, control falls through to the WebView
			// setup.
			if (urlsStrings.length >= 3) {
					Intent lotIntent = new Intent(AdInfoActivity.this,
							ChouMoneyActivity.class);
					lotIntent.putExtra("name", urlsStrings[2]);
					lotIntent.putExtra("id", Integer.parseInt(urlsStrings[1]));
					startActivity(lotIntent);
					finish();
					return;
			}
		}else if (url.indexOf("goto_order_list") > -1) {
			if (Constants.user == null) {
				Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			// Only a broadcast with this action is sent; no activity starts and this one is not
			// finished, so execution continues into the WebView setup, which loads the url itself
			// or the error page.
			sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
		}  else if (url.indexOf("goto_order_detail") > -1) {
			if (Constants.user == null) {
				Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			String[] urlsStrings = url.split(":");
			if (urlsStrings.length >= 2) {
				// Example: "goto_order_detail:88" produces Constants.webLink +
				// "/proinfo/findOrder.do?oid=88&isApp=true&ao=true", opened in
				// OrderManagementWapActivity; the oid segment is passed as text, so no numeric
				// parse applies.
				StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/findOrder.do?oid="
						+ urlsStrings[1]+"&isApp=true&ao=true");
				Intent itent = new Intent(AdInfoActivity.this,
						OrderManagementWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				startActivity(itent);
				finish();
				return;
			}
		}else if (url.indexOf("goto_money") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						CommissionActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}else if (url.indexOf("goto_msg") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						MsgActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}else if (url.indexOf("goto_linkus") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						ChatActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}else if (url.indexOf("goto_aboutus") > -1) {
			if (Constants.user != null) {
				Intent intent = new Intent(AdInfoActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}else if (url.indexOf("goto_tiyan") > -1) {
			if (Constants.user != null) {
				Intent itent = new Intent(AdInfoActivity.this, LotteryIntroductoryPageWapActivity.class);
				// The experience page is built from Constants.appUrl and Constants.userId, not
				// from the user object as the product-detail branch does.
				itent.putExtra("url", Constants.appUrl+"/app/lottey/returnExperiencePage.do?userId=" + Constants.userId);
				startActivity(itent);
				finish();
				return;
			} else {
				Intent intent = new Intent(AdInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}
		// Reached only when no branch above returned: no token matched, a token's url had too few
		// segments, or goto_order_list was handled.
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		// JavaScript and DOM storage are on so scripted pages run; file access is off, while the
		// bundled error page still loads because android_asset URLs are exempt from that setting.
		WebSettings webSettings = mwebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);

		// Wide viewport together with overview mode, set a few lines below, lays the page out at
		// its own width and zooms out to fit the screen.
		webSettings.setUseWideViewPort(true);

		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		mwebview.requestFocus();
		webSettings.setLoadWithOverviewMode(true);
		// The loading view stays up and the WebView hidden until onPageFinished calls showData;
		// after an error, the error page's own finish also reaches that call.
		hideData();
		// Client shared by every navigation in this view, including the first load below.
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Swaps the loading view for the page each time any page finishes, including
				// redirects and the error page.
				showData();
				super.onPageFinished(view, url);
			}

			// Always returns true, so the WebView never navigates on its own: matched tokens start
			// native screens, and every other URL is loaded explicitly through view.loadUrl. When
			// a token link has too few segments, the link is consumed, nothing opens, and this
			// activity stays on the current page.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// PDF links are handed to the stock browser component by explicit class name. If
				// that activity is absent, any viewer is asked, and a tip shows when none opens.
				if (url.indexOf(".pdf") > -1) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						startActivity(intent);
					} catch (Exception ex) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e1) {
							Toast.makeText(AdInfoActivity.this, "无法打开该文件", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (url.indexOf("goto_userInfo") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else{
						Intent intent = new Intent(AdInfoActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
					// finish runs after either screen starts, so following this link from the page
					// closes the web view.
					finish();
				} else if (url.indexOf("goto_register") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else{
						Intent intent = new Intent(AdInfoActivity.this,
								RegisterActivity.class);
						startActivity(intent);
					}
					finish();
				} else if (url.indexOf("goto_product_detail") > -1) {
					String[] urlsStrings = url.split(":");
					// Here the login check wraps the length check; a stored user with a
					// one-segment link gets no screen change and no finish.
					if (Constants.user != null) {
						if (urlsStrings.length >= 2) {
							StringBuffer reqUrl = new StringBuffer(
									Constants.webLink
											+ "/proinfo/detail.do?isApp=1&productId="
											+ urlsStrings[1]);
							if (Constants.user != null) {
								reqUrl.append("&userId="
										+ Constants.user.getUserId());
							}
							Intent itent = new Intent(AdInfoActivity.this,
									InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							itent.putExtra("title", "产品详情");
							itent.putExtra("id", Integer.valueOf(urlsStrings[1]));
							startActivity(itent);
							finish();
						}
					}  else{
						Intent intent = new Intent(AdInfoActivity.this,RegisterActivity.class);
						startActivity(intent);
						finish();
						return true;
					}
				} else if (url.indexOf("goto_product_list") > -1) {
					String[] urlsStrings = url.split(":");
					if (urlsStrings.length >= 2) {
						String typeIdString = urlsStrings[1];
						// Same numeric mapping as in onCreate; a non-numeric type segment makes
						// Integer.parseInt throw inside this callback.
						int i = Integer.parseInt(typeIdString);
						if (i == 1) {
							Intent intent = new Intent(AdInfoActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
							finish();
						} else if (i == 2) {
							Intent intent = new Intent(AdInfoActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", 2);
							startActivity(intent);
							finish();
						} else if (i == 3) {
							Intent intent = new Intent(AdInfoActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("typeId", 3);
							startActivity(intent);
							finish();
						} else if (i == 4) {
							Intent intent = new Intent(AdInfoActivity.this,
									ProductListActivity.class);
							intent.putExtra("typeId", 1);
							intent.putExtra("type", 4);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(AdInfoActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", i);
							intent.putExtra("typeId", i);
							startActivity(intent);
							finish();
						}
					}
				} else if (url.indexOf("goto_group_insurance") > -1) {
					Intent intent = new Intent(AdInfoActivity.this,GroupInsuranceActivity.class);
					startActivity(intent);
					finish();
				} else if (url.indexOf("goto_lottery") > -1 && url.indexOf("goto_lottery_detail") == -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,LotteyChangeActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (url.indexOf("goto_password") > -1) {
					Intent intent = new Intent(AdInfoActivity.this, FindPwdOneActivity.class);
					startActivity(intent);
					finish();
				} else if (url.indexOf("goto_inviting") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,InvitingClientsActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (url.indexOf("goto_tuguangList") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,TiYongListActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (url.indexOf("goto_custom_list") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,ContactsListActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (url.indexOf("goto_add_custom") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,AddContactsActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (url.indexOf("goto_lottery_detail") > -1) {
					// A stored user with fewer than three segments gets no action; the link is
					// just consumed.
					if (Constants.user != null) {
						String[] urlsStrings = url.split(":");
						if (urlsStrings.length >= 3) {
							Intent lotIntent = new Intent(AdInfoActivity.this,ChouMoneyActivity.class);
							lotIntent.putExtra("name", urlsStrings[2]);
							lotIntent.putExtra("id", Integer.parseInt(urlsStrings[1]));
							startActivity(lotIntent);
							finish();
						}
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if (url.indexOf("goto_order_list") > -1) {
					if (Constants.user != null) {
						// As in onCreate, only the broadcast is sent; the activity stays open and
						// the current page remains shown.
						sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (url.indexOf("goto_order_detail") > -1) {
					if (Constants.user != null) {
						String[] urlsStrings = url.split(":");
						if (urlsStrings.length >= 2) {
							StringBuffer reqUrl = new StringBuffer(Constants.webLink
									+ "/proinfo/findOrder.do?oid="
									+ urlsStrings[1]+"&isApp=true&ao=true");
							Intent itent = new Intent(AdInfoActivity.this,OrderManagementWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							startActivity(itent);
							finish();
						}
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if (url.indexOf("goto_money") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,CommissionActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if (url.indexOf("goto_msg") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,MsgActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if (url.indexOf("goto_linkus") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,ChatActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if (url.indexOf("goto_aboutus") > -1) {
					if (Constants.user != null) {
						Intent intent = new Intent(AdInfoActivity.this,AboutUsActivity.class);
						startActivity(intent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if (url.indexOf("goto_tiyan") > -1) {
					if (Constants.user != null) {
						Intent itent = new Intent(AdInfoActivity.this, LotteryIntroductoryPageWapActivity.class);
						// Same experience page URL as in onCreate, built from Constants.appUrl and
						// Constants.userId.
						itent.putExtra("url", Constants.appUrl+"/app/lottey/returnExperiencePage.do?userId=" + Constants.userId);
						startActivity(itent);
						finish();
					} else{
						Intent intent = new Intent(AdInfoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					// Any URL without a token and without .pdf is loaded into this same view, so
					// ordinary links keep browsing in place.
					view.loadUrl(url);
				}
				return true;
			}

			// On a load error the failing URL is logged and the bundled error page is loaded over
			// it, which in turn brings onPageFinished and showData.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.Log(failingUrl);
				mwebview.loadUrl("file:///android_asset/error/error.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		// Installed before the first loadUrl so the initial page and its redirects already pass
		// through the token routing.
		mwebview.setWebViewClient(webViewClient);
		mwebview.requestFocus();
		// Only URLs whose trimmed scheme is "http" or "https" (case-insensitive) are loaded. Other
		// schemes and blank values show the local error page. The untrimmed string is what
		// gets loaded.
		if (!CommonTools.isNullOrBlank(url)
				&& ("http".equalsIgnoreCase(Uri.parse(url.trim()).getScheme())
						|| "https".equalsIgnoreCase(Uri.parse(url.trim()).getScheme()))) {
			mwebview.loadUrl(url);
		} else {
			mwebview.loadUrl("file:///android_asset/error/error.html");
		}
		// The title-bar return button steps back through the WebView history and only closes the
		// activity when there is nothing left to go back to.
		setReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mwebview.canGoBack()) {
					mwebview.goBack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * The hardware back key follows the same rule as the return button; other keys, and back with
	 * an empty history, go to the base class handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) {
			mwebview.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the loading view and shows the page; hideData does the reverse, so after either call
	 * exactly one of the two is visible.
	 */
	public void showData() {
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		mwebview.setVisibility(View.VISIBLE);
	}

	/**
	 * Called once in onCreate before the client is set, so the loading view covers the screen
	 * until the first page finishes.
	 */
	public void hideData() {
		findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		mwebview.setVisibility(View.GONE);
	}

}
