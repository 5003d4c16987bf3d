/*
 * Shows an insurance order summary built from the shared Constants.vInfo data, registers the order
 * with the server as soon as the screen opens, then lets the user choose postage and submit the
 * order for payment. onCreate fills the views, builds the param map with one JSON entry per
 * insured person and posts it to insuranced.do. initOrderListener then reveals the content and
 * keeps the returned logistics list, which changeNeedReceipt uses to price postage.
 * confirmListener requires the declaration box, confrimOrder reposts the same map with orderStatus
 * 1 to updateInsuranced.do, and asyncDatarefushUI opens the payment page with the returned order
 * id.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.DateUtils;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.param.InsureTypeParam;
import com.velsafen.xiaobai.param.InsuredSonTypeParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.InsuDetailItem;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.view.OrderUserItem;
import com.velsafen.xiaobai.widget.SelectNeedReceiptDialog;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends OldBaseActivity implements
		LoadingView.LoadingListener {

	/**
	 * Logistics entries taken from the "logisticsInfo" key of the first server reply; each map is
	 * read through its "id" and "money" keys. It is only assigned in initOrderListener.
	 */
	private List<HashMap<String, Object>> logObj;

	/**
	 * Replaced by a new request object on every post, so the listeners always read outParamMap
	 * from the latest request.
	 */
	private POSTModelService services;

	@ViewInject(id = R.id.lv_detail_item)
	LinearLayout detailItem;

	@ViewInject(id = R.id.bootomLine)
	LinearLayout bootomLine;

	@ViewInject(id = R.id.bt_confirm_update)
	Button btConfirmUpdate;

	@ViewInject(id = R.id.tv_actual_payment)
	TextView payment;

	@ViewInject(id = R.id.product_nameTxt)
	TextView productNameTxt;

	@ViewInject(id = R.id.tv_insure_starttime_choice)
	TextView beginTextTime;
	@ViewInject(id = R.id.tv_insure_endtime_choice)
	TextView endTextTime;
	@ViewInject(id = R.id.tv_insure_insureplan_choice)
	TextView insuPlanText;

	@ViewInject(id = R.id.tvIDType)
	TextView tvIDType;

	@ViewInject(id = R.id.tvDayOfBirth)
	TextView tvDayOfBirth;

	@ViewInject(id = R.id.etEmail)
	TextView etEmail;

	@ViewInject(id = R.id.etName)
	TextView etName;

	@ViewInject(id = R.id.etPhone)
	TextView etPhone;

	@ViewInject(id = R.id.etID)
	TextView etID;

	@ViewInject(id = R.id.rbSexM)
	RadioButton rbSexM;

	@ViewInject(id = R.id.rbSexW)
	RadioButton rbSexW;

	@ViewInject(id = R.id.loadcontro)
	LoadingView loadWiget;

	@ViewInject(id = R.id.icontentLine1)
	ScrollView icontentLine1;

	@ViewInject(id = R.id.tv_totalValue)
	TextView totalValue;

	@ViewInject(id = R.id.tv_postageValue)
	TextView postageValue;

	@ViewInject(id = R.id.ll_insurance_user_form_insured)
	LinearLayout insureUserLine;

	@ViewInject(click = "releaseGopayBtn", id = R.id.cb_check_read_insurance_statement)
	CheckBox cbCheckReadInsuranceStatement;// 去支付时启用按钮
	@ViewInject(click = "tbSmListener", id = R.id.tv_declare)
	TextView tvDeclare;// 投保声明监听

	// 建筑物
	@ViewInject(id = R.id.tv_insure_building_age)
	TextView buildingAge;
	@ViewInject(id = R.id.tv_insure_building_structer)
	TextView buildingStructer;
	@ViewInject(id = R.id.tv_insure_building_location)
	TextView buildingLocation;
	@ViewInject(id = R.id.tv_insure_building_address)
	TextView buildingAddress;

	@ViewInject(id = R.id.tv_insure_building_age_layout)
	LinearLayout buildingAgeLayout;
	@ViewInject(id = R.id.tv_insure_building_structer_layout)
	LinearLayout buildingStructerLayout;
	@ViewInject(id = R.id.tv_insure_building_location_layout)
	LinearLayout buildingLocationLayout;
	@ViewInject(id = R.id.tv_insure_building_address_layout)
	LinearLayout buildingAddressLayout;

	@ViewInject(id = R.id.tv_insure_building_age_depart_line)
	View buildingAgeDepartLine;
	@ViewInject(id = R.id.tv_insure_building_structer_depart_line)
	View buildingStructerDepartLine;
	@ViewInject(id = R.id.tv_insure_building_location_depart_line)
	View buildingLocationDepartLine;
	@ViewInject(id = R.id.tv_insure_building_address_depart_line)
	View buildingAddressDepartLine;

	/**
	 * Filled by initHomeProperty from string-array resources and indexed by the numbers stored in
	 * the order's extension info.
	 */
	private String[] buildingAgeTypeArray = null;
	private String[] buildingStructerArray = null;
	private DBHelperUtil db;
	/**
	 * Names from the credentialsType table in row order; getIdType() values are used directly as
	 * indexes, so the row order is what maps an id type to its label.
	 */
	private String[] idTypeArray;
	private ArrayList<HashMap<String, Object>> idTypeList;

	@ViewInject(id = R.id.tv_insnum)
	TextView tvInsnum;

	private List<InsureTypeParam> typeInsuranceList;

	@ViewInject(click = "changeNeedReceipt", id = R.id.confirm_order_other_ll_need)
	LinearLayout needReceipt;

	@ViewInject(id = R.id.confirm_order_other_iv_need)
	ImageView needIV;

	/**
	 * Id of the chosen logistics entry; 0 means none has been chosen, which confrimOrder refuses
	 * when postage is requested.
	 */
	public Integer itemValue = 0;
	@ViewInject(click = "changeNeedReceipt", id = R.id.confirm_order_other_ll_notneed)
	LinearLayout notNeedReceipt;
	@ViewInject(id = R.id.confirm_order_other_iv_not_need)
	ImageView notNeedIv;
	public boolean isReceipt = false;
	/**
	 * Order total without postage (unit price times number of insured people), set once in
	 * onCreate and used by every total and the payment page.
	 */
	private double sumMoney;

	/**
	 * A new dialog is built on each tap of the mail option, preselecting the current itemValue.
	 */
	private SelectNeedReceiptDialog needReceiptDialog;

	/**
	 * Only swaps the pay button's background to show whether it is active; the button stays
	 * clickable, and confirmListener checks the box again before submitting.
	 */
	public void releaseGopayBtn(View v) {
		if (cbCheckReadInsuranceStatement.isChecked()) {
			completeBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fillet_btn_2));
		} else {
			completeBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fillet_btn_en));
		}
	}

	/**
	 * Both options share this handler and are told apart by view id. Picking mail prices the
	 * postage at once from the current choice, then opens the dialog so it can be changed.
	 */
	public void changeNeedReceipt(View v) {
		if (v.getId() == R.id.confirm_order_other_ll_need) {// 选择邮寄

			// 邮费计算
			isReceipt = true;
			needIV.setBackgroundResource(R.drawable.radio_yes);
			notNeedIv.setBackgroundResource(R.drawable.radio_no);

			// Finds the logistics entry whose id equals itemValue. For example, sumMoney 200 and
			// an entry with money 10 give postage ¥10.0 and total ¥210.0. With itemValue still 0,
			// no entry matches by id and the labels keep their previous text.
			for (HashMap<String, Object> i : logObj) {
				if (Integer.valueOf(i.get("id").toString()).equals(itemValue)) {
					postageValue.setText("\uFFE5"+ Double.valueOf(i.get("money").toString()));
					totalValue.setText("\uFFE5"+(Double.valueOf(i.get("money").toString()) + sumMoney));
				}
			}
			needReceiptDialog = new SelectNeedReceiptDialog(
					ConfirmOrderActivity.this, "选择物流方式", itemValue, logObj);
			needReceiptDialog
					.addListener(new SelectNeedReceiptDialog.SelectNeedReceiptListener() {
						@Override
						public void onItemListener(View v) {
							// The clicked view's id is taken as the logistics id, so the dialog's
							// item views must carry the entry ids.
							itemValue = v.getId();
							needReceiptDialog.dismiss();

							for (HashMap<String, Object> i : logObj) {
								if (Integer.valueOf(i.get("id").toString()).equals(itemValue)) {
									postageValue.setText("\uFFE5"+ Double.valueOf(i.get("money").toString()));
									totalValue.setText("\uFFE5"+(Double.valueOf(i.get("money").toString()) + sumMoney));
								}
							}
						}
					});
			needReceiptDialog.show();

		}

		// Resets postage to zero and the total to sumMoney. itemValue is kept, so choosing mail
		// again preselects the earlier entry.
		if (v.getId() == R.id.confirm_order_other_ll_notneed) {// 选择不邮寄
			isReceipt = false;
			needIV.setBackgroundResource(R.drawable.radio_no);
			notNeedIv.setBackgroundResource(R.drawable.radio_yes);
			
			postageValue.setText("\uFFE50.0");
			totalValue.setText("\uFFE5"+ sumMoney);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the shared Constants.insuPlanApp list together with the other
		// screens of the insurance flow.
		Constants.insuPlanApp.add(this);
		setContentView(R.layout.confirm_order);

		loadWiget.setListener(this);
		loadWiget.setTxt(R.string.dualing);

		// 证件类型数据
		this.db = new DBHelperUtil(this);
		// Must run before any idTypeArray lookup below, and needs db to be set first.
		initIdType();

		// The start is shown down to the hour. The end is shown as its date followed by "24时", the
		// same moment as the next-day midnight that is submitted below.
		beginTextTime.setText(DateUtils.getDate(Constants.vInfo.getStartTime().getTime(),
				"yyyy-MM-dd HH")
				+ "时");
		endTextTime.setText(DateUtils.getDate(Constants.vInfo.getEndTime().getTime(),
				"yyyy-MM-dd ")
				+ "24时");
		insuPlanText.setText(Constants.vInfo.getConditContent());

		// Loads the building arrays that the product-type-3 branch indexes, so it has to come
		// before that branch.
		initHomeProperty();

		if (Constants.vInfo.getProductType() == 3) {// 显示房产保字段
			buildingAgeLayout.setVisibility(View.VISIBLE);
			buildingAgeDepartLine.setVisibility(View.VISIBLE);
			buildingStructerLayout.setVisibility(View.VISIBLE);
			buildingStructerDepartLine.setVisibility(View.VISIBLE);
			buildingLocationLayout.setVisibility(View.VISIBLE);
			buildingLocationDepartLine.setVisibility(View.VISIBLE);
			buildingAddressLayout.setVisibility(View.VISIBLE);
			buildingAddressDepartLine.setVisibility(View.VISIBLE);

			// The stored "buildingAge" and "buildingStructer" values are strings parsed into array
			// indexes. For example, "2" selects the third entry of building_age_data.
			buildingAge.setText(buildingAgeTypeArray[Integer
					.valueOf(Constants.vInfo.getOrderExtentInfo().get(
							"buildingAge"))]);
			buildingStructer.setText(buildingStructerArray[Integer
					.valueOf(Constants.vInfo.getOrderExtentInfo().get(
							"buildingStructer"))]);
			buildingLocation.setText((CharSequence) Constants.vInfo
					.getOrderExtentInfo().get("bulidingLocationName"));
			buildingAddress.setText((CharSequence) Constants.vInfo
					.getOrderExtentInfo().get("bulidingAddress"));
			// Only product type 3 sends the extension info, as a JSON string of the whole map.
			param.put("orderExtendInfo",
					new JSONObject(Constants.vInfo.getOrderExtentInfo())
							.toString());
		}

		etName.setText(Constants.vInfo.getName());
		etPhone.setText(Constants.vInfo.getMobile());
		// The applicant's id type number is used as the index into the credentials names.
		tvIDType.setText(idTypeArray[Constants.vInfo.getIdType()]);
		tvDayOfBirth.setText(Constants.vInfo.getBirthday());
		etEmail.setText(Constants.vInfo.getEmail());
		// For id type index 0 the number is uppercased before it is shown and sent, so a trailing
		// lowercase letter goes up as a capital.
		if (Constants.vInfo.getIdType() == 0) {
			Constants.vInfo.setIdNum(Constants.vInfo.getIdNum().toUpperCase());
		}
		etID.setText(Constants.vInfo.getIdNum());

		if (Constants.vInfo.getSex() == 0) {
			rbSexM.setChecked(true);
		} else {
			rbSexW.setChecked(true);
		}

		typeInsuranceList = Constants.vInfo.getTypeInsuranceList();
		// 显示保障项目明细(如果list不为空的话)
		if (typeInsuranceList != null && typeInsuranceList.size() > 0) {
			// Each insurance type adds a title row followed by one row per sub-item with its
			// amount and detail. A type with no sub-items adds only its title.
			for (InsureTypeParam p : typeInsuranceList) {
				// 添加标题项目
				String typeName = p.getTypeName();
				InsuDetailItem parent = new InsuDetailItem(
						ConfirmOrderActivity.this, typeName, null, null, true);
				detailItem.addView(parent);
				// 添加子项目
				List<InsuredSonTypeParam> typeList = p.getTypeList();
				if (typeList != null && typeList.size() > 0) {
					for (InsuredSonTypeParam sons : typeList) {
						InsuDetailItem childItem = new InsuDetailItem(
								ConfirmOrderActivity.this, sons.getName(),
								sons.getMoney(), sons.getDetail(), false);
						detailItem.addView(childItem);
					}
				}
			}
		}

		productNameTxt.setText(Constants.vInfo.getProductName());

		// Counts the insured people while adding a row and a JSON entry for each; this count is
		// the multiplier for the price.
		int total = 0;
		JSONArray jsonArray = new JSONArray();
		for (InsurenUserInfo user : Constants.vInfo.getUserList()) {
			if (user.getIdType() == 0) {
				user.setIdNum(user.getIdNum().toUpperCase());
			}
			// Sets the label from the same table-order array before initPostData copies it into
			// the JSON entry.
			user.setIdTypeName(idTypeArray[user.getIdType()]);
			insureUserLine.addView(new OrderUserItem(
					ConfirmOrderActivity.this, user, 0));
			initPostData(jsonArray, user);
			total++;
		}
		// The unit price applies per insured person. For example, 50 per person for 3 people gives
		// sumMoney 150, shown as the payment and as the goods total.
		sumMoney = Constants.vInfo.getMoney() * total;
		payment.setText("\uFFE5" + XiaoBao.get2Double(sumMoney));
		totalValue.setText("\uFFE5" + XiaoBao.get2Double(sumMoney));// 商品总额
		// Shows the count followed by "人)". For example, 3 people shows "3人)".
		tvInsnum.setText(total + "人)");
		LogUtil.Log(jsonArray.toString());

		param.put("birthday", Constants.vInfo.getBirthday());
		param.put("email", Constants.vInfo.getEmail());
		// 提交的结束时间为结束日次日0点
		Calendar  endTime = Calendar.getInstance();
		// Starts from the end time and then moves it to midnight of the following day, which is
		// the value submitted.
		endTime.setTime(Constants.vInfo.getEndTime().getTime());
		// Example: an end on day 15 at any hour becomes day 16 at 00:00:00.000. Calendar is
		// lenient by default, so day 31 plus one rolls over to the first day of the next month.
		endTime.set(Calendar.DAY_OF_MONTH, Constants.vInfo.getEndTime().get(Calendar.DAY_OF_MONTH)+1);
		endTime.set(Calendar.MINUTE, 0);
		endTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.HOUR_OF_DAY, 0);
		endTime.set(Calendar.MILLISECOND, 0);
		
		LogUtil.Log("subtime:"+DateUtils.getDate(endTime.getTime(),"yyyy-MM-dd HH:mm:ss"));
		// The start and end times go to the server as epoch milliseconds.
		param.put("endTime", endTime.getTimeInMillis());
		param.put("idNum", Constants.vInfo.getIdNum());
		param.put("idtype", Constants.vInfo.getIdType());
		param.put("idtypeName", Constants.vInfo.getIdTypeName());
		param.put("idtypeid", Constants.vInfo.getIdTypeId());
		param.put("mobile", Constants.vInfo.getMobile());
		param.put("moneyType", Constants.vInfo.getMoneyType());
		param.put("name", Constants.vInfo.getName());
		param.put("sellId", Constants.vInfo.getSellId());
		param.put("sex", Constants.vInfo.getSex());
		param.put("reship", 6);
		param.put("startTime", Constants.vInfo.getStartTime().getTimeInMillis());
		LogUtil.Log("sumMoney:" + sumMoney);
		// sumMoney goes up without postage; postage travels only as postageId in the update
		// request.
		param.put("sumMoney", sumMoney);
		param.put("orderIdNum", Constants.vInfo.getOrderIdNum());
		param.put("userId", Constants.userId);
		// The insured people are sent as one JSON array string, one object per person as built in
		// initPostData.
		param.put("insUserList", jsonArray.toString());
		param.put("phType", "1");
		param.put("beneficialType", Constants.vInfo.getBeneficialType());
		// 团险标记传递
		param.put("isGroup", Constants.vInfo.getIsGroup());
		// The first post creates the order with status 0, and confrimOrder later overwrites it
		// with 1 in the same map.
		param.put("orderStatus", 0);
		param.put("ios", 1);

		// If the package lookup throws, the version keys that are not yet set are left out and the
		// order is still posted.
		try {
			param.put("versionCode", getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode);
			param.put("versionName", getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		setTitle(getString(R.string.confirm_order));
		setReturnButton(sureCanceListener);
		btConfirmUpdate.setOnClickListener(sureCanceListener);
		// 默认不勾选投保声明
		cbCheckReadInsuranceStatement.setChecked(false);

		// Creates the order as soon as the screen opens. The content stays hidden behind the
		// loading view until initOrderListener sees an integer orderId.
		services = new POSTModelService(initOrderListener,
				ConfirmOrderActivity.this, Constants.appUrl
						+ "/app/order/insuranced.do", param);
		services.start();

	}

	/**
	 * Reused buffer for building the payment page text; it is emptied with setLength(0) before
	 * each use.
	 */
	private StringBuffer strs = new StringBuffer();

	// 投保声明监听
	public void tbSmListener(View v) {
		Intent it = new Intent(this, AdInfoActivity.class);
		it.putExtra("title", "投保声明");
		it.putExtra("url", Constants.webLink + "/p/declaration.html");
		startActivity(it);
	}

	// 分享结果回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the share outcome in the static ShareWidget flag so other screens can read it.
		if (requestCode == ShareWidget.shareResult) {
			if (resultCode == ShareWidget.shareSuccess) {
				ShareWidget.isShareSuccess = true;
			} else {
				ShareWidget.isShareSuccess = false;
			}
		}
	}

	// 点击支付按钮
	public void confirmListener(View v) {
		// The declaration box is checked here and not by disabling the button, so an unchecked tap
		// only shows a tip.
		if (cbCheckReadInsuranceStatement.isChecked()) {
			confrimOrder();
		} else {
			showTipInfo("请阅读投保声明并打勾！");
		}
	}

	/**
	 * Appends one insured person's JSON object to the shared array. A JSON error is printed and
	 * that person is skipped, while the person still counts toward the total in onCreate.
	 */
	private void initPostData(JSONArray jsonArray, InsurenUserInfo user) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("idtype", user.getIdType());
			jsonObject.put("sex", user.getSex());
			jsonObject.put("birthday", user.getBirthday());
			// A null or blank email is sent as an empty string so the key is always present.
			if (CommonTools.isNullOrBlank(user.getEmail())) {
				jsonObject.put("email", "");
			} else
				jsonObject.put("email", user.getEmail());
			jsonObject.put("mobile", user.getMobile());
			jsonObject.put("idNum", user.getIdNum());
			jsonObject.put("idtypeName", user.getIdTypeName());
			jsonObject.put("name", user.getName());
			jsonObject.put("idTypeId", user.getIdTypeId());
			jsonObject.put("isReship", user.getReship());

			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化证件类型
	public void initIdType() {
		// Loads the table only on the first call. If the table is empty, idTypeArray stays null
		// and later lookups in onCreate cannot find a name.
		if (idTypeList == null) {
			idTypeList = db.find("credentialsType", null, null, null);
			if (idTypeList != null && idTypeList.size() > 0) {
				idTypeArray = new String[idTypeList.size()];
				for (int i = 0; i < idTypeList.size(); i++) {
					idTypeArray[i] = (String) idTypeList.get(i).get(
							"name");
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Handles the reply to the order-creation post. The content is revealed only when orderId
	 * parses as an integer, but logObj is taken from any successful reply.
	 */
	private OnAsynchUpdateListener initOrderListener = new OnAsynchUpdateListener() {
		@Override
		public void onProgressUpdate(boolean isDataLoadingSuccess,
				WArrayList bean) {
			LogUtil.Log(services.outParamMap+"");
			if (isDataLoadingSuccess && services.outParamMap != null) {
				String orIds = String.valueOf(services.outParamMap
						.get("orderId"));
				if (CommonTools.isInteger(orIds)) {
					loadWiget.setVisibility(View.GONE);
					icontentLine1.setVisibility(View.VISIBLE);
					bootomLine.setVisibility(View.VISIBLE);
					ConfirmOrderActivity.this.sendBroadcast(new Intent(
							"com.velsafen.xiaobai.orderinfo"));
				}
				logObj = (List<HashMap<String, Object>>) services.outParamMap
						.get("logisticsInfo");
			}
		}
	};

	/**
	 * Used for both the title bar return button and bt_confirm_update; both just close the screen.
	 */
	private View.OnClickListener sureCanceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void asyncDatarefushUI(boolean b, WArrayList bean) {
		hideLoadin();
		if (b && services.outParamMap != null) {
			String orIds = String.valueOf(services.outParamMap.get("orderId"));
			if (CommonTools.isInteger(orIds)) {
				Intent mIntent = new Intent(
						"com.velsafen.xiaobai.orderinfo");
				sendBroadcast(mIntent);
				Intent itv = new Intent(this, PayWapActivity.class);
				LogUtil.Log(Constants.payUrl);
				itv.putExtra("url", Constants.payUrl);

				// The subject is only the product name. The buffer is then refilled with plan and
				// price text that is not used in any extra.
				strs.setLength(0);
				strs.append(Constants.vInfo.getProductName());
				String subject = strs.toString();
				strs.setLength(0);
				strs.append(" 保险计划：");
				strs.append(Constants.vInfo.getConditContent());
				strs.append("  价格：");
				strs.append(sumMoney);
				itv.putExtra("subject", subject);
				// The payment page receives the total without postage, formatted by get2Double,
				// together with the order id from the reply.
				itv.putExtra("sumMoney", XiaoBao.get2Double(sumMoney));
				itv.putExtra("body", Constants.vInfo.getProductName());
				itv.putExtra("id", orIds);
				startActivity(itv);

				// Restores the pay button that confrimOrder disabled. After starting the payment
				// page, the shared order data is cleared with chearApp.
				completeBtn.setText(R.string.pay_for_insured_card);
				completeBtn.setEnabled(true);
				// 一次订单结束后清空数据
				XiaoBao.chearApp();
			}
		}
	}

	@Override
	protected void asyncFail() {
		hideLoadin();
		showTipInfo(getString(R.string.un_net));
		completeBtn.setText(R.string.pay_for_insured_card);
		completeBtn.setEnabled(true);
	}

	@Override
	public void onRefush(View v) {
		loadWiget.onLoad(v, R.string.dualing);
		services = new POSTModelService(initOrderListener,
				ConfirmOrderActivity.this, Constants.appUrl
						+ "/app/order/insuranced.do", param);
		services.start();
	}

	@ViewInject(click = "confirmListener", id = R.id.bt_confirm_sure)
	Button completeBtn;

	/**
	 * Reuses the param map from onCreate, so only the status and postage keys change between the
	 * two posts.
	 */
	protected void confrimOrder() {
		param.put("orderStatus", 1);
		// The postage key is removed first so that a retry without mail does not keep the id from
		// an earlier attempt.
		param.remove("postageId");
		if (isReceipt){
			// Mail without a chosen logistics entry stops here, before anything is sent.
			if (itemValue == 0) {
				showTipInfo("请选择物流方式！");
				return;
			}
			param.put("postageId", itemValue);
		 }
		showLoading(R.string.dualing);
		// Unlike the creation post, the activity itself is passed as the listener instead of
		// initOrderListener.
		services = new POSTModelService(this, ConfirmOrderActivity.this,
				Constants.appUrl + "/app/order/updateInsuranced.do", param);
		services.start();
		// The button is disabled until asyncDatarefushUI or asyncFail enables it again, which
		// blocks a second submit while the post is running.
		completeBtn.setEnabled(false);
	}

	/**
	 * Reads both building label arrays from resources; onCreate calls this before any lookup by
	 * building index.
	 */
	private void initHomeProperty() {
		this.buildingAgeTypeArray = getResources().getStringArray(
				R.array.building_age_data);
		this.buildingStructerArray = getResources().getStringArray(
				R.array.building_structer_data);
	}

}
