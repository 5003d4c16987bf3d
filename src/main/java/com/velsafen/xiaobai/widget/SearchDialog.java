package com.velsafen.xiaobai.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.SearchListParam;
import com.velsafen.xiaobai.param.SearchParam;
import com.velsafen.xiaobai.view.DensityUtil;
import com.velsafen.xiaobai.view.SearchItem;

import java.util.HashMap;
import java.util.List;

/**
 * 产品筛选：从底部弹出，按initSearch.do返回的筛选项每组一行（SearchItem），
 * 选中的值写进查询参数的pkValue，点确定后关闭并回调SearchListener
 */
public class SearchDialog {

	private static Dialog dlg;

	public static Dialog showSheet(Activity context, HashMap<String, Object> param, String title,
			final SearchListener listener) {
		// 同一时间只保留一个筛选框
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		dlg = new Dialog(context, R.style.ActionSheet);
		int pad = DensityUtil.dip2px(context, 12);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		LinearLayout titleLine = new LinearLayout(context);
		titleLine.setGravity(Gravity.CENTER_VERTICAL);
		titleLine.setPadding(pad, pad / 2, pad, pad / 2);
		TextView titleTV = new TextView(context);
		titleTV.setText(title);
		titleTV.setTextSize(18);
		titleTV.setTextColor(Color.BLACK);
		titleLine.addView(titleTV, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button sureBtn = new Button(context);
		sureBtn.setText("确定");
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (listener != null) {
					listener.onSearch();
				}
			}
		});
		titleLine.addView(sureBtn);
		layout.addView(titleLine);

		final LinearLayout itemsLine = new LinearLayout(context);
		itemsLine.setOrientation(LinearLayout.VERTICAL);
		itemsLine.setPadding(pad, 0, pad, pad);
		final TextView loadTxt = new TextView(context);
		loadTxt.setText(R.string.loading);
		loadTxt.setGravity(Gravity.CENTER);
		loadTxt.setPadding(pad, pad, pad, pad);
		itemsLine.addView(loadTxt);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(itemsLine);
		layout.addView(scrollView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 320)));

		dlg.setContentView(layout);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		loadItems(context, param, itemsLine, loadTxt);
		return dlg;
	}

	/** 取筛选项，每组一个SearchItem，最后一组可多选 */
	private static void loadItems(final Activity context, final HashMap<String, Object> param,
			final LinearLayout itemsLine, final TextView loadTxt) {
		QueryGetModel model = new QueryGetModel(context, Constants.appUrl + Constants.getInitSearch, param, true);
		model.addListener(new OnAsynchDataListener() {
			@Override
			public void onSuccess(Object data) {
				SearchListParam listParam = (SearchListParam) data;
				List<SearchParam> resultList = listParam == null ? null : listParam.getResult();
				if (resultList == null || resultList.size() == 0) {
					loadTxt.setText("暂无筛选条件");
					return;
				}
				itemsLine.removeAllViews();
				for (int i = 0; i < resultList.size(); i++) {
					SearchItem item = new SearchItem(context, resultList.get(i), param, i > 0,
							i == resultList.size() - 1);
					itemsLine.addView(item, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}

			@Override
			public void onFail() {
				loadTxt.setText(R.string.un_net);
			}
		});
		model.start(new SearchListParam());
	}

	/**
	 * 筛选确定的回调，筛选值已写进查询参数
	 */
	public interface SearchListener {
		public void onSearch();
	}
}
