/*
 * Read-only row for one insured person in an order: name, phone, ID type and number, birthday,
 * sex, relationship to the policy holder and policy status. Every field is filled once in the
 * constructor from the given info. setInfo swaps the stored object but redraws nothing.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;

/**
 * 订单中被保人信息
 * 
 * 
 */
public class OrderUserItem extends LinearLayout {

	private View loadView;
	private InsurenUserInfo info;
	private int orderStatus;
	private Context mContext;
	private TextView etName1, etPhone1, tvIDType1, tvDayOfBirth1, etID1;
	private RadioButton rbSexM1, rbSexW1;
	private TextView etStatus, etInsuranceNum;
	private TextView tvReship1;
	/**
	 * Relationship labels indexed by info.getReship(); a value outside 0 to 6 throws
	 * ArrayIndexOutOfBoundsException in the constructor.
	 */
	private static String[] reshipArray = new String[] { "本人","父母", "子女", "配偶",
			"具有抚养或赡养关系的家庭成员或近亲属", "劳务关系","其他"};

	public OrderUserItem(Context context, InsurenUserInfo info,
			int orderStatus) {
		super(context);
		this.info = info;
		mContext = context;
		this.orderStatus = orderStatus;
		loadView = LayoutInflater.from(context).inflate(
				R.layout.order_insured_layout, null);

		// 被保人信息
		etName1 = (TextView) loadView.findViewById(R.id.etName1);
		etName1.setText(info.getName());

		etPhone1 = (TextView) loadView.findViewById(R.id.etPhone1);
		etPhone1.setText(info.getMobile());

		tvIDType1 = (TextView) loadView.findViewById(R.id.tvIDType1);
		tvIDType1.setText(info.getIdTypeName());

		tvDayOfBirth1 = (TextView) loadView.findViewById(R.id.tvDayOfBirth1);
		tvDayOfBirth1.setText(info.getBirthday());

		etID1 = (TextView) loadView.findViewById(R.id.etID1);
		etID1.setText(info.getIdNum());

		rbSexM1 = (RadioButton) loadView.findViewById(R.id.rbSexM1);
		rbSexW1 = (RadioButton) loadView.findViewById(R.id.rbSexW1);
		// Sex 0 checks the first button; any other value checks the second.
		if (info.getSex() == 0) {
			rbSexM1.setChecked(true);
		} else {
			rbSexW1.setChecked(true);
		}

		etStatus = (TextView) loadView.findViewById(R.id.etStatus);
		etInsuranceNum = (TextView) loadView.findViewById(R.id.etInsuranceNum);
		// The insurance number is hidden by default. Only status codes 1, 7, 8 and 9 fill it from
		// info.getAccode() and show it.
		etInsuranceNum.setVisibility(View.GONE);

		// 被保险人与投保人的关系
		tvReship1 = (TextView) loadView.findViewById(R.id.tvReship1);
		tvReship1.setText(reshipArray[info.getReship()]);
		// Codes without a branch here, such as 6, leave the status text as the layout sets it.
		int insuranceStatus = info.getInsuranStatus();
		if (insuranceStatus == 1) {
			etStatus.setText("已生效");
			etInsuranceNum.setText(info.getAccode());
			etInsuranceNum.setVisibility(View.VISIBLE);
		} else if (insuranceStatus == 7) {
			etStatus.setText("正式生效");
			etInsuranceNum.setText(info.getAccode());
			etInsuranceNum.setVisibility(View.VISIBLE);
		} else if (insuranceStatus == 2) {
			etStatus.setText("已经注销");
		} else if (insuranceStatus == 3) {
			etStatus.setText("已被拒保");
		} else if (insuranceStatus == 4) {
			etStatus.setText("核保中");
		} else if (insuranceStatus == 5) {
			etStatus.setText("已过期");
		} else if (insuranceStatus == 8) {
			etStatus.setText("已退保");
			etInsuranceNum.setText(info.getAccode());
			etInsuranceNum.setVisibility(View.VISIBLE);
		} else if (insuranceStatus == 9) {
			etStatus.setText("已失效");
			etInsuranceNum.setText(info.getAccode());
			etInsuranceNum.setVisibility(View.VISIBLE);
		}
		// Order status 2 shows an extra line view; other values leave it as the layout sets it.
		if (orderStatus == 2) {
			loadView.findViewById(R.id.ordStausLine).setVisibility(View.VISIBLE);
		}
		addView(loadView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}


	public InsurenUserInfo getInfo() {
		return info;
	}

	public void setInfo(InsurenUserInfo info) {
		this.info = info;
	}
}
