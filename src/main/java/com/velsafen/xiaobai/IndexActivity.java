/*
 * Shows the app's home page in a WebView hosted by a fragment, building the view once and reusing
 * it when the fragment's view is recreated. The page can call back into the app through an
 * IndexWapImpl object registered under the name "wxb". The app tells the page its size in dp
 * through the page function setWandH. Every link the page follows goes through dualUrl, which
 * sends it to a detail activity, an external viewer or back into this WebView. When loading
 * reaches 100% the loading view is swapped for the page and two services are started.
 */
package com.velsafen.xiaobai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.service.ProctedService;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.util.SystemBarTintManager;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.wap.impl.IndexWapImpl;
import com.velsafen.xiaobai.widget.LoadingWidget;

@SuppressLint("SetJavaScriptEnabled")
public class IndexActivity extends Fragment {
	/**
	 * Set once in the constructor, so every instance starts on the same home path under
	 * Constants.appUrl.
	 */
	public String url;
	public WebView mwebview;
	private IndexWapImpl impl;
	private DBHelperUtil db;
	private LoadingView loadwiget_txt;
	protected LoadingWidget mLoadingWt;
	protected String subject;
	protected String body;
	/**
	 * Kept across onCreateView calls so the page is not reloaded each time the fragment's view is
	 * rebuilt.
	 */
	View rootView;

