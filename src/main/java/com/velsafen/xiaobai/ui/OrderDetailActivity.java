/*
 * Shows one order held in the shared Constants.vInfo and offers the actions its order and
 * insurance statuses allow. onCreate fills the views, picks which buttons show, and builds the
 * param map that gopay and cancelItem later post. When reship is nonzero the insured users come
 * from a server request and asyncDatarefushUI adds sumMoney and insUserList to param; otherwise
 * one user is built from vInfo. onResume runs searchReceipt, which sets sysDate (needed by gopay)
 * and fills receiptBd for AddReceiptActivity. Payment may first pass an agreement page that
 * answers through onActivityResult, and isBack turns the back key and return button into a choice
 * dialog.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.DateUtils;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.global.ParamsUtil;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.InsureTypeParam;
import com.velsafen.xiaobai.param.InsuredSonTypeParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.InsuDetailItem;
import com.velsafen.xiaobai.view.OrderUserItem;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends OldBaseActivity {
private static final String tag=null;
	@ViewInject(id = R.id.etName)
	TextView etName;
	@ViewInject(id = R.id.product_nameTxt)
	TextView productNameTxt;
	@ViewInject(id = R.id.etPhone)
	TextView etPhone;
	@ViewInject(id = R.id.tv_status)
	TextView etOrderStatus;
	/**
	 * The click attribute names the public method of this activity that the injected button calls
	 * on tap, so renaming that method breaks the binding without a compile error.
	 */
	@ViewInject(click = "updateListener", id = R.id.bt_update)
	Button btUpdate;
	@ViewInject(click = "cancelOrderListener", id = R.id.bt_cancel)
	Button btCancel;
	@ViewInject(click = "payListener", id = R.id.bt_play)
	Button btPay;
	@ViewInject(click = "linkListener", id = R.id.bt_link)
	Button btLink;
	@ViewInject(id = R.id.tvDayOfBirth)
	TextView tvDayOfBirth;
	@ViewInject(id = R.id.tvIDType)
	TextView tvIDType;
	@ViewInject(id = R.id.rbSexM)
	RadioButton rbSexM;
	@ViewInject(id = R.id.rbSexW)
	RadioButton rbSexW;
	@ViewInject(id = R.id.etID)
	TextView etID;
	@ViewInject(id = R.id.etEmail)
	TextView etEmail;
	@ViewInject(id = R.id.tv_insure_starttime_choice)
	TextView beginTextTime;
	@ViewInject(id = R.id.tv_insure_endtime_choice)
	TextView endTextTime;
	@ViewInject(id = R.id.tv_insure_insureplan_choice)
	TextView insuPlanText;
	@ViewInject(id = R.id.lv_detail_item)
	LinearLayout detailItem;
	@ViewInject(id = R.id.tv_insnum)
	TextView tvInsnum;
	@ViewInject(id = R.id.ll_insurance_user_form_insured)
	LinearLayout insureUserLine;
	@ViewInject(id = R.id.tv_orderNum)
	TextView etOrderNum;
	@ViewInject(id = R.id.tv_this_totalmoney_content)
	TextView totalmoneyContent;
	@ViewInject(id = R.id.tv_actual_payment)
	TextView tvActualPayment;
	@ViewInject(id = R.id.order_detail_layout_postageRl)
	RelativeLayout postageRl;
	@ViewInject(id = R.id.order_detail_postageValue)
	TextView postageValue;
	
	/**
	 * Both receipt buttons call goAddreceiptActivity with the same bundle; searchReceipt decides
	 * which of the two is visible.
	 */
	@ViewInject(click = "goAddreceiptActivity", id = R.id.bt_see_receipt_info)
	Button seeReceiptBtn;
	
	@ViewInject(click = "goAddreceiptActivity", id = R.id.bt_write_receipt_info)
	Button writeReceiptBtn;
	
	
	@ViewInject(id = R.id.tv_insure_building_age_layout)
	LinearLayout buildingAgeLayout;
	@ViewInject(id = R.id.tv_insure_building_age)
	TextView buildingAge;
	@ViewInject(id = R.id.tv_insure_building_structer_layout)
	LinearLayout buildingStructerLayout;
	
	@ViewInject(id = R.id.tv_insure_building_structer)
	TextView buildingStructer;
	@ViewInject(id = R.id.tv_insure_building_location_layout)
	LinearLayout buildingLocationLayout;
	@ViewInject(id = R.id.tv_insure_building_location)
	TextView buildingLocation;
	@ViewInject(id = R.id.tv_insure_building_address_layout)
	LinearLayout buildingAddressLayout;
	@ViewInject(id = R.id.tv_insure_building_address)
	TextView buildingAddress;
	
	@ViewInject(id = R.id.tv_insure_building_age_depart_line)
	View buildingAgeDepartLine;
	
	@ViewInject(id = R.id.tv_insure_building_structer_depart_line)
	View buildingStructerDepartLine;
	
	@ViewInject(id = R.id.tv_insure_building_location_depart_line)
	View buildingLocationDepartLine;
	
	@ViewInject(id = R.id.tv_insure_building_address_depart_line)
	View buildingAddressDepartLine;
	
	/**
	 * Filled only by initHomeProperty, which runs only for product type 3.
	 */
	private String[] buildingAgeTypeArray = null;
	private String[] buildingStructerArray = null;
	
	
	private DBHelperUtil db;
	/**
	 * Loaded once by initIdType; position i of idTypeArray holds that row's name and idTypeIdArray
	 * holds its numeric id.
	 */
	private ArrayList<HashMap<String, Object>> idTypeList;
	private String[] idTypeArray;
	private int[] idTypeIdArray;
	private POSTModelService services;
	private ConfrimDialog confirmDialog;
	/**
	 * confrim is the call dialog, confrimDialog serves showPoint and the expired-order dialog, and
	 * confirmDialog serves cancellation.
	 */
	private ConfrimDialog confrim;
	ConfrimDialog confrimDialog;
	/**
	 * Empty until a searchReceipt response without a result key fills it, which is why the money
	 * reads use a 0.00 default.
	 */
	private Bundle receiptBd = new Bundle();
	/**
	 * Holds the launching intent while searchReceipt checks its wapPaySyntony extra, and is
	 * replaced by result data in onActivityResult.
	 */
	private Intent it;
	/**
	 * Request code for the receipt form opened automatically after a wap payment.
	 */
	private int syntonyResult = 100291;
	/**
	 * Becomes true once that receipt form has been opened automatically; from then on back and the
	 * return button show showPoint instead of closing.
	 */
	private Boolean isBack = false;
	/**
	 * Read once when the instance is created; onPlayListener reads the status again at payment
	 * time.
	 */
	int orderStatus = Constants.vInfo.getOrderStatus();//订单状态
	
	 View.OnClickListener returnBtnOr = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPoint();
				
			}
		};
	/**
	 * 点击查看回执
	 * 
	 * */
	
	public void goAddreceiptActivity(View v) {
		// The extras are whatever searchReceipt has stored so far, so before its first success the
		// form gets an empty bundle.
		Intent i = new Intent(this,
				AddReceiptActivity.class).putExtras(receiptBd);
		startActivity(i);
		
	}
	
	@SuppressWarnings("deprecation")
	public void searchReceipt(){
		// For any other order status, such as 4 or 11, no request is sent and sysDate stays null,
		// so gopay would only show the network tip.
		if (orderStatus == 0 || orderStatus == 1 || orderStatus == 2 || orderStatus == 5 || orderStatus == 6 || orderStatus == 7 || orderStatus == 9 || orderStatus == 12|| orderStatus == 10) {
			HashMap<String, Object> param=new HashMap<String, Object>();
			
			
			param.put("orderId", Constants.vInfo.getOrderId());
			QueryPostModel q=new QueryPostModel(OrderDetailActivity.this, Constants.appUrl+"/app/order/searchReceipt.do", param,false);
			q.addListener(new OnAsynchDataListener() {
				
				@Override
				public void onSuccess(Object arg0) {
					
					@SuppressWarnings("unchecked")
					HashMap<String, Object> receiptMap=(HashMap<String, Object>) arg0;
					
					
					try {
						// The server date is parsed at day precision, so gopay compares whole
						// days; a failed parse leaves the previous sysDate in place.
						sysDate = new SimpleDateFormat("yyyy-MM-dd").parse(receiptMap.get("sysDate").toString());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					
					// A response carrying a result key changes nothing; otherwise money and status
					// must be present, while the name and recipient fields fall back to empty
					// text.
					if (receiptMap.get("result") == null) {
						receiptBd.putInt("orderId", Constants.vInfo.getOrderId());
						receiptBd.putDouble("receiptMoney", Double.valueOf(receiptMap.get("money").toString()));
						receiptBd.putString("name", receiptMap.get("name") == null ? "" : receiptMap.get("name").toString());
						receiptBd.putDouble("receiptStatus", Double.valueOf(receiptMap.get("status").toString()));//回执单状态
						receiptBd.putString("receiptRname",receiptMap.get("rname") == null ? "" : receiptMap.get("rname").toString());
						receiptBd.putString("receiptPhone",receiptMap.get("rphone") == null ? "" : receiptMap.get("rphone").toString());
						receiptBd.putString("receiptAddress",receiptMap.get("raddress") == null ? "" : receiptMap.get("raddress").toString());
						
						
						
	
						// The total adds the receipt money to the order money, e.g. 100.0 plus
						// 10.0 shows ￥110.0.
						totalmoneyContent.setText("￥"
								+ (Constants.vInfo.getMoney() + receiptBd
										.getDouble("receiptMoney", 0.00)));
						StringBuffer s = new StringBuffer();
						String str = receiptBd.getString("name");
						// Shows the receipt money with its name in brackets, e.g. ￥10.0(name).
						s.append("￥" + receiptBd.getDouble("receiptMoney")
								+"("+ str 
								+ ")");
						postageValue.setText(s.toString());
						postageRl.setVisibility(View.VISIBLE);
						Integer insS = Integer.valueOf(Constants.vInfo.getInsuranStatus());
						// Because && binds tighter than ||, the insurance checks apply only to
						// order status 2; statuses 5, 6, 7, 9, 10 and 12 qualify whatever the
						// insurance status.
						if (orderStatus == 2 && insS ==  1
									|| orderStatus == 2 && insS ==  7
									|| orderStatus == 2 && insS ==  8
									|| orderStatus == 5
									|| orderStatus == 6
									|| orderStatus == 7
									|| orderStatus == 9
									|| orderStatus == 10
									|| orderStatus == 12) {

								// Both buttons are hidden first so that at most one of them is
								// shown below.
								writeReceiptBtn.setVisibility(View.GONE);
								seeReceiptBtn.setVisibility(View.GONE);

							//查看回执单操作
								
		
								if (receiptBd.getDouble("receiptStatus") == 0 && insS ==  1
										|| receiptBd.getDouble("receiptStatus") == 0 && insS ==  7) {
									writeReceiptBtn.setVisibility(View.VISIBLE);
									it = getIntent();
									// When the activity was started with wapPaySyntony, the
									// receipt form opens at once; removing the extra keeps later
									// onResume calls, which run searchReceipt again, from
									// reopening it.
									Boolean wapPaySyntony = it.getBooleanExtra(
											"wapPaySyntony", false);

									if (wapPaySyntony != null && wapPaySyntony) {

										isBack = true;
										it.removeExtra("wapPaySyntony");

										Intent i = new Intent(OrderDetailActivity.this,
												AddReceiptActivity.class).putExtras(receiptBd);
										startActivityForResult(i, syntonyResult);
									

									}

								} else if (receiptBd.getDouble("receiptStatus") == 1
										|| receiptBd.getDouble("receiptStatus") == 2) {
									seeReceiptBtn.setVisibility(View.VISIBLE);

								}
							

							

							

						}

					
					}
				}
				
				@Override
				public void onFail() {
					
				}
			});
			
	
			// The request values were already passed to the constructor, so start gets an empty
			// map.
			q.start(new HashMap<String, Object>());
		}
		
	}

	
	/**
	 * Both choices dismiss and clear the dialog and finish the activity; the right choice first
	 * opens CommissionActivity.
	 */
	public void showPoint() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("亲,请选择去哪里?");
		confrimDialog = new ConfrimDialog(OrderDetailActivity.this, "小白保险",
				"去订单管理", "去查看我的奖励", buffer.toString());
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {

			@Override
			public void onRightListener(View v) {
				confrimDialog.dismiss();
				confrimDialog = null;
				startActivity(new Intent(OrderDetailActivity.this,
						CommissionActivity.class));
				finish();

			}

			@Override
			public void onLeftListener(View v) {
				confrimDialog.dismiss();
				confrimDialog = null;
				finish();
			}
		});
		confrimDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no intent are ignored, including a back press from the receipt form
		// that sets no data.
		if (data != null) {
			if (requestCode == syntonyResult) {

				this.it = data;
				if (this.isBack) {
					// Keeps the return button consistent with the back key: after the automatic
					// receipt form it shows the choice dialog.
					returnBtn.setOnClickListener(returnBtnOr);
				} else {
					returnBtn.setOnClickListener(returnClickListener);
				}

			}
			// 22225 is the code payListener uses for the agreement page; an extra non set to true
			// closes this screen, otherwise payment goes ahead.
			if (22225 == requestCode) {
				if (data.getExtras().getBoolean("non")) {
					finish();
				} else {
					gopay();
				}

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		setTitle(getString(R.string.confirm_info));
		setReturnButton();
		// Product type 3 shows the four building rows and their divider lines, and fills them from
		// the order's extent info.
		if(3 == Constants.vInfo.getProductType()) {
			buildingAgeLayout.setVisibility(View.VISIBLE);
			buildingAgeDepartLine.setVisibility(View.VISIBLE);
			buildingStructerLayout.setVisibility(View.VISIBLE);
			buildingStructerDepartLine.setVisibility(View.VISIBLE);
			buildingLocationLayout.setVisibility(View.VISIBLE);
			buildingLocationDepartLine.setVisibility(View.VISIBLE);
			buildingAddressLayout.setVisibility(View.VISIBLE);
			buildingAddressDepartLine.setVisibility(View.VISIBLE);
			initHomeProperty();
		}
		// db must exist before initIdType, which queries it.
		db = new DBHelperUtil(this);
		initIdType();
		beginTextTime.setText(DateUtils.getDate(Constants.vInfo.getStartTime()
				.getTime(), "yyyy-MM-dd HH时"));
		LogUtil.Log(DateUtils.getDate(Constants.vInfo.getEndTime().getTime(),
				"yyyy-MM-dd HH:mm:ss"));
		beginTextTime.setTextColor(getResources().getColor(R.color.red));
		// An end hour of 23 is shown as 24时 of that day; any other end time moves vInfo's own
		// Calendar back one day to 23:59:59.000, e.g. 00:00 on day 10 becomes day 9 and shows day
		// 9 24时. The endTime sent later starts from this adjusted value.
		if (Constants.vInfo.getEndTime().get(Calendar.HOUR_OF_DAY) == 23) {
			endTextTime.setText(DateUtils.getDate(Constants.vInfo.getEndTime()
					.getTime(), "yyyy-MM-dd 24时"));

		} else {
			Constants.vInfo.getEndTime().add(Calendar.DAY_OF_MONTH,
					-1);
			Constants.vInfo.getEndTime().set(Calendar.HOUR_OF_DAY, 23);
			Constants.vInfo.getEndTime().set(Calendar.MINUTE, 59);
			Constants.vInfo.getEndTime().set(Calendar.SECOND, 59);
			Constants.vInfo.getEndTime().set(Calendar.MILLISECOND, 0);
			endTextTime.setText(DateUtils.getDate(Constants.vInfo.getEndTime()
					.getTime(), "yyyy-MM-dd 24时"));
		}
		endTextTime.setTextColor(getResources().getColor(R.color.red));
		insuPlanText.setText(Constants.vInfo.getConditContent());
		etName.setText(Constants.vInfo.getName());
		etPhone.setText(Constants.vInfo.getMobile());
		// With no stored ID types the field stays blank; otherwise the order's idType is used as a
		// position in idTypeArray.
		tvIDType.setText(idTypeArray != null ? idTypeArray[Constants.vInfo.getIdType()] : "");
		tvDayOfBirth.setText(Constants.vInfo.getBirthday());
		
		int insuranceStatus = Constants.vInfo.getInsuranStatus();

		if (orderStatus == 0) {

			etOrderStatus.setText("等待确认");
			btCancel.setVisibility(View.VISIBLE);
			btPay.setVisibility(View.VISIBLE);
			btUpdate.setVisibility(View.VISIBLE);
			setRightButtonView(View.GONE);

		} else if (orderStatus == 1) {
			etOrderStatus.setText("等待支付");
			btCancel.setVisibility(View.VISIBLE);
			btPay.setVisibility(View.VISIBLE);
			btPay.setText("代客户支付");
			// In status 1 the pay button is relabelled for paying on the client's behalf.
			setRightButton(getString(R.string.send_client), sendClientListener);
			btUpdate.setVisibility(View.INVISIBLE);
			setRightButtonView(View.GONE);

		} else if (orderStatus == 2 || orderStatus == 9 || orderStatus == 10|| orderStatus == 12) {
			btCancel.setVisibility(View.GONE);
			btPay.setVisibility(View.GONE);
			btUpdate.setVisibility(View.INVISIBLE);

			if (insuranceStatus == 0|| insuranceStatus == 6) {
				etOrderStatus.setText("投保中");
				setRightButton(getString(R.string.send_client),
						sendClientListener);
				if (3 == Constants.vInfo.getProductType()) {
					setRightButtonView(View.GONE);
				}
			} else if (insuranceStatus == 7) {
				etOrderStatus.setText("保单已生效");
				setRightButton(getString(R.string.send_client),
						sendClientListener);
				if (3 == Constants.vInfo.getProductType()) {
					setRightButtonView(View.GONE);
				}

			} else if (insuranceStatus == 8) {
				etOrderStatus.setText("已退保");
				setRightButton(getString(R.string.send_client),
						sendClientListener);
				if (3 == Constants.vInfo.getProductType()) {
					setRightButtonView(View.GONE);
				}

			} else if (insuranceStatus == 1) {

				etOrderStatus.setText("保单已生效");
				setRightButton(getString(R.string.send_client),
						sendClientListener);
				if (3 == Constants.vInfo.getProductType()) {
					setRightButtonView(View.GONE);
				}
			} else if (insuranceStatus == 2) {
				etOrderStatus.setText("已经注销");

				setRightButtonView(View.GONE);
			} else if (insuranceStatus == 3) {
				etOrderStatus.setText("已被拒保");
				setRightButtonView(View.GONE);
			} else if (insuranceStatus == 4) {
				etOrderStatus.setText("核保中");
				setRightButtonView(View.GONE);
			} else if (insuranceStatus == 5) {
				etOrderStatus.setText("投保失败");
				setRightButtonView(View.GONE);
			} else if (insuranceStatus == 6) {
				etOrderStatus.setText("核保中");
				setRightButtonView(View.GONE);
			}else if (insuranceStatus == 9) {
				etOrderStatus.setText("已失效");
				setRightButtonView(View.GONE);
			}
		}else if (orderStatus == 4) {
			etOrderStatus.setText("已取消");
			btCancel.setVisibility(View.GONE);
			btPay.setVisibility(View.GONE);
			btLink.setVisibility(View.GONE);
			btUpdate.setVisibility(View.GONE);
			setRightButtonView(View.GONE);
		} else if (orderStatus == 5) {
			// The refund statuses hide cancel and pay but leave the call button and the title-bar
			// button as the layout sets them.
			etOrderStatus.setText("退款中");
			btCancel.setVisibility(View.GONE);
			btPay.setVisibility(View.GONE);
			btUpdate.setVisibility(View.INVISIBLE);
		} else if (orderStatus == 6) {
			etOrderStatus.setText("退款成功");
			btCancel.setVisibility(View.GONE);
			btPay.setVisibility(View.GONE);
			btUpdate.setVisibility(View.INVISIBLE);
		} else if (orderStatus == 7) {
			etOrderStatus.setText("退款失败");
			btCancel.setVisibility(View.GONE);
			btPay.setVisibility(View.GONE);
			btUpdate.setVisibility(View.INVISIBLE);
		}
		else if (orderStatus == 11) {
			etOrderStatus.setText("支付成功积分不够无法投保");
			btCancel.setVisibility(View.GONE);
			btPay.setVisibility(View.GONE);
			btLink.setVisibility(View.GONE);
			btUpdate.setVisibility(View.GONE);
			setRightButtonView(View.GONE);
		}
		etOrderNum.setText(String.valueOf(Constants.vInfo.getOrderId()));
		etEmail.setText(Constants.vInfo.getEmail());
		etID.setText(Constants.vInfo.getIdNum());
		// Sex 0 checks the male button and any other value checks the female one, the same coding
		// asyncDatarefushUI uses for M.
		if (Constants.vInfo.getSex() == 0) {
			rbSexM.setChecked(true);
		} else {
			rbSexW.setChecked(true);
		}

		typeInsuranceList = ParamsUtil.typeInsuranceList;
		// Each insurance type adds a header row (last argument true) followed by one row per
		// sub-type with its name, money and detail.
		if (typeInsuranceList != null && typeInsuranceList.size() > 0) {
			InsuDetailItem parent = null;
			for (InsureTypeParam p : typeInsuranceList) {
				String typeName = p.getTypeName();
				parent = new InsuDetailItem(this, typeName, null, null, true);
				detailItem.addView(parent);
				List<InsuredSonTypeParam> typeList = p.getTypeList();
				if (typeList != null && typeList.size() > 0) {
					for (InsuredSonTypeParam sons : typeList) {
						detailItem.addView(new InsuDetailItem(this, sons
								.getName(), sons.getMoney(), sons.getDetail(),
								false));
					}
				}

			}

		}

		productNameTxt.setText(Constants.vInfo.getProductName());

		// Does nothing when the first call already loaded a list.
		initIdType();

		JSONArray jsonArray = new JSONArray();

		// A nonzero reship fetches the insured users from the server; their rows, sumMoney and
		// insUserList are filled when the response reaches asyncDatarefushUI.
		if (Constants.vInfo.getReship() != 0) {
			param.put("userId",Constants.userId);
			param.put("orderId", Constants.vInfo.getOrderId());
			// a copy: the request is sent on a worker thread while this method goes on filling param
			services = new POSTModelService(this, this, Constants.appUrl
					+ "/app/order/insuUserList.do", new HashMap<String, Object>(param));
			services.start();
		} else {
			// With reship 0 the order itself is the only insured user: one row, one JSON entry,
			// and sumMoney taken from the order money.
			showData();
			InsurenUserInfo user = new InsurenUserInfo();
			// Stored on vInfo too, so the idtypeName added to param below carries the name.
			Constants.vInfo.setIdTypeName(idTypeArray != null ? idTypeArray[Constants.vInfo.getIdType()] : "");
			user.setBirthday(Constants.vInfo.getBirthday());
			user.setEmail(Constants.vInfo.getEmail());
			user.setIdTypeName(Constants.vInfo.getIdTypeName());
			user.setIdNum(Constants.vInfo.getIdNum());
			user.setMobile(Constants.vInfo.getMobile());
			user.setName(Constants.vInfo.getName());
			user.setSex(Constants.vInfo.getSex());
			user.setIdType(Constants.vInfo.getIdType());
			user.setIdTypeId(Constants.vInfo.getIdTypeId());
			user.setInsuranStatus(Constants.vInfo.getInsuranStatus());
			user.setReship(Constants.vInfo.getReship());
			user.setAccode(Constants.vInfo.getAccode());
			user.setValid(true);
			initPostData(jsonArray, user);
			insureUserLine.addView(new OrderUserItem(this, user, Constants.vInfo.getOrderStatus()));
			sumMoney = Constants.vInfo.getMoney();
			param.put("sumMoney", sumMoney);
			param.put("insUserList", jsonArray.toString());
		}
       
		// These values are added in both branches and are posted by gopay to updateInsuranced.do
		// and by cancelItem to updateOrder.do.
		param.put("birthday", Constants.vInfo.getBirthday());
		param.put("email", Constants.vInfo.getEmail());
		// the end time sent to the server is midnight at the start of the following day
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(Constants.vInfo.getEndTime().getTime());
		// The lenient Calendar rolls over month ends, e.g. an end day of 31 plus one becomes the
		// 1st of the next month.
		endTime.set(Calendar.DAY_OF_MONTH,
				Constants.vInfo.getEndTime().get(Calendar.DAY_OF_MONTH) + 1);
		endTime.set(Calendar.MINUTE, 0);
		endTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.MILLISECOND, 0);
		endTime.set(Calendar.HOUR_OF_DAY, 0);
		LogUtil.Log("subtime:"
				+ DateUtils.getDate(endTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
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
		param.put("reship", Constants.vInfo.getReship());
		param.put("startTime", Constants.vInfo.getStartTime().getTimeInMillis());
		param.put("orderIdNum", Constants.vInfo.getOrderIdNum());
		param.put("userId", Constants.userId);
		
		param.put("ios", 1);
		param.put("phType", "1");
		param.put("beneficialType", Constants.vInfo.getBeneficialType());
		param.put("isGroup", Constants.vInfo.getIsGroup());
		// If the package info lookup fails, both version keys are simply left out of param.
		try {
			param.put("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			param.put("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		

	}
	
	/**
	 * 查询回执信息
	 * 
	 * */
	@Override
	protected void onResume() {
		super.onResume();
	
		// Runs on every resume, so receipt data and sysDate are refreshed after returning from the
		// receipt form.
		searchReceipt();
	}
	

	
	  /**
	   * 点击物理或虚拟 返回键 按键
	   * 
	   * */
	 
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

		  if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// After the automatic receipt form the back key offers the choice dialog
					// instead of closing directly.
					if(isBack){
						showPoint();
					}else {
						finish();
					}
					
				} else {
					 finish();
				}
			}
		// Returns false for every key, including back after it has been handled above.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Broadcasts only when the order is status 2 with insurance status 4 or 6 at the moment
		// the screen is destroyed.
		if (Constants.vInfo.getOrderStatus() == 2 && (Constants.vInfo.getInsuranStatus() == 4 || Constants.vInfo.getInsuranStatus() == 6)) {
			sendBroadcast(new Intent("com.velsafen.xiaobai.success.orderinfo"));
		}
	}

	private View.OnClickListener sendClientListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sharing needs a logged-in user; otherwise the login screen opens and nothing is
			// shared.
			if (!isUserLogin()) {
				Intent login = new Intent(OrderDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				// The shared link is webLink + /order/ + order id + .html, e.g. order 123 gives
				// <webLink>/order/123.html.
				String link = new StringBuilder(String.valueOf(Constants.webLink)).append("/order/")
						.append(Constants.vInfo.getOrderId()).append(".html").toString();
				shareMap.put("title", new StringBuilder(String.valueOf(Constants.vInfo.getName()))
						.append("的投保信息，点击去看看吧").toString());
				shareMap.put("content", "亲，给您购买的保险订单已投保成功咯！马上点击查看订单详情吧！" + link);
				shareMap.put("link", link);
				shareMap.put("appName", getString(R.string.app_name));

				ShareWidget.showSheet(OrderDetailActivity.this, shareMap, true, null);

			}
		}
	};

	/**
	 * Opens InsuranceActivity with this order's id to edit it, and closes this screen.
	 */
	public void updateListener(View v) {
		Intent intent = new Intent(this, InsuranceActivity.class);
		intent.putExtra("orderId", Constants.vInfo.getOrderId());
		startActivity(intent);
		finish();
	}

	@JavascriptInterface
	public void linkListener(View v) {
		// The call starts only after the right button is pressed, as an ACTION_CALL intent to the
		// order's mobile, which Android allows only with the CALL_PHONE permission.
		confrim = new ConfrimDialog(this, this.getString(R.string.app_name),
				"取消", "呼叫", "是否呼叫" + Constants.vInfo.getMobile() + "！");
		confrim.addListener(new ConfrimDialog.ConfrimListener() {

			@Override
			public void onRightListener(View v) {
				dissConfrim();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + Constants.vInfo.getMobile()));
				startActivity(intent);
			}

			@Override
			public void onLeftListener(View v) {
				dissConfrim();

			}
		});
		confrim.show();
	}

	/**
	 * The null check lets both dialog buttons call this without dismissing twice.
	 */
	private void dissConfrim() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}

	}

	public void payListener(View v) {

		// Product type 1 must pass the agreement page first, whose result arrives in
		// onActivityResult with code 22225; other types pay at once.
		if (1 == Constants.vInfo.getProductType()) {
			Intent itent = new Intent(this, PublicWapActivity.class);
			itent.putExtra("url", Constants.webLink + "/proinfo/agreementPage.do?appc=1");
			startActivityForResult(itent, 22225);
		} else {
			gopay();
		}
		
		

	}

	public void gopay() {
		Date sdate = null;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting and parsing the start time back drops its time of day, so it is compared
			// with sysDate by whole days.
			sdate = sd.parse(sd.format(Constants.vInfo.getStartTime().getTime()));
		} catch (ParseException e1) {
		}
		if (sysDate == null) {
			showTipInfo(getResources().getString(R.string.un_net));
			return;
		}
		// only an order whose start day is after the server date can still be paid
		if (sdate.getTime() > sysDate.getTime()) {
			services = new POSTModelService(onPlayListener, this, Constants.appUrl
					+ "/app/order/updateInsuranced.do", param);
			services.start();
		} else {
			confrimDialog = new ConfrimDialog(this, "提示", "我知道了", null,
					"亲，抱歉，该订单过期啦~请重新购买。");
			// The left button, labelled 我知道了, also cancels the order through cancelItem; the right
			// one only closes the dialog.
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
					cancelItem();
				}
			});
			confrimDialog.show();
		}
	}

	private OnAsynchUpdateListener onPlayListener = new OnAsynchUpdateListener() {

		@Override
		public void onProgressUpdate(boolean success, WArrayList result) {
			// Payment proceeds only when the request succeeded and its output holds an integer
			// orderId; every other case falls through to the network tip.
			if (success && !(services.outParamMap == null)) {
				String orIds = "" + services.outParamMap.get("orderId");
				if (CommonTools.isInteger(orIds)) {
					StringBuffer strs = new StringBuffer();
					// Stores the money per insured user, e.g. 300 across 3 users becomes 100;
					// sumMoney keeps the total, so the extras below still carry it.
					Constants.vInfo.setMoney(Constants.vInfo.getMoney()/Constants.vInfo.getUserList().size());
					Intent payIntent = null;
					int orderStatus=Constants.vInfo.getOrderStatus();
					// Order status 0 goes to the confirm screen and any other status to the wap
					// pay page; both get the pay URL, the product name as subject, a body with
					// plan and price, sumMoney and the order id.
					if (orderStatus == 0) {
						payIntent = new Intent(OrderDetailActivity.this, ConfirmOrderActivity.class);
					} else {
						
						payIntent = new Intent(OrderDetailActivity.this, PayWapActivity.class);
					}
					payIntent.putExtra("url", Constants.payUrl);
						strs.setLength(0);
						strs.append(Constants.vInfo.getProductName());
						String subject = strs.toString();
						strs.setLength(0);
						strs.append(Constants.vInfo.getProductName())
								.append(" \n保险计划：")
								.append(Constants.vInfo.getConditContent())
								.append("  \n价格：").append(sumMoney);
					
								
					
					payIntent.putExtra("subject", subject);
					payIntent.putExtra("sumMoney", sumMoney);
					payIntent.putExtra("body", strs.toString());
					payIntent.putExtra("id", orIds);
					OrderDetailActivity.this.startActivity(payIntent);
					// The order list is told to refresh and this screen closes, so returning from
					// payment does not show the old status.
					refushOrderStatus();
					finish();

					return;
				}
			}
			showTipInfo(getResources().getString(R.string.un_net));
		}
	};

	public void cancelOrderListener(View v) {
		// Only the right button, 确定, cancels the order.
		confirmDialog = new ConfrimDialog(this, this.getString(R.string.app_name),
				"取消", "确定", "是否确认取消该订单？");
		confirmDialog.addListener(new ConfrimDialog.ConfrimListener() {

			@Override
			public void onRightListener(View v) {
				confirmDialog.dismiss();
				confirmDialog = null;
				cancelItem();
			}

			@Override
			public void onLeftListener(View v) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
		});
		confirmDialog.show();

	}

	private void cancelItem() {

		param.put("userId",Constants.userId);
		param.put("orderstatus", 4);
		param.put("orderId", Constants.vInfo.getOrderId());
		// The cancellation is posted with no listener and the screen switches to the cancelled
		// state at once, without reading the response.
		new POSTModelService(null, this, Constants.appUrl
				+ "/app/order/updateOrder.do", param).start();
		etOrderStatus.setText("已取消");
		btCancel.setVisibility(View.GONE);
		btPay.setVisibility(View.GONE);
		btLink.setVisibility(View.GONE);
		btUpdate.setVisibility(View.GONE);
		setRightButtonView(View.GONE);
		refushOrderStatus();
	}

	private void refushOrderStatus() {
		Intent mIntent = new Intent(
				"com.velsafen.xiaobai.orderinfo");
		sendBroadcast(mIntent);

	}

	/**
	 * Appends one JSON object per insured user; a blank email is sent as an empty string, and an
	 * exception is printed and leaves the array without this user.
	 */
	private void initPostData(JSONArray jsonArray, InsurenUserInfo user) {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("idtype", user.getIdType());
			jsonObject.put("sex", user.getSex());
			jsonObject.put("birthday", user.getBirthday());
			if (CommonTools.isNullOrBlank(user.getEmail())) {
				jsonObject.put("email", "");
				
			} else {
				jsonObject.put("email", user.getEmail());
			}
			jsonObject.put("mobile", user.getMobile());
			jsonObject.put("idNum", user.getIdNum());
			jsonObject.put("idtypeName", user.getIdTypeName());
			jsonObject.put("name", user.getName());
			jsonObject.put("isReship", user.getReship());
			jsonObject.put("idTypeId", user.getIdTypeId());

			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initIdType() {
		// The table is read only while idTypeList is null, so later calls reuse the arrays.
		if (null == idTypeList) {
			idTypeList = db.find("credentialsType", null, null, null);
			if (null != idTypeList && idTypeList.size() > 0) {
				idTypeArray = new String[idTypeList.size()];
				idTypeIdArray = new int[idTypeList.size()];
				for (int i = 0; i < idTypeList.size(); i++) {
					idTypeArray[i] = (String) idTypeList.get(i).get("name");
					idTypeIdArray[i] = Integer.valueOf("" + idTypeList.get(i).get("id"));
					// idTypeMap maps an id's text form back to its position, which
					// asyncDatarefushUI uses to turn a server idtype into an idTypeArray index.
					idTypeMap.put(""+idTypeList.get(i).get("id"), i);
				}
			} else {
				return;
			}
		}
	}

	private double sumMoney;
	private Date sysDate;
	private HashMap<String, Integer> idTypeMap = new HashMap<String, Integer>();


	@SuppressWarnings("unchecked")
	@Override
	public void asyncDatarefushUI(boolean success, WArrayList result) {
		if (success) {
			if (null != result && result.size() > 0) {

				initIdType();

				// Clears the shared user list before refilling it from the rows.
				Constants.vInfo.getUserList().clear();
				for (int i = 0; i < result.size(); i++) {
					String str;
					Integer typeId;
					Map<String, Object> userMap = (Map<String, Object>) result.get(i);
					InsurenUserInfo user = new InsurenUserInfo();
					str = "" + userMap.get("brithday");
					user.setBirthday(str);
					str = "" + userMap.get("email");
					user.setEmail(str);
					user.setIdTypeName(Constants.vInfo.getIdTypeName());
					
					str = "" + userMap.get("idnumber");
					user.setIdNum(str);
					str = "" + userMap.get("mobile");
					user.setMobile(str);
					str = "" + userMap.get("name");
					user.setName(str);
					str = "" + userMap.get("accode");
					user.setAccode(str);
					
					str = "" + userMap.get("pdfUrl");
					user.setPdf(str);
					
					str = "" + userMap.get("relationship");
					// relationship and isInsuredStatus must be integer text, or Integer.valueOf
					// throws.
					user.setReship(Integer.valueOf(str));
					
					str = "" + userMap.get("isInsuredStatus");
					user.setInsuranStatus(Integer.valueOf(str));
					str = "" + userMap.get("sex");
					// M maps to 0 and any other value to 1, matching the sex radio buttons.
					if(str.equals("M")){
						user.setSex(0);
					}else{
						user.setSex(1);	
					}
					typeId = Integer.valueOf("" + userMap.get("idtype"));
					user.setIdTypeId(typeId);
					// The server idtype id is turned into the local position through idTypeMap,
					// and the name is taken from that position.
					user.setIdType(idTypeMap.get(""+typeId));
					user.setIdTypeName(idTypeArray[user.getIdType()]);
					user.setValid(true);
					Constants.vInfo.getUserList().add(user);
				}
			}
			// Only valid users get a row and a JSON entry, and total counts them, e.g. 3 valid
			// users show (3人).
			int total = 0;
			JSONArray jsonArray = new JSONArray();
			for (InsurenUserInfo user : Constants.vInfo.getUserList()) {
				if (user.isValid()) {
					insureUserLine.addView(new OrderUserItem(this, user, Constants.vInfo.getOrderStatus()));
					initPostData(jsonArray, user);

					total++;
				}
			}
			// The total sent is vInfo's money as it stands, not a sum per user. The shown total adds any receipt money.
			sumMoney = Constants.vInfo.getMoney();
			tvActualPayment.setText("￥" + sumMoney);
			totalmoneyContent.setText("￥" + (sumMoney + receiptBd.getDouble("receiptMoney", 0.00)));
			tvInsnum.setText("(" + total + "人)");
			param.put("sumMoney", sumMoney);
			param.put("insUserList", jsonArray.toString());
		}
		// Called whether or not the request succeeded, so the loading view is always swapped for
		// the content.
		showData();
	}

	@Override
	protected void asyncFail() {
		showData();
	}

	public void showData() {
		// showData and hideData toggle the same three views in opposite directions: content lines
		// against the loading view.
		findViewById(R.id.bootomLine).setVisibility(View.VISIBLE);
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		findViewById(R.id.centerLine).setVisibility(View.VISIBLE);
	}

	public void hideData() {
		findViewById(R.id.bootomLine).setVisibility(View.GONE);
		findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		findViewById(R.id.centerLine).setVisibility(View.GONE);
	}

	private List<InsureTypeParam> typeInsuranceList;
	
private void initHomeProperty()
{
	buildingAgeTypeArray =getResources().getStringArray(R.array.building_age_data);			
	buildingStructerArray =getResources().getStringArray(R.array.building_structer_data);			

	// buildingAge and buildingStructer hold index text into the resource arrays, while location
	// and address are shown as stored.
	buildingAge.setText(buildingAgeTypeArray[Integer.valueOf(Constants.vInfo.getOrderExtentInfo().get("buildingAge"))]);

	buildingStructer.setText(buildingStructerArray[Integer.valueOf(Constants.vInfo.getOrderExtentInfo().get("buildingStructer"))]);
	
	buildingLocation.setText( (CharSequence) Constants.vInfo.getOrderExtentInfo().get("bulidingLocationName"));
	buildingAddress.setText((CharSequence) Constants.vInfo.getOrderExtentInfo().get("bulidingAddress"));
	

	
}
}
