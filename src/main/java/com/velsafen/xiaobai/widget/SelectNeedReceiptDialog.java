package com.velsafen.xiaobai.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.view.DensityUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 选择物流方式：每个物流方式（id、name、money）一行，行的View id即物流id，
 * 当前选中的一行显示选中的圆点；点中一行回调SelectNeedReceiptListener
 */
public class SelectNeedReceiptDialog extends Dialog {

	private String title;
	private Integer itemValue;
	private List<HashMap<String, Object>> logistics;
	private SelectNeedReceiptListener listener;

	/**
	 * @param itemValue 当前选中的物流id
	 * @param logistics 物流方式，每项含id、name、money
	 */
	public SelectNeedReceiptDialog(Context context, String title, Integer itemValue,
			List<HashMap<String, Object>> logistics) {
		super(context);
		this.title = title;
		this.itemValue = itemValue;
		this.logistics = logistics;
	}

	/** 只保留最后一次设置的监听 */
	public void addListener(SelectNeedReceiptListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int pad = DensityUtil.dip2px(context, 12);
		LinearLayout layout = ListDialog.titledLayout(context, title, pad);

		View.OnClickListener itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemListener(v);
				}
			}
		};
		if (logistics != null) {
			for (HashMap<String, Object> item : logistics) {
				// json中的数字可能为1.0，按double取整
				int id = Double.valueOf(item.get("id").toString()).intValue();
				TextView row = new TextView(context);
				row.setId(id);
				row.setText(item.get("name") + "  \uFFE5" + Double.valueOf(item.get("money").toString()));
				row.setTextSize(16);
				row.setTextColor(Color.BLACK);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				row.setCompoundDrawablePadding(pad);
				boolean checked = itemValue != null && itemValue.intValue() == id;
				row.setCompoundDrawablesWithIntrinsicBounds(
						checked ? R.drawable.radio_yes : R.drawable.radio_no, 0, 0, 0);
				row.setOnClickListener(itemClick);
				layout.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		setContentView(layout);
	}

	/**
	 * 选中物流方式的回调，v.getId()为物流id
	 */
	public interface SelectNeedReceiptListener {
		public void onItemListener(View v);
	}
}
