/*
 * Collects a recipient name, phone, region and street address for an order's receipt and posts
 * them to the server's updateReceipt endpoint. onCreate reads the order label, amount and receipt
 * status from the intent extras; when the status is 1 or 2 it hides the form and shows the stored
 * recipient details read-only. The region is picked in ChoiceAreaActivity and comes back through
 * onActivityResult, which fills pid, cid and aid for sumbitRequest. sumbitRequest checks the
 * fields in a fixed order and posts only when all pass, and the back key shows the confirm dialog
 * only while the status is 0.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.choice.ChoiceAreaActivity;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.AddOrderReceiptParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddReceiptActivity extends OldBaseActivity {
	@ViewInject(id = R.id.see_receipt_logistics_address)
	TextView seeReceiptInfo;
	@ViewInject(id = R.id.see_receipt_LogisticsInfo)
	TextView seeReceiptTv;
	@ViewInject(id = R.id.ll_insurance_information_form_insured)
	RelativeLayout mainRl;
	@ViewInject(id = R.id.see_insurance_information_form_insured)
	RelativeLayout otherRl;
	@ViewInject(id = R.id.add_receipt_areaText)
	TextView areaText;
	@ViewInject(id = R.id.add_receipt_LogisticsInfo)
	TextView logisticsInfo;
	@ViewInject(id = R.id.add_receipt_name)
	EditText editName;
	@ViewInject(id = R.id.add_receipt_phone)
	EditText editPhone;
	@ViewInject(id = R.id.add_receipt_address)
	EditText editaddress;
	@ViewInject(click = "sumbitRequest", id = R.id.bt_save)
	TextView btnSave;
	@ViewInject(click = "areaListener", id = R.id.addReceipt_AreaType)
	LinearLayout setArea;
	private Bundle bundle;
	QueryPostModel postModel;

	/**
	 * Holds the receiptStatus extra, or -1 when it is absent; 1 or 2 select the read-only view in
	 * onCreate.
	 */
	private double receiptS;

	@Override
	public void onBackPressed() {
		// Only status 0 asks before leaving; -1, 1 and 2 go straight back through the default
		// behaviour.
		if (receiptS == 0) {
			showPoint();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 城市选择
	 */
	private int syntonyResult = 1002290;
	/**
	 * 定义城市id
	 */
	private int pid = -1;
	private int cid = -1;
	private int aid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_receipt);
		setTitle(getString(R.string.add_receipt_title));
		setReturnButton();

		returnBtn.setOnClickListener(returnBtnOr);
		bundle = getIntent().getExtras();
		// A missing amount shows as -1.0; for example name "A" and amount 12.5 give the label
		// "A12.5元".
		double receiptM = bundle.getDouble("receiptMoney", -1);
		String str = bundle.getString("name");
		StringBuffer s = new StringBuffer();
		s.append(str + receiptM + "元");
		logisticsInfo.setText(s.toString());
		receiptS = bundle.getDouble("receiptStatus", -1);
		if (receiptS == 1 || receiptS == 2) {
			setTitle(getString(R.string.see_receipt_title));
			mainRl.setVisibility(View.GONE);
			otherRl.setVisibility(View.VISIBLE);
			seeReceiptTv.setText(s.toString());
			seeReceiptInfo.setText("\n" + "\n收件人姓名:\t"
					+ bundle.getString("receiptRname") + "\n" + "\n联系人电话:\t"
					+ bundle.getString("receiptPhone") + "\n" + "\n收件人地址:\t"
					+ bundle.getString("receiptAddress"));

			// In read-only mode the return button uses the base class's returnClickListener
			// instead of the confirm dialog set above.
			returnBtn.setOnClickListener(returnClickListener);
		}

	}

	View.OnClickListener returnBtnOr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPoint();
		}
	};

	ConfrimDialog confrimDialog;

	/**
	 * The left button finishes with RESULT_OK and the original intent so the caller can tell the
	 * form was left; the right button only dismisses and keeps the user on the form.
	 */
	public void showPoint() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(
				R.string.receipt_return_btnor));
		confrimDialog = new ConfrimDialog(this, "提示", "晚点再填", "现在填",
				buffer.toString());
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
			@Override
			public void onRightListener(View v) {
				confrimDialog.dismiss();
				confrimDialog = null;
			}

			@Override
			public void onLeftListener(View v) {
				confrimDialog.dismiss();
				confrimDialog = null;
				Intent it = getIntent();
				setResult(RESULT_OK, it);
				finish();
			}
		});
		confrimDialog.show();
	}

	public void areaListener(View v) {
		Intent intent = new Intent(this, ChoiceAreaActivity.class);
		String string = bundle.getString("name");
		// When the order label contains 广东省内, the chooser receives gd=true in the intent it is
		// started with.
		if (string.indexOf("广东省内") != -1) {
			intent.putExtra("gd", new Boolean(true));
		}
		startActivityForResult(intent, syntonyResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data or with another request code are ignored; a blank province leaves
		// the earlier ids and region text untouched.
		if (data != null && requestCode == syntonyResult) {

			String provinceName = data.getStringExtra("provinceName");
			String cityName = data.getStringExtra("cityName");
			if (!CommonTools.isNullOrBlank(provinceName)) {
				// Missing id extras become -1, which sumbitRequest treats as no region chosen.
				cid = data.getIntExtra("cityId", -1);
				pid = data.getIntExtra("provinceId", -1);

				String areaName = data.getStringExtra("areaName");
				if (!CommonTools.isNullOrBlank(areaName)) {
					// If no area is returned, aid is reset to -1 so no earlier area is sent.
					aid = data.getIntExtra("areaId", -1);
					areaText.setText(provinceName + " " + cityName + " "
							+ areaName);

				} else {
					aid = -1;
					areaText.setText(provinceName + " "
							+ data.getStringExtra("cityName"));
				}
			}
		}
	}

	/**
	 * 验证电话
	 */
	public static boolean isTelephone(String phonenumber) {
		// Matches a landline such as "020-12345678": a 0, two or three digits, a hyphen, then
		// seven or eight digits.
		String phone = "0\\d{2,3}-\\d{7,8}";
		Pattern p = Pattern.compile(phone);
		Matcher m = p.matcher(phonenumber);
		return m.matches();
	}

	/**
	 * 验证手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches eleven digits starting 13x, 14x, 15x except 154, 17x or 18x; "13812345678"
		// passes, "15412345678" fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-35-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	public void sumbitRequest(View v) {
		String editNameValue = editName.getText().toString();
		String editPhoneValue = editPhone.getText().toString();
		String editAddressValue = editaddress.getText().toString();
		// Checks run in order name, phone present, phone format, region, address, and the first
		// one that fails shows its own tip and stops; the text 请输入 counts as empty.
		if (!"请输入".equals(editNameValue) && !"".equals(editNameValue.trim())) {
			if (!"请输入".equals(editPhoneValue)
					&& !"".equals(editPhoneValue.trim())) {
				if (isTelephone(editPhoneValue) || isMobileNO(editPhoneValue)) {
					// Only province and city are required; aid may stay -1 when the region has no
					// district.
					if (pid >= 0 && cid >= 0) {
						String hutitle = super
								.getResources()
								.getString(R.string.receipt_input_detailed);
						// An address equal to the receipt_input_detailed string is treated as not
						// filled in.
						if (!hutitle.equals(editAddressValue)
								&& !"".equals(editAddressValue.trim())) {
							AddOrderReceiptParam addparam = new AddOrderReceiptParam();
							// A missing orderId extra is sent as -1.
							addparam.setOrderId(bundle.getInt("orderId", -1));
							addparam.setAddresseeName(editNameValue);
							addparam.setAddresseePhone(editPhoneValue);
							addparam.setPid(pid);
							addparam.setCid(cid);
							addparam.setAid(aid);
							addparam.setAddress(editAddressValue);
							// param, a field from the base activity, is set from addparam through
							// CommonTools.setFiledMap before the post model is built with it.
							param = CommonTools.setFiledMap(addparam);
							// The button stays disabled after success; after a failure it is
							// enabled again so the user can retry.
							final CharSequence saveText = btnSave.getText();
							btnSave.setEnabled(false);
							btnSave.setText(R.string.loadingDialog);
							showLoading(R.string.dualing);
							postModel = new QueryPostModel(
									this,
									Constants.appUrl + "/app/order/updateReceipt.do",
									param, false);
							postModel
									.addListener(new OnAsynchDataListener() {
										@Override
										public void onSuccess(Object arg0) {
											// Success requires a non-null response whose result
											// equals "success"; any other response goes to the
											// retry path below.
											AddOrderReceiptParam s = (AddOrderReceiptParam) arg0;
											if (s != null
													&& "success"
															.equals(s.getResult())) {
												StringBuffer buffer = new StringBuffer();
												buffer.append(getResources()
														.getString(
																R.string.receipt_input_success));
												confrimDialog = new ConfrimDialog(
														AddReceiptActivity.this,
														"提示", "我知道了", null,
														buffer.toString());
												confrimDialog
														.addListener(new ConfrimDialog.ConfrimListener() {
															@Override
															public void onRightListener(
																	View v) {
																confrimDialog
																		.dismiss();
																confrimDialog = null;
															}

															// The success dialog's left button finishes with
															// RESULT_OK, the same way as the left button in
															// showPoint.
															@Override
															public void onLeftListener(
																	View v) {
																confrimDialog
																		.dismiss();
																confrimDialog = null;
																Intent it = getIntent();
																setResult(
																		RESULT_OK,
																		it);
																finish();
															}
														});
												confrimDialog.show();
											} else {
												hideLoadin();
												btnSave.setEnabled(true);
												btnSave.setText(saveText);
												showTipInfo("提交失败！请重试");
											}
										}

										@Override
										public void onFail() {
											hideLoadin();
											btnSave.setEnabled(true);
											btnSave.setText(saveText);
											showTipInfo("提交失败！网络异常");
										}
									});
							// start is given an empty AddOrderReceiptParam, and onSuccess casts
							// its result to that same type.
							postModel.start(new AddOrderReceiptParam());
						} else {
							showTipInfo("您的配送地址信息不完整！请检查");
						}
					} else {
						showTipInfo("请选择配送城市！");
					}
				} else {
					showTipInfo("电话号码格式不正确！");
				}
			} else {
				showTipInfo("请填写收件人电话号码！");
			}
		} else {
			showTipInfo("请填写收件人姓名！");
		}
	}
}
