/*
 * Screen for adding or editing one contact: name, mobile, ID type and number, birthday, email and
 * sex. onCreate reads an optional "id" extra. Without it, the empty form shows at once with a
 * share button. With it, the contact is fetched from onlyLinkMan.do and queryListener fills the
 * form, and the extra button becomes a delete button. Saving validates the fields and builds the
 * shared request pa, then asks the server whether a contact with the same ID number and type
 * exists. searchListenr then either offers to overwrite that record or posts addLinkMan.do
 * directly, and closes with RESULT_OK when the reply says "success" is "true". ID types come from
 * the local credentialsType table via initIdType, and idType indexes both of its parallel arrays.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.DateUtils;
import com.android.framework.util.IdcardUtils;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.InsuranJHAdapter;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.db.ContractDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.ConditParam;
import com.velsafen.xiaobai.param.ReturnParam;
import com.velsafen.xiaobai.param.UserLinkManParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.BirthdayPickerView;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ListDialog;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddContactsActivity extends OldBaseActivity implements
		LoadingView.LoadingListener {
	protected static final String tag = null;

	private EditText etName;
	private EditText etPhone;

	private TextView tvIDType;
	private TextView tvDayOfBirth;

	private EditText etEmail;
	private EditText etID;

	private RadioButton rbSexM;
	private RadioButton rbSexW;
	private Button saveBtn;
	@ViewInject(id = R.id.to_custemr)
	private Button toCustemr;

	private ConfrimDialog dialog1;

	/**
	 * Position in idTypeArray and idTypeIdArray, not the server id of the type. Index 0 is the one
	 * whose number is checked with IdcardUtils and used to fill birthday and sex.
	 */
	private int idType = 0;
	/**
	 * Set only by queryListener when the server returns a contact; on save it decides whether pa
	 * carries the loaded id or -1.
	 */
	private boolean isUpdate = false;
	private StringBuffer strs = new StringBuffer();
	/**
	 * Server id of the chosen ID type; completeListener recomputes it from idTypeIdArray[idType]
	 * before saving.
	 */
	private int idTypeId;
	private POSTModelService addService;
	private ContractDBServer db; // 数据库连接对象
	private ConditParam conditMap;
	private BirthdayPickerView birthdayPicker; // 生日选择对话框
	/**
	 * Built on each save; pa copies its birthday and sex from here.
	 */
	OrderInfo info; // 投保人对象
	/**
	 * Request built by completeListener and reused by searchListenr, which replaces its id with
	 * the existing record's id when overwriting.
	 */
	UserLinkManParam pa;
	private int bxjiIndex = -1;
	/**
	 * Raw rows from the credentialsType table; idTypeArray and idTypeIdArray hold their "name" and
	 * "id" columns in the same order.
	 */
	private ArrayList<HashMap<String, Object>> idTypeList;

	private String[] idTypeArray;

	private String[] conditiList;

	private int[] idTypeIdArray;

	private ConfrimDialog confirmDialog;

	/**
	 * Mobile number of the loaded contact, dialled by callPhone.
	 */
	private String phoneNum;
	private ConfrimDialog confrim;

	private LoadingView loadingWidget;

	private ConfrimDialog dialog = null;

  /**
   * Last lookup result in searchListenr; queryListener uses its own local variable of the same
   * name.
   */
  private UserLinkManParam linkInfo = null;

	/**
	 * Numeric form of ids, set only in edit mode; stays 0 when adding.
	 */
	private int id;

	/**
	 * Raw "id" extra; null or blank means the screen adds a new contact.
	 */
	private String ids = null;

	/**
	 * Title-bar action in edit mode: a confirm dialog whose right button dials phoneNum through
	 * ACTION_CALL with a tel: URI. Either button dismisses the dialog and clears the field.
	 */
	private View.OnClickListener callPhone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			confrim = new ConfrimDialog(AddContactsActivity.this,
					getString(R.string.app_name), "取消", "呼叫", "呼叫   " + phoneNum);
			confrim.addListener(new ConfrimDialog.ConfrimListener() {

				@Override
				public void onRightListener(View v) {
					confrim.dismiss();
					confrim = null;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phoneNum));
					startActivity(intent);
				}

				@Override
				public void onLeftListener(View v) {
					confrim.dismiss();
					confrim = null;
				}
			});
			confrim.show();
		}
	};
	/**
	 * Handles the onlyLinkMan.do reply: it hides the loading view, reveals the form and copies
	 * each non-blank field into its view.
	 */
	OnAsynchDataListener queryListener = new OnAsynchDataListener() {

		@Override
		public void onSuccess(Object data) {
			loadingWidget.setVisibility(View.GONE);
			findViewById(R.id.ll_insurance_information_form_insured)
      .setVisibility(View.VISIBLE);
	    findViewById(R.id.button).setVisibility(View.VISIBLE);

			UserLinkManParam linkInfo = (UserLinkManParam) data;
			if (linkInfo != null) {
				isUpdate = true;
				// Maps the server's type id back to a list index; if several rows match, the last
				// wins, and with no match idType keeps its previous value.
				for (int i = 0; i < idTypeIdArray.length; i++) {
					if (linkInfo.getIdCardTypeId() == idTypeIdArray[i]) {
						idType = i;
					}
				}
				setTitle(getString(R.string.update_contract_title));
				// 更新界面
				if (!CommonTools.isNullOrBlank(linkInfo.getName())) {
					etName.setText(linkInfo.getName());
				}
				if (!CommonTools.isNullOrBlank(linkInfo.getMobile())) {
					etPhone.setText(linkInfo.getMobile());
				}
				phoneNum = linkInfo.getMobile();
				if (!CommonTools.isNullOrBlank(linkInfo.getIdCardNum())) {
					etID.setText(linkInfo.getIdCardNum());
				}
				// Relies on initIdType having filled idTypeArray in onCreate.
				tvIDType.setText(idTypeArray[idType]);
				if (!CommonTools.isNullOrBlank(linkInfo.getBirthday())) {
					try {
            // Server dates are yyyy-MM-dd and the view shows yyyyMMdd, e.g. "1985-03-07" becomes
            // "19850307"; if parsing fails the birthday view is left unchanged.
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyyMMdd");
						java.util.Date date = serverDateFormat.parse(linkInfo.getBirthday());
            String str = displayDateFormat.format(date);
						tvDayOfBirth.setText(str);
					} catch (Exception e1) {
					}
				}
				if (!CommonTools.isNullOrBlank(linkInfo.getEmail())) {
					etEmail.setText(linkInfo.getEmail());
				}
				// Sex 0 checks the male button; any other value checks the female one.
				if (linkInfo.getSex() == 0) {

					rbSexM.setChecked(true);
				} else {
					rbSexW.setChecked(true);
				}
			} else {
				setTitle(getString(R.string.add_contract_title));
			}
		}

		@Override
		public void onFail() {
			showTipInfo(getString(R.string.un_net));
		}
	};

	private boolean isPholder = false;

	// 投保人出生日期选择监听
	private View.OnClickListener birthdayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				// onCreate tags the birthday view with false; a view without a Boolean tag throws
				// here and the catch below swallows it.
				isPholder = (Boolean) v.getTag();
				TextView birthdayView = (TextView) v;

				String  bithdays = birthdayView.getText().toString();

				if (birthdayPicker != null) {
					birthdayPicker.dismiss();
					birthdayPicker = null;
				}
				Calendar date = Calendar.getInstance();
				// "请选择" is the placeholder text; any other text is parsed as a yyyyMMdd date.
				if (!bithdays.equals("请选择")) {
          Date birthDate = DateUtils.convertStringToDate("yyyyMMdd", bithdays);
          date.setTime(birthDate);
				}
				int year = date.get(Calendar.YEAR);
				int month = date.get(Calendar.MONTH);
				int day = date.get(Calendar.DATE);
				if (birthdayPicker == null) {
					birthdayPicker = new BirthdayPickerView(
							AddContactsActivity.this, brithdaylistener, 1980,
							5, 15);
				}
				birthdayPicker.myShow();
			} catch (Exception e) {
			}
		}
	};

	// 生日选择后 设置生日
	private BirthdayPickerView.OnDateSetListener brithdaylistener = new BirthdayPickerView.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth, long dayNum) {
			// Starts from now and overwrites year, day and month, so the time of day is irrelevant
			// to the formatted result. E.g. 1990, monthOfYear 4 (zero-based), day 20 gives
			// "19900520".
			final Calendar birthday = Calendar.getInstance();
			birthday.set(Calendar.YEAR, myyear);
			birthday.set(Calendar.DATE, dayOfMonth);
			birthday.set(Calendar.MONTH, monthOfYear);
			tvDayOfBirth.setText(DateUtils.getDate(birthday.getTime(), "yyyyMMdd"));
			cancelTipInfo();
			birthdayPicker.dismiss();
			birthdayPicker = null;
		}
	};

	// 根据证件号码 和 证件类型 设置性别、出生日期
	private TextWatcher etIdListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// Runs only for type index 0. Each keystroke re-validates the whole text, and only
				// a number that passes validateCard overwrites birthday and sex; partial input
				// changes nothing.
				if (idType == 0) {
					String idcard = s + "";
					if (!CommonTools.isNullOrBlank(idcard)) {
						boolean b = IdcardUtils.validateCard(idcard);
						if (b) {
							tvDayOfBirth.setText(IdcardUtils
									.getBirthByIdCard(idcard));
							if (IdcardUtils.getGenderByIdCard(idcard).equals(
									"M")) {
								rbSexM.setChecked(true);
							} else {
								rbSexW.setChecked(true);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 证件类型监听
	private View.OnClickListener idTypeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads the type list lazily; the picker is shown only when the table query returned a
			// list.
			initIdType();
			if (idTypeList != null) {

				InsuranJHAdapter adapter = new InsuranJHAdapter(
						getApplicationContext(), idTypeArray);
				ListDialog dialog = new ListDialog(AddContactsActivity.this,
						"证件类型", adapter);
				dialog.addListener(new ListDialog.ListListener() {

					@Override
					public void onItemListener(View v, int which) {
						// which is the row position, so it serves as both the index and the lookup
						// into idTypeIdArray, and the shown label changes with it.
						idType = which;
						idTypeId = idTypeIdArray[which];
						((TextView) findViewById(R.id.tvIDType))
								.setText(idTypeArray[which]);
					}
				});

				dialog.show();
			}
		}
	};

	/**
	 * 校验数据，保存联系人
	 */
	private View.OnClickListener completeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A userId of 0 or less means no login; the login screen opens and nothing is saved.
			if (Constants.userId <= 0) { // 未登陆先登陆
				Intent login = new Intent(
						AddContactsActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				
				String name = etName.getText().toString().trim();
				String email = etEmail.getText().toString().trim();
				String idNum = etID.getText().toString().trim();
				String mobile = etPhone.getText().toString().trim();
				// One or more Chinese characters (U+4E00 to U+9FA5), ASCII letters or whitespace;
				// with ^ and $ anchors, find() needs the whole name to match.
				String regStr = "^([\u4e00-\u9fa5]|([a-zA-Z])|(\\s))+$";
				Pattern pat = Pattern.compile(regStr);
				// Length is counted in bytes of the default charset, UTF-8 on Android. Each of
				// these Chinese characters is 3 bytes, so "张三" is 6 bytes and passes, while a
				// single letter, 1 byte, fails the 4 to 40 range.
				byte[] nameStr = name.getBytes();
				// Checks run in order and the first failure shows its tip and stops; mobile and ID
				// number are optional but must be valid when filled in.
				if (!pat.matcher(name).find()) {
					showTipInfo("姓名必填，且必须是中文、字母或者空格！");
				} else if (nameStr.length < 4 || nameStr.length > 40) {
					showTipInfo("亲，您的名字输入可能有误！");
				} else if (!CommonTools.isNullOrBlank(mobile)
						&& !CommonTools.isMobileNO(mobile)) {
					showTipInfo("您填写的手机号码有误，请核实！");
				} else if (!CommonTools.isNullOrBlank(idNum)
						&& idType == 0
						&& !IdcardUtils.validateCard(idNum)) {
					showTipInfo("请填写正确的身份证号码！");
				} else {
					// A valid ID card number overrides whatever birthday and sex the user picked,
					// and is uppercased, so a trailing x becomes X.
					if (idType == 0 && !CommonTools.isNullOrBlank(idNum)
							&& IdcardUtils.validateCard(idNum)) {
						tvDayOfBirth.setText(IdcardUtils
								.getBirthByIdCard(idNum));
						String sex = IdcardUtils.getGenderByIdCard(idNum);
						idNum = idNum.trim().toUpperCase();
						
						if (sex.equals("M")) {
							rbSexM.setChecked(true);
						} else {
							rbSexW.setChecked(true);
						}
					}
					// May still be the "请选择" placeholder if no date was chosen or derived.
					String birthday = tvDayOfBirth.getText().toString();

					if (!CommonTools.isNullOrBlank(email)
							&& !CommonTools.isEmail(email)) {
						showTipInfo("请填写正确的邮箱！");
					} else {
            // Recomputed here because idTypeId is otherwise set only when the user picks a type in
            // the dialog.
            idTypeId = idTypeIdArray[idType];
						info = new OrderInfo();
						info.setIdTypeId(idTypeId);
						info.setIdType(idType);
						info.setIdTypeName(idTypeArray[idType]);
						info.setName(name);
						info.setEmail(email);
						// Only type index 0 stores the number on info; pa below always receives
						// the uppercased, trimmed number.
						if (idType == 0) {
							info.setIdNum(idNum.toUpperCase());
							idNum = idNum.toUpperCase();
						}
						info.setBirthday(birthday);
						info.setMobile(mobile);
						info.setPhUserId(id);
						if (rbSexM.isChecked()) {
							info.setSex(0);
						} else {
							info.setSex(1);
						}
						// Both branches build the same request; they differ only in the id, which
						// is the loaded contact's id for an update and -1 for a new contact.
						if (isUpdate) {
							 pa = new UserLinkManParam();
							// A placeholder or empty birthday is left unset on pa.
							if(!(birthday.equals("请选择")) && birthday.length() > 0){
								pa.setBirthday(info.getBirthday());
							}
						  pa.setEmail(email);
							pa.setId(id);
							pa.setIdCardNum(idNum.toUpperCase().trim());
							pa.setIdCardTypeId(idTypeId);
							pa.setMobile(mobile);
							pa.setName(name);
							// Dereferences Constants.user, so a logged-in user object must exist;
							// its password is sent with the request.
							pa.setPwd(Constants.user.getPassword());
							pa.setSex(info.getSex());
              pa.setUserId(Constants.userId);
						} else {
							pa = new UserLinkManParam();
              if(!(birthday.equals("请选择")) && birthday.length() > 0){
                pa.setBirthday(info.getBirthday());
              }
              pa.setEmail(email);
              pa.setId(-1);
              pa.setIdCardNum(idNum.toUpperCase().trim());
              pa.setIdCardTypeId(idTypeId);
              pa.setMobile(mobile);
              pa.setName(name);
              pa.setPwd(Constants.user.getPassword());
              pa.setSex(info.getSex());
              pa.setUserId(Constants.userId);
						}
						// First step of saving: look up an existing contact by ID number and type.
						// The actual save happens in searchListenr.
						QueryPostModel query = new QueryPostModel(
								AddContactsActivity.this, Constants.appUrl
										+ "/app/linkman/getOnlyByCarIdAndCardType.do", CommonTools.setFiledMap(pa),false);
						query.addListener(searchListenr);
						query.start(new UserLinkManParam());
					}
				}
			}
		}
	};

	// 删除联系人
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for confirmation. Confirming posts the contact id and current userId to
			// deleteLinkMan.do, with the reply going to postListener.
			confirmDialog = new ConfrimDialog(AddContactsActivity.this,
					getString(R.string.app_name), "取消", "确定", "是否删除该联系人？");
			confirmDialog.addListener(new ConfrimDialog.ConfrimListener() {

				@Override
				public void onRightListener(View v) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					// Reachable only in edit mode, where ids is non-blank; a non-numeric value
					// would throw NumberFormatException.
					param.put("id", Integer.valueOf(ids));
					param.put("userId",Constants.userId);
					QueryPostModel post = new QueryPostModel(postListener,
							AddContactsActivity.this, Constants.appUrl+"/app/linkman/deleteLinkMan.do", param, false);
					post.start(new ReturnParam());
					confirmDialog.dismiss();
				}

				@Override
				public void onLeftListener(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
		}
	};
	/**
	 * Reports the delete outcome. After success, closing the dialog finishes the screen; after
	 * failure, it only dismisses the dialog. The reply data is not inspected.
	 */
	private OnAsynchDataListener postListener = new OnAsynchDataListener() {

		@Override
		public void onSuccess(Object data) {
			dialog1 = new ConfrimDialog(AddContactsActivity.this, "提示", "我知道了",
					null, "删除成功");
			dialog1.addListener(new ConfrimDialog.ConfrimListener() {

				@Override
				public void onRightListener(View v) {
				}

				@Override
				public void onLeftListener(View v) {
					finish();
					dialog1.dismiss();
				}
			});
			dialog1.show();
		}

		@Override
		public void onFail() {
			dialog1 = new ConfrimDialog(AddContactsActivity.this, "提示", "我知道了",
					null, "删除失败");
			dialog1.addListener(new ConfrimDialog.ConfrimListener() {

				@Override
				public void onRightListener(View v) {
				}

				@Override
				public void onLeftListener(View v) {
					dialog1.dismiss();
				}
			});
			dialog1.show();
		}
	};
	/**
	 * Receives the duplicate lookup. A contact with a positive id triggers an overwrite prompt,
	 * and anything else posts pa as built.
	 */
	private OnAsynchDataListener searchListenr = new OnAsynchDataListener() {

		@Override
		public void onSuccess(Object data) {

       linkInfo = (UserLinkManParam) data;
			if (linkInfo != null && linkInfo.getId() > 0) {
				dialog = new ConfrimDialog(AddContactsActivity.this,
						null, "是", "否", "客户已经存在，是否覆盖？");
				dialog.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						saveBtn.setEnabled(true);
						dialog.dismiss();
					}

					@Override
					public void onLeftListener(View v) {
						// "是" is the left button: it overwrites by reusing the existing record's
						// id in pa. The right button "否" only closes the prompt.
						dialog.dismiss();
						saveBtn.setEnabled(false);
						saveBtn.setText(R.string.loadingDialog);
						pa.setId(linkInfo.getId());
            QueryPostModel post = new QueryPostModel(
              AddContactsActivity.this, Constants.appUrl
              + "/app/linkman/addLinkMan.do",CommonTools.setFiledMap(pa),false);
            post.start(new HashMap());
						saveBtn.setEnabled(true);
						saveBtn.setText(R.string.save_contract);
						post.addListener(new OnAsynchDataListener() {

							@Override
							public void onSuccess(Object data) {
								// String concatenation turns a missing "success" into "null",
								// which counts as failure; a null or empty map shows no message.
								Map<String, Object> param = (Map<String, Object>) data;
								if (param != null && param.size() > 0) {
									String success = param.get("success") + "";
									if (success != null && "true".equals(success)) {
										setResult(RESULT_OK);
										finish();
									} else {
										showTipInfo("保存信息失败");
									}
								}
							}

							@Override
							public void onFail() {
								showTipInfo("保存信息失败");
							}
						});
          }
				});
				dialog.show();
			} else {
        // No matching contact: pa is posted with the id chosen in completeListener.
        saveBtn.setEnabled(false);
        saveBtn.setText(R.string.loadingDialog);
        QueryPostModel post = new QueryPostModel(
          AddContactsActivity.this, Constants.appUrl
          + "/app/linkman/addLinkMan.do",CommonTools.setFiledMap(pa),false);
        post.start(new HashMap());
        saveBtn.setEnabled(true);
        saveBtn.setText(R.string.save_contract);
				post.addListener(new OnAsynchDataListener() {

					@Override
					public void onSuccess(Object data) {
						Map<String, Object> param = (Map<String, Object>) data;
						if (param != null && param.size() > 0) {
							String success = param.get("success") + "";
							if (success != null && "true".equals(success)) {
								setResult(RESULT_OK);
								finish();
							} else {
								showTipInfo("保存信息失败");
							}
						}
					}

					@Override
					public void onFail() {
						showTipInfo("保存信息失败");
					}
				});
			}
		}

		// A failed lookup leaves the screen as it is, with no message.
		@Override
		public void onFail() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initIdType, which reads the ID types from it.
		db = new ContractDBServer(this);
		ids = null;
		if (this.getIntent().getExtras() != null) {
			ids = this.getIntent().getExtras().getString("id");
		}
		setContentView(R.layout.add_contract_layout);

		initIdType();

		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);

		tvIDType = (TextView) findViewById(R.id.tvIDType);
		tvDayOfBirth = (TextView) findViewById(R.id.tvDayOfBirth);
		// Read back by birthdayListener as isPholder.
		tvDayOfBirth.setTag(false);
		tvDayOfBirth.setOnClickListener(birthdayListener);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etID = (EditText) findViewById(R.id.etID);
		etID.addTextChangedListener(etIdListener);
		findViewById(R.id.idtypeLine).setOnClickListener(idTypeListener);

		rbSexM = (RadioButton) findViewById(R.id.rbSexM);
		rbSexW = (RadioButton) findViewById(R.id.rbSexW);
		saveBtn = (Button) findViewById(R.id.bt_save);
		loadingWidget = (LoadingView) findViewById(R.id.loadcontro);
		loadingWidget.setListener(this);
		// The form and button stay hidden behind the loading view until queryListener reveals
		// them; add mode reveals them immediately below.
		loadingWidget.onLoad(null);
		findViewById(R.id.ll_insurance_information_form_insured)
				.setVisibility(View.INVISIBLE);
		findViewById(R.id.button).setVisibility(View.INVISIBLE);
		findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		// Add mode offers a share button; edit mode gets a call button in the title bar and turns
		// the same button into delete.
		if (CommonTools.isNullOrBlank(ids)) {
			loadingWidget.setVisibility(View.GONE);
			findViewById(R.id.ll_insurance_information_form_insured)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.button).setVisibility(View.VISIBLE);
			toCustemr.setOnClickListener(toCustemrClick);
			setTitle(getString(R.string.add_contract_title));
			findViewById(R.id.bt_save).setOnClickListener(completeListener);
		} else {
			setTitleSaveButton(getString(R.string.call_phone), callPhone);
			findViewById(R.id.bt_save).setOnClickListener(completeListener);

			toCustemr.setText(getString(R.string.delete_contract));
			toCustemr.setOnClickListener(deleteListener);

			db.queryContractById(ids);

			HashMap<String, Object> param = new HashMap<String, Object>();
			// The contact id is sent under the key "userId".
			param.put("userId", ids);
			QueryPostModel query = new QueryPostModel(this, Constants.appUrl
					+ "/app/linkman/onlyLinkMan.do", param, false);
			query.addListener(queryListener);
			query.start(new UserLinkManParam());
			// ids must be numeric; otherwise this throws during onCreate.
			id = Integer.valueOf(ids);

		}
		
		// Going back returns RESULT_OK to the caller; it is assigned before setReturnButton() is
		// called.
		returnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		};
		setReturnButton();
	}
	@Override
	public void onRefush(View v) {
	}
	
	/**
	 * Reuses the title bar's save button with a new label and listener; a colour of 0 is fully
	 * transparent ARGB, so only white text shows.
	 */
	protected void setTitleSaveButton( String name,View.OnClickListener listener) {
		Button rightBtn = (Button) findViewById(R.id.publicTitleSave);
		rightBtn.setBackgroundColor(0);
		rightBtn.setTextColor(Color.WHITE);
		rightBtn.setText(name);
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
	}


	/**
	 * Loads the ID types only once per activity. The "id" column is converted through a string, so
	 * numeric and text values both parse; an empty result leaves both arrays unset.
	 */
	public void initIdType() {

		if (idTypeList == null) {
			idTypeList = db.find(
					"credentialsType", null, null, null);
			if (idTypeList != null && idTypeList.size() > 0) {
				idTypeArray = new String[idTypeList.size()];

				idTypeIdArray = new int[idTypeList.size()];

				for (int i = 0; i < idTypeList.size(); i++) {
					idTypeArray[i] = (String) idTypeList.get(i).get("name");
					idTypeIdArray[i] = Integer.valueOf(idTypeList.get(i)
							.get("id") + "");

				}
			}
		}
	}

	/**
	 * Builds a share payload inviting a customer to fill in their details. The adviser is named by
	 * the first character of their user name plus 先生 for sex 0 or 女士 otherwise, and the mobile
	 * number is used when the name is blank. The link carries the current user's id.
	 */
	private View.OnClickListener toCustemrClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "客户资料");
			String name = Constants.user.getMobile();
			if (!CommonTools.isNullOrBlank(Constants.user.getUserName())) {
				name = Constants.user.getUserName().substring(0, 1);
				if(Constants.user.getSex()==0){
					name += "先生，";
				}else{
					name += "女士，";
				}
				
			} 
			map.put("content", "这是您的保险顾问"+name+"发您填写的投保资料，请打开填写吧 "+Constants.webLink+"/linkman/linkman.jsp?userId="+Constants.user.getUserId());
			map.put("appName", "小白保险");
			map.put("link", Constants.webLink+"/linkman/linkman.jsp?userId="+Constants.user.getUserId());
			map.put("imgUrl", "");
			ShareWidget.showSheet(AddContactsActivity.this, map, false, null);
		}
	};

	/**
	 * Reads "id" from addService.outParamMap after a save. A positive integer id closes the screen
	 * with RESULT_OK; anything else, including a non-integer value, shows the failure tip.
	 */
	private OnAsynchUpdateListener addContactsListener = new OnAsynchUpdateListener() {

		@Override
		public void onProgressUpdate(boolean success, WArrayList updates) {

			saveBtn.setEnabled(true);
			saveBtn.setText(R.string.save_contract);
			if (success) {
				if (addService.outParamMap != null) {
					Integer id = 0;
					String idText = addService.outParamMap.get("id") + "";
					if (CommonTools.isInteger(idText)) {
						id = Integer.valueOf(idText);
					}
					if (id > 0) {
						setResult(RESULT_OK);
						finish();
						return;
					}
				}
			}

			showTipInfo("保存信息失败");
		}
	};
}
