/*
 * Shows a filterable product list inside a FavListWidget and builds its request from the launching
 * intent's "typeId" and "type" extras. onCreate clears the static date range on JiSuanDialog, adds
 * client version keys to param, and registers this activity in Constants.productApp. setTitle then
 * picks the title, the "type" key and areas before the first load. The filter button opens
 * SearchDialog on the same inherited param map, and onSearch rewrites "typeId", "type" and "area"
 * and reloads from page 0.
 */
package com.velsafen.xiaobai.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.FavListWidget;
import com.velsafen.xiaobai.widget.JiSuanDialog;
import com.velsafen.xiaobai.widget.SearchDialog;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 产品列表界面
 */
public class ProductListActivity extends BaseActivity implements SearchDialog.SearchListener{
	/**
	 * Region code set by setTitle: 1, 2 or 3 for types 1–3, and 4 for types 4, 5 and 6. It stays 0
	 * for any other type and is sent as "area" on every search.
	 */
	private int areas = 0;
	private FavListWidget favWidget;
	
	@ViewInject(id = R.id.publicTitleSave)
	Button choiceBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		setContentView(R.layout.product_list_layout);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Defaults to 0 when the extra is absent. A value of 3 switches the screen into search
		// mode further down.
		int type = getIntent().getIntExtra("typeId", 0);
		param.put("typeId", type);

		// Drops any "dateNum" entry so the first request carries no day-count filter.
		param.remove("dateNum");
		try {
			// These are static fields, so they outlive any single dialog or activity and must be
			// reset here for the date filter to start empty.
			JiSuanDialog.startTime = null;
			JiSuanDialog.endTime = null;
			JiSuanDialog.isUNLimitDays = false;
			param.put("ios", "android");
			// getPackageInfo can throw NameNotFoundException, which is swallowed below. The
			// version keys are then simply absent, while the JiSuanDialog resets above have
			// already happened.
			param.put("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			param.put("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {

		}

		Constants.productApp.add(this);

		favWidget = (FavListWidget) findViewById(R.id.favId);
		favWidget.setReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		favWidget.setUrl(Constants.appUrl + "/app/product/searchlist.do");
		favWidget.setParam(param);
		favWidget.setSearchTitleString(getIntent().getStringExtra("title"));
		// setTitle must run before loadData because it adds "isHasSon" and "type" and sets areas,
		// which the first request and onSearch both depend on.
		setTitle();
		favWidget.setRightButton(getString(R.string.choices), choiceClickListener);
		choiceBtn.setBackgroundResource(R.color.transparent);
		choiceBtn.setTextColor(getResources().getColor(R.color.white));
		
		// typeId 3 marks the request as a search and hides the filter button, so SearchDialog
		// cannot be opened from this screen.
		if (type == 3) {
			param.put("search", true);
			favWidget.setRightButtonView(View.GONE);
		}
		 
		favWidget.loadData(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener choiceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showSearch(areas);
		}
	};

	/** 显示搜索对话框 */
	private void showSearch(int type) {
		// Hands the shared param map and this activity, as SearchListener, to the dialog so it can
		// call onSearch back.
		SearchDialog.showSheet(this, param, "筛选", this);
	}

	/** 设置title */
	private void setTitle() {
		// Maps the "type" extra to a title, a "type" value and areas. For example, type 2 gives
		// home_item_gv, "gv" and areas 2, while types 4, 5 and 6 all send "all" with areas 4.
		// Unknown types leave the title, "type" and areas unchanged.
		param.put("isHasSon", "1");

		int type = this.getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			favWidget.setTitle(R.string.home_item_gn);
			param.put("type", "gn");
			areas = 1;
			break;
		case 2:
			favWidget.setTitle(R.string.home_item_gv);
			param.put("type", "gv");
			areas = 2;
			break;
		case 3:
			favWidget.setTitle(R.string.home_item_jc);
			param.put("type", "jc");
			areas = 3;
			break;
		case 4:
			favWidget.setTitle(R.string.home_item_yw);
			param.put("type", "all");
			areas = 4;
			break;
		case 5:// 健康险
			favWidget.setTitle("健康险");
			param.put("type", "all");
			areas = 4;
			break;
		case 6:// 团体保险
			favWidget.setTitle("团体保险");
			param.put("type", "all");
			areas = 4;
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearch() {
		// Re-reads "typeId" from the intent and puts it back, restoring it in case the dialog
		// changed the map.
		int type = this.getIntent().getIntExtra("typeId", 0);
		param.put("typeId", type);

		// Only typeId 1 or 2 recomputes "type" from areas; for example, areas 4 falls through to
		// "all". Any other typeId keeps whatever "type" is already in param.
		if (type == 1 || type == 2) {
			if (areas == 1) {
				String title = getString(R.string.home_item_gn);
				param.put("type", "gn");

			} else if (areas == 2) {
				String title = getString(R.string.home_item_gv);
				param.put("type", "gv");

			} else if (areas == 3) {
				String title = getString(R.string.home_item_jc);
				param.put("type", "jc");

			} else{
				param.put("type", "all");
			}
		}

		param.put("area", areas);
		LogUtil.Log(param + "666");
		// Filters have changed, so paging restarts at 0 instead of continuing from the previous
		// page.
		favWidget.setCurrentPage(0);
		favWidget.loadData(false);
	}
}