	public IndexActivity() {
		url = Constants.appUrl + "/app/home/homeIndex.do";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, not just the first, so the bar tint is reapplied each time.
		setTop();
		// The first call inflates the layout and starts the load, and later calls reuse the cached
		// view. The WebView stays hidden behind the loading view until progress reaches 100.
		if (rootView == null) {
			LogUtil.Log("HomeActivity");
			XiaoBao.login(getActivity());
			rootView = inflater.inflate(R.layout.main_wap, null);
			initView(rootView);
			mwebview.loadUrl(url);
			hideData();
		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before it is returned again. Otherwise adding it again would throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * Below API 19 this does nothing, because translucent status flags need KitKat.
	 */
	public void setTop() {
		if (Build.VERSION.SDK_INT >= 19) {
			// enable status bar tint
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(
					getActivity());
			mTintManager.setStatusBarTintEnabled(true);
			// enable navigation bar tint
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintColor(getResources()
					.getColor(R.color.bar_head));
		}
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags unchanged.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void initView(View rootView) {
		rootView.findViewById(R.id.title).setBackgroundColor(
				getResources().getColor(R.color.bar_head));
		db = new DBHelperUtil(getActivity());
		loadwiget_txt = (LoadingView) rootView.findViewById(R.id.loadcontro);
		mwebview = (WebView) rootView.findViewById(R.id.pay_wap_view);
		rootView.findViewById(R.id.bclose).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.titV))
				.setText(R.string.app_name);
		initWebView();
		// The bridge gets the same WebView and database helper this fragment holds. It must exist
		// before any page script calls "wxb".
		impl = new IndexWapImpl(getActivity(), mwebview, db);
		mwebview.addJavascriptInterface(impl, "wxb");
	}

	public void initWebView() {
		WebViewClient viewClient = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			/**
			 * 使自己的wabview组件来响应Url加载事件，而不是使用默认浏览器器加载页面
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is handled here and true is always returned, so the WebView
				// never loads a URL on its own. Links on this app's own hosts are reloaded
				// explicitly inside dualUrl.
				dualUrl(view, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.Log(failingUrl);
				// Swaps the failed page for a bundled error page and logs only the failing URL.
				mwebview.loadUrl("file:///android_asset/error/error.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		};

		mwebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The 100% branch runs after every completed load, not only the first. Each
				// finished page therefore resends the size and calls startService for both
				// services again.
				if (progress == 100) {
					loadwiget_txt.setTxt(progress + "%加载中...");
					// Gives the page its size in dp. For example, a WebView 1080 px wide at
					// density 3.0 becomes 360.
					mwebview.loadUrl("javascript:setWandH("
							+ px2dip(getActivity(), mwebview.getWidth()) + ","
							+ px2dip(getActivity(), mwebview.getHeight()) + ")");
					showData();
					hideLoadin();
					Intent i = new Intent(getActivity(), WXBService.class);
					getActivity().startService(i);
					getActivity().startService(new Intent(getActivity(),ProctedService.class));
				} else {
					loadwiget_txt.setTxt(progress + "%加载中...");
				}
				super.onProgressChanged(view, progress);
			}

		});
		mwebview.setWebViewClient(viewClient);
		// No-cache mode plus clearCache(true) makes each load fetch fresh content.
		mwebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebview.clearCache(true);
		mwebview.destroyDrawingCache();
		mwebview.getSettings().setJavaScriptEnabled(true);
		mwebview.getSettings().setDomStorageEnabled(true);
		mwebview.getSettings().setAllowFileAccess(true);
		mwebview.getSettings().setAppCacheEnabled(true);
		ViewTreeObserver vto = mwebview.getViewTreeObserver();
		// The size is not known until layout. This listener waits for the first pre-draw with a
		// non-zero width and height, sends it once and then sets hasMeasured.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					LogUtil.Log("w:" + mwebview.getWidth() + " h:"
							+ mwebview.getHeight());
					if (mwebview.getWidth() != 0 && mwebview.getHeight() != 0) {
						mwebview.loadUrl("javascript:setWandH("
								+ px2dip(getActivity(), mwebview.getWidth())
								+ ","
								+ px2dip(getActivity(), mwebview.getHeight())
								+ ")");
						hasMeasured = true;
					}
				}
				// Returning true lets every draw go ahead.
				return true;
			}
		});
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest dp. For example, 1081 px at density 3.0
	 * gives 360.33 + 0.5 = 360.83, which becomes 360.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private boolean hasMeasured = false;

	public void showData() {
		mwebview.setVisibility(View.VISIBLE);
		loadwiget_txt.setVisibility(View.INVISIBLE);
	}

	public void hideData() {
		loadwiget_txt.setVisibility(View.VISIBLE);
		mwebview.setVisibility(View.INVISIBLE);
	}

	/**
	 * Dismisses any open dialog and clears the reference, so calling this twice is harmless.
	 */
	public void hideLoadin() {
		if (mLoadingWt != null) {
			mLoadingWt.dismiss();
			mLoadingWt = null;
		}
	}

	/**
	 * Replaces any dialog already showing, so at most one is open. Any failure while showing it is
	 * ignored.
	 */
	public void showLoading(String title) {
		try {
			hideLoadin();
			mLoadingWt = new LoadingWidget(getActivity(), title);
			mLoadingWt.show();
		} catch (Exception e) {
		}
	}

	// 产品列表链接打开详情页，pdf和外站链接交给浏览器，本站页面在本WebView中加载
	private boolean dualUrl(WebView view, String url) {
		boolean isDual = true;
		int begin = url.indexOf("/list/");
		int end = url.indexOf(".html");
		LogUtil.Log(url);
		LogUtil.Log("begin:" + begin + " end:" + end);
		if ((begin > -1 && end > -1)) {
			String id = url.substring(begin, end).replace("/list/", "");
			if (CommonTools.isInteger(id)) {
				String weburl = Constants.webLink;
				StringBuffer reqUrl = new StringBuffer();
				reqUrl.append(weburl).append("/proinfo/detail.do");
				reqUrl.append("?isApp=1").append("&productId=").append(id);
				// The user id is added only while a user is set in Constants.
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(getActivity(),
						InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				startActivity(itent);
				return isDual;
			}
		}
		// Tries the stock browser class first. If that activity cannot be started, it falls back
		// to any ACTION_VIEW handler, and if that fails too it shows a toast.
		if (url != null && url.indexOf(".pdf") > -1) {// pdf文件使用自带浏览器打开
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				intent.setDataAndType(content_url, "application/pdf");
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				startActivity(intent);
			} catch (Exception e) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e2) {
					Toast.makeText(getActivity(), "无法打开该文件", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (isOwnUrl(url)) {
			// Only here does the page load inside this WebView, and the method then returns false.
			// All other paths return true.
			isDual = false;
			view.loadUrl(url);
		} else {
			// Links to other hosts open in an external app. A toast is shown when nothing can
			// handle them.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				Toast.makeText(getActivity(), "无法打开该链接", Toast.LENGTH_SHORT).show();
			}
		}
		return isDual;
	}

	/**
	 * Bundled asset pages count as the app's own. Any other URL counts only when its host matches
	 * the host of Constants.appUrl or Constants.webLink, ignoring case.
	 */
	private boolean isOwnUrl(String url) {
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		return host != null
				&& (host.equalsIgnoreCase(Uri.parse(Constants.appUrl).getHost())
				|| host.equalsIgnoreCase(Uri.parse(Constants.webLink).getHost()));
	}
}
