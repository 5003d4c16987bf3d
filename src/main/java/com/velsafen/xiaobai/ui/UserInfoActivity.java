/*
 * Shows and edits the signed-in user's profile and identity-verification data, backed by the local
 * UserDBServer record held in the user field. onCreate binds the views, loads the stored user and
 * calls loadUserInfo, which posts the stored mobile and password to the login endpoint. On
 * success, authenticationSuccess saves the returned user and reloads it, setUserInfo fills the
 * fields, and setUserStatus locks or unlocks them by verification status. Area, bank and picture
 * choices come back through onActivityResult into user. completeListener (or saveListener) turns
 * user into a parameter map for savaUserInfo, and updateUserListener stores the reply and closes
 * the screen through a dialog.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.model.AudoBaseModel;
import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.IdcardUtils;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.choice.ChoiceAreaActivity;
import com.velsafen.xiaobai.choice.ChoiceBankActivity;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.model.UploadService;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.param.UserParamInfo;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.BirthdayPickerView;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoActivity extends OldBaseActivity implements LoadingView.LoadingListener {

	private static final String tag = null;
	private int id;
	private UserDBServer db;
	/**
	 * Rows of the credentialsType table, filled once by initIdType; idTypeArray and idTypeIdArray
	 * are parallel, so index i holds the name and id of row i.
	 */
	private ArrayList<HashMap<String, Object>> idTypeList;
	private String[] idTypeArray;
	private int[] idTypeIdArray;

	/**
	 * With this value 0, the ID-card branches in saveListener and completeListener run, so idNum
	 * is checked with IdcardUtils.validateCard and supplies sex and birthday.
	 */
	private int idType = 0; // 证件类型，0--身份证
	private UserParamInfo user;

	private TextView etBankName;
	private EditText etName, etBankID, etEmail, etID;

	/**
	 * Shows the ID number, masked when it validates, in place of etID when the status is 0 or 1.
	 */
	@ViewInject(id = R.id.valid_ids)
	TextView validIDs;

	/**
	 * Shows the name with its first character replaced by '*' in place of etName when the status
	 * is 0 or 1.
	 */
	@ViewInject(id = R.id.valid_name)
	TextView validName;

	/** 手机号 */
	@ViewInject(id = R.id.etPhone, click = "editPhone")
	EditText etphone;

	/** 认证状态 */
	@ViewInject(id = R.id.etStatus)
	EditText etstatus;
	/**
	 * etPhone is bound in onCreate to the same R.id.etPhone as the injected etphone. setUserInfo
	 * and the focus settings use etPhone, while setUserStatus writes the number into etphone.
	 */
	private EditText etPhone, etBankUserName;
	private TextView tvProvinceCity;

	@ViewInject(id = R.id.logoLine)
	LinearLayout logoLine;

	@ViewInject(id = R.id.xieyiLine)
	LinearLayout xieyiLine;

	@ViewInject(id = R.id.tipLine)
	LinearLayout tipLine;

	@ViewInject(id = R.id.phoneLine)
	LinearLayout phoneLine;

	@ViewInject(id = R.id.statusLine)
	LinearLayout statusLine;

	private BirthdayPickerView birthdayPicker;
	private LinearLayout despLine;

	@ViewInject(click = "cleanNameClick", id = R.id.clearEtName)
	ImageView cleanName;

	@ViewInject(click = "cleanEmailClick", id = R.id.clearEtEmail)
	ImageView cleanEmail;

	@ViewInject(click = "cleanIDClick", id = R.id.clearEtID)
	ImageView cleanID;

	@ViewInject(click = "xieyiClick", id = R.id.xieye)
	TextView xieyiTv;

	private Button uploadBtn;
	private ImageView picImg;
	private HomeSyncImageLoader imageLoader;

	private LoadingView loadingWidget;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three pickers apart
	 * only by these values, so they must stay distinct.
	 */
	private int areaResult = 1000230;
	private int bankResult = 100234;
	private int picResult = 1002345;
	/**
	 * Bitmap decoded from the last picked picture; onActivityResult recycles it before decoding a
	 * new one.
	 */
	Bitmap bm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// db must exist before initIdType and db.loadUserInfo below, both of which read from it.
		db = new UserDBServer(this);

		imageLoader = new HomeSyncImageLoader(this, true);
		setContentView(R.layout.user_info_layout); // 绑定布局资源文件
		initIdType();

		// May be null when nothing is stored; loadUserInfo then does nothing and the loading view
		// stays up.
		user = db.loadUserInfo();

		this.loadingWidget = (LoadingView) this.findViewById(R.id.loadcontro);
		this.loadingWidget.setListener(this);

		despLine = (LinearLayout) findViewById(R.id.despLine);

		// 银行卡 用户名
		etBankID = (EditText) findViewById(R.id.etBankID);
		etBankName = (TextView) findViewById(R.id.banktypeTxt);
		etBankName.setOnClickListener(this.bankListener);
		etBankUserName = (EditText) findViewById(R.id.etBankUserName);
		// Not user-editable; etNameListener copies whatever is typed into etName here.
		etBankUserName.setEnabled(false);

		// 姓名
		etName = (EditText) findViewById(R.id.etName);
		etName.addTextChangedListener(etNameListener);
		 
		etPhone = (EditText) findViewById(R.id.etPhone);
		uploadBtn = (Button) findViewById(R.id.bt_upload);
		etEmail = (EditText) findViewById(R.id.etEmail);
		 
		etID = (EditText) findViewById(R.id.etID);
		
		picImg = (ImageView) findViewById(R.id.userPic);

		tvProvinceCity = (TextView) findViewById(R.id.tvProvinceCity);
		tvProvinceCity.setOnClickListener(this.areaListener);

		findViewById(R.id.bt_save).setOnClickListener(this.completeListener);

		((TextView) findViewById(R.id.et_UserId)).setText(Constants.userId + "");

		// Placeholder title; setUserStatus replaces it once data has loaded.
		setTitle("加载数据中...");

		// Called after every view is bound, because the success path fills those views.
		loadUserInfo(); 
		
		setReturnButton();

		uploadBtn.setOnClickListener(this.uploadClickListener);
	};
	/**
	 * Shows each clear icon only while its field holds non-blank text; for etName and etID it also
	 * hides the icon when the field loses focus. addTextChangedListener adds to the existing
	 * watchers, so etName keeps etNameListener, and each call to this method registers one more
	 * set.
	 */
	private void addTextListener() {
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = "" + s;
				if (CommonTools.isNullOrBlank(text)) {
					cleanName.setVisibility(View.GONE);
				} else {
					cleanName.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The icon appears only when etName has focus and its text is not blank.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					cleanName.setVisibility(View.GONE);
				}else{
					EditText vv = (EditText)v;
					String text = "" + vv.getText();
					if (CommonTools.isNullOrBlank(text)) {
						cleanName.setVisibility(View.GONE);
					} else {
						cleanName.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// etEmail gets no focus listener, so its icon follows the text alone.
		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = "" + s;
				if (CommonTools.isNullOrBlank(text)) {
					cleanEmail.setVisibility(View.GONE);
				} else {
					cleanEmail.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etID.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = "" + s;
				if (CommonTools.isNullOrBlank(text)) {
					cleanID.setVisibility(View.GONE);
				} else {
					cleanID.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etID.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					cleanID.setVisibility(View.GONE);
				}else{
					EditText vv = (EditText)v;
					String text = "" + vv.getText();
					if (CommonTools.isNullOrBlank(text)) {
						cleanID.setVisibility(View.GONE);
					} else {
						cleanID.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	public void cleanEmailClick(View v) {
		etEmail.setText("");
		
	}
	public void cleanIDClick(View v) {
		etID.setText("");
		
	}
	/**
	 * Clearing etName also empties etBankUserName through etNameListener.
	 */
	public void cleanNameClick(View v) {
		etName.setText("");
		
	}
	/** 小白保险推广达人协议 */
	public void xieyiClick(View v) {
		// Opens AdInfoActivity with a title and the agreement page URL, built from
		// Constants.webLink plus a fixed path.
		Intent it = new Intent(UserInfoActivity.this, AdInfoActivity.class);
		it.putExtra("title", "小白保险推广达人协议");
		StringBuffer strs = new StringBuffer();
		strs.setLength(0);
		strs.append(Constants.webLink + "/app/tuiguang.html");
		it.putExtra("url", strs.toString());
		startActivity(it);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, including the finish() calls in the submit dialog.
		sendBroadcast(new Intent("com.velsafen.xiaobai.login"));
	};

	/** 登录提交申请 */
	private QueryPostModel loginService;

	/**
	 * Fetches fresh profile data by logging in again with the stored mobile and password. It does
	 * nothing when user is null.
	 */
	protected void loadUserInfo() {
		if (user != null) {

			LoginParam logparam = new LoginParam();
			logparam.setMobile(user.getMobile());
			logparam.setPassword(user.getPassword());
			// If the package lookup throws, the exception is swallowed and the version fields are
			// left unset.
			try {
				int version = getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionCode;
				logparam.setVersion(version);
				String vern = getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName;
				logparam.setVersionName(vern);
			} catch (Exception e) {
			}

			loginService = new QueryPostModel(this, Constants.appUrl + "/app/user/login.do",
					CommonTools.setFiledMap(logparam),false);
			// onSuccess hops to the UI thread before touching views, while onFail updates the
			// loading view and hides the content area directly.
			loginService.addListener(new OnAsynchDataListener() {
				@Override
				public void onSuccess(final Object result) {
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							authenticationSuccess(result);
						}
					});
				}

				@Override
				public void onFail() {
					loadingWidget.onFail(null);
					findViewById(R.id.contentLine).setVisibility(View.GONE);
				}
			});
			// authenticationSuccess casts the result to UserListParam, the type passed here.
			loginService.start(new UserListParam());
		}
	}

	/**
	 * Fills the form from user and then applies setUserStatus. For statuses other than 0 and 1,
	 * the raw values go into the editable fields. For 0 and 1, the editable name and ID fields are
	 * hidden and masked copies are shown instead.
	 */
	protected void setUserInfo() {
		if (user != null) {
			etName.setText(user.getUserName());
			etPhone.setText(user.getMobile());

			// 设置用户状态
			setUserStatus();

			if (user.getStatus() != 1 && user.getStatus() != 0) {
				etBankID.setText(user.getBankIdNum());

				// Skips both a null ID and the literal text "null".
				if (user.getIdNum() != null && !"null".equals(user.getIdNum())) {					
					etID.setText(user.getIdNum());
				}
			} else {
				String	idNum = user.getIdNum();
				// Masks only an ID that validates. An 18-character ID becomes 18 asterisks, then
				// [0,3) and [15,18) are overwritten, giving 3 visible, 12 hidden and 3 visible
				// characters. A blank or invalid value is shown as is.
				if (!CommonTools.isNullOrBlank(idNum) && IdcardUtils.validateCard(idNum)) {
					String head = idNum.substring(0, 3);
					String bottom = idNum.substring(idNum.length()-3, idNum.length());
					StringBuffer idnums = new StringBuffer();
					for (int i = 0; i < idNum.length(); i++) {
						idnums.append("*");
					}
					idnums.replace(0, 3, head);
					idnums.replace(idNum.length()-3, idNum.length(), bottom);
					validIDs.setText(idnums.toString());
				}else{
					validIDs.setText(idNum);
				}
				etID.setVisibility(View.GONE);
				etName.setVisibility(View.GONE);
				if (CommonTools.isNullOrBlank(user.getUserName())) {
				}else{
					// substring(1) drops the first character, so a three-character name shows as
					// '*' plus its last two. A blank name leaves validName unchanged.
					String name = user.getUserName().substring(1, user.getUserName().length());	
					name = "*"+name;
					validName.setText(name);
				}
				validIDs.setVisibility(View.VISIBLE);
				validName.setVisibility(View.VISIBLE);
			}

			etEmail.setText(user.getEmail());

			// 城市
			if (!CommonTools.isNullOrBlank(user.getCityName()))
				tvProvinceCity.setText(user.getProvinceName() + " " + user.getCityName());

			etBankUserName.setText(user.getBankUserName());
			// 银行
			if (CommonTools.isNullOrBlank(user.getBankName()))
				etBankName.setText("请选择");
			else
				etBankName.setText(user.getBankName());

			String imgurl = null;

			// Looks for the picture in three places: the shared soft-reference cache, then the
			// local file in Constants.wxbPicFile (which refills the cache), then the network. A
			// hit from either local source sets the image and returns early, skipping the download
			// below.
			if (!CommonTools.isNullOrBlank(user.getUserNumPic())) {
				imgurl = Constants.staticUrl + user.getUserNumPic();
				if (HomeSyncImageLoader.isExitImageFile(imgurl, this, Constants.wxbPicFile, true)) {
					Drawable drawable = null;
					if (HomeSyncImageLoader.imageCache.containsKey(imgurl)) {
						SoftReference softReference = HomeSyncImageLoader.imageCache.get(imgurl);
						drawable = (Drawable) softReference.get();
					}
					if (drawable == null) {
						drawable = HomeSyncImageLoader.getLocalImage(imgurl, this, Constants.wxbPicFile, true);
						if (drawable != null)
							HomeSyncImageLoader.imageCache.put(imgurl, new SoftReference(drawable));
					}

					if (drawable != null) {
						picImg.setImageDrawable(drawable);
						findViewById(R.id.loadiPic).setVisibility(View.GONE);
						picImg.setVisibility(View.VISIBLE);
						return;
					}
				}
				LogUtil.Log(imgurl);
				picImg.setVisibility(View.GONE);
				findViewById(R.id.loadiPic).setVisibility(View.VISIBLE);
				// loadImage reports back through imageLoadListener, which hides the progress view.
				// downloadImage is also started with the same URL and folder.
				imageLoader.loadImage(2000, imgurl, "" + 2000, imageLoadListener,true);
				HomeSyncImageLoader.downloadImage(imgurl, Constants.wxbPicFile, null, this, true);
			} else {
				// With no picture stored, the image view keeps what it already shows.
				picImg.setVisibility(View.VISIBLE);
				findViewById(R.id.loadiPic).setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, as when the picker returns no data, changes nothing.
		if (data != null) {
			if (requestCode == areaResult) {
				String provinceName = data.getStringExtra("provinceName");
				if (!CommonTools.isNullOrBlank(provinceName)) {
					// The choice is applied only when a province name comes back; the ids fall
					// back to the defaults written here when the extras are missing.
					user.setCityId(data.getIntExtra("cityId", 1408));
					user.setProvinceId(data.getIntExtra("provinceId", 0));
					user.setCityName(data.getStringExtra("cityName"));
					user.setProvinceName(provinceName);
					tvProvinceCity.setText(provinceName + " " + data.getStringExtra("cityName"));
				}
			} else if (requestCode == bankResult) {
				String bankTypeName = data.getStringExtra("BankTypeName");
				if (!CommonTools.isNullOrBlank(bankTypeName)) {
					user.setBankTypeId(data.getIntExtra("BankTypeId", 0));
					user.setBankName(bankTypeName);
					etBankName.setText(bankTypeName);
				}
			} else if (requestCode == picResult) {
				try {
					// The image view is cleared before recycle, so it never draws a recycled
					// bitmap.
					if (bm != null) {
						picImg.setImageDrawable(null);
						bm.recycle();
						bm = null;
					}
					getContentResolver();
					// 照片的原始资源地址
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					String path = cursor.getString(column_index);

					// The full file is decoded at its own size. Any exception on this path, such
					// as a null cursor or a missing column, ends in the tip below.
					bm = BitmapFactory.decodeFile(path);
					LogUtil.Log(path);
					picImg.setImageBitmap(bm);
					// This local path becomes the file that savaUserInfo hands to UploadService.
					user.setUserNumPic(path);
				} catch (Exception e) {
					showTipInfo("无法获取图片，请确认只能本地图片上传！");
				}
			}
		}
	}

	private UploadService service;
	/**
	 * Mirrors every edit of etName into the read-only bank account holder field.
	 */
	private TextWatcher etNameListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			etBankUserName.setText(s + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/** 保存账号信息 */
	private void savaUserInfo(HashMap<String, Object> params) {

		// service is kept in a field because updateUserListener reads its outParamMap. The file
		// argument is user's picture path, which is either picked in onActivityResult or blanked
		// by the save listeners.
		service = new UploadService(updateUserListener, this, Constants.appUrl + "/app/user/updateUser.do", params,
				user.getUserNumPic());
		service.start();
	}

	/**
	 * Runs when the upload finishes. It first restores the submit button and hides loading, then
	 * handles success or failure.
	 */
	private OnAsynchUpdateListener updateUserListener = new OnAsynchUpdateListener() {

		@Override
		public void onProgressUpdate(boolean success, WArrayList list) {
			
			((Button) findViewById(R.id.bt_save)).setText(R.string.add_valid_user);
			((Button) findViewById(R.id.bt_save)).setEnabled(true);
			hideLoadin(); 
			if (success) {
				// Only a reply carrying a status updates user's status and picture; without one,
				// user is saved unchanged.
				if(service.outParamMap!=null&& service.outParamMap.get("status")!=null){
					param.put("id_card", user.getIdNum());
					AudoBaseModel model = new AudoBaseModel(null, UserInfoActivity.this,Constants.appUrl + "/app/user/addUserAudio.do",param);
					model.start();
					// String concatenation turns a missing msg into "null", so that text is what
					// the check compares against. When a message is present, it is shown and the
					// method returns before saving user or leaving the screen.
					String msgStr = service.outParamMap.get("msg")+"";
					if(msgStr!=null&&!"null".equals(msgStr)){
						confrimDialog = new ConfrimDialog(UserInfoActivity.this,getString(R.string.app_name)
			  					,"确定",null,msgStr); 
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
							}
						}); 
				   		confrimDialog.show();
				   		return;
					}
					
					// Integer.valueOf throws NumberFormatException when the returned status is not
					// numeric.
					user.setStatus(Integer.valueOf(service.outParamMap.get("status")+""));
					user.setUserNumPic(service.outParamMap.get("pic")+"");
				}
				// Persists the new state, then re-applies the status layout, so a status of 0
				// locks the form.
				db.addUserInfo(user);
				setUserStatus();
				boolean bExtras = false;
				// The isFinish extra chooses the button label and whether the left action opens
				// InvitingClientsActivity. Both actions set RESULT_OK and finish.
				if (getIntent() != null && getIntent().getExtras() != null) {
					bExtras = getIntent().getExtras().getBoolean("isFinish");

				}
				final boolean isFinish = bExtras;

				confrimDialog = new ConfrimDialog(UserInfoActivity.this,getString(R.string.app_name)
	  					,isFinish?"我知道了":"马上去邀请",null,"提交成功！\n客服妹纸正在人工审核您的资料最多不超过2个工作日，火速邀请更多伙伴参与，赚取更多奖励！");
	   			confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
					
					@Override
					public void onRightListener(View v) {
		  				confrimDialog.dismiss();
		  				confrimDialog = null;
		  				setResult(RESULT_OK);
		  				finish();
					}
					
					@Override
					public void onLeftListener(View v) {
						if(!isFinish){

							Intent inventIntent = new Intent(UserInfoActivity.this, InvitingClientsActivity.class);
							startActivity(inventIntent);
			  				confrimDialog.dismiss();
			  				confrimDialog = null;
			  				setResult(RESULT_OK);
			  				finish();
						}else{
			  				confrimDialog.dismiss();
			  				confrimDialog = null;
			  				setResult(RESULT_OK);
			  				finish(); 
						}
					}
				});
	   			confrimDialog.show();
			} else {
				showTipInfo("提交信息失败");
				param.put("id_card", user.getIdNum());
				AudoBaseModel model = new AudoBaseModel(null, UserInfoActivity.this,Constants.appUrl + "/app/user/addUserAudio.do",param);
				model.start();
			}
		}
	};
	/**
	 * Kept in a field so the dialog listeners can dismiss it and clear it.
	 */
	ConfrimDialog confrimDialog;

	/**
	 * Loads the ID types once; when the table is empty, both arrays stay null. Each id goes
	 * through Integer.valueOf, which throws on non-numeric text.
	 */
	public void initIdType() {
		if (idTypeList == null) {
			idTypeList = db.find("credentialsType", null, null, null);
			if (idTypeList != null && idTypeList.size() > 0) {
				idTypeArray = new String[idTypeList.size()];
				idTypeIdArray = new int[idTypeList.size()];
				for (int i = 0; i < idTypeList.size(); i++) {
					idTypeArray[i] = (String) idTypeList.get(i).get("name");
					idTypeIdArray[i] = Integer.valueOf(idTypeList.get(i).get("id") + "");
				}
			}
		}
	}

	/**
	 * Opens a content picker for any image type; the choice comes back to onActivityResult under
	 * picResult.
	 */
	private View.OnClickListener uploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, picResult);
		}
	};

	private View.OnClickListener bankListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent eventintent = new Intent(UserInfoActivity.this, ChoiceBankActivity.class);
			startActivityForResult(eventintent, bankResult);
		}
	};

	private View.OnClickListener areaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent eventintent = new Intent(UserInfoActivity.this, ChoiceAreaActivity.class);
			startActivityForResult(eventintent, areaResult);

		}
	};

	/**
	 * Partial save: blank or invalid name, mobile and email keep their old values, while an ID
	 * that is present but invalid stops with a tip. A blank ID reaches the final else and clears
	 * the stored ID and birthday.
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String name = etName.getText().toString();
			String email = etEmail.getText().toString();
			String idNum = etID.getText().toString();
			String mobile = etPhone.getText().toString();

			if (!CommonTools.isNullOrBlank(name)) {
				user.setUserName(name);
			}
			if (!CommonTools.isNullOrBlank(mobile) && CommonTools.isMobileNO(mobile)) {
				user.setMobile(mobile);
			}

			if (idType == 0 && !CommonTools.isNullOrBlank(idNum) && !IdcardUtils.validateCard(idNum)) {
				showTipInfo("请填写正确的身份证号码！");
				return;
			}

			if ((idType == 0) && !CommonTools.isNullOrBlank(idNum) && IdcardUtils.validateCard(idNum)) {
				user.setIdNum(idNum);
				user.setBirthday(IdcardUtils.getBirthByIdCard(idNum));
			}

			if (idType == 0 && !CommonTools.isNullOrBlank(idNum) && IdcardUtils.validateCard(idNum)) {
				// Gender "M" maps to sex 0, and anything else to 1.
				if (IdcardUtils.getGenderByIdCard(idNum).equals("M")) {
					user.setSex(0);
				} else
					user.setSex(1);
			} else {
				user.setBirthday(null);
				user.setIdNum(null);
			}

			if (!CommonTools.isNullOrBlank(email)) {
				if (CommonTools.isEmail(email)) {
					user.setEmail(email);
				}
			}

			// A picture path containing "son/us/" is blanked, so that value is not passed to
			// UploadService as the file to send.
			if (user.getUserNumPic() != null && user.getUserNumPic().lastIndexOf("son/us/") > -1) {
				user.setUserNumPic("");
			}

			showLoading(R.string.dualing);

			savaUserInfo(CommonTools.setFiledMap(user));
		}
	};

	/**
	 * Full submit. Without a user id it opens LoginActivity. Otherwise the first failing check
	 * shows its tip and stops, in this order: name present, name Chinese, ID present, ID valid,
	 * optional email valid, agreement ticked.
	 */
	private View.OnClickListener completeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (Constants.userId <= 0) {
				Intent login = new Intent(UserInfoActivity.this, LoginActivity.class);
				startActivity(login);
			} else {
				String name = etName.getText().toString();
				String email = etEmail.getText().toString();
				String idNum = etID.getText().toString();

				if (CommonTools.isNullOrBlank(name)) {
					showTipInfo("请填写姓名！");
				} else if (!CommonTools.isChinese(name)) {
					showTipInfo("请填写真实姓名！");
				} else if (CommonTools.isNullOrBlank(idNum)) {
					showTipInfo("请填写证件号码！");
				} else if ((idType == 0 && !IdcardUtils.validateCard(idNum))) {
					showTipInfo("请填写正确的身份证号码！");
				} else if (!CommonTools.isNullOrBlank(email) && !CommonTools.isEmail(email)) {
					showTipInfo("请填写正确的邮箱！");
				} else {
					CheckBox xiyecb = (CheckBox) findViewById(R.id.checkBox_auto_login);
					if (!xiyecb.isChecked()) {
						showTipInfo("请勾选小白保险推广达人协议！");
					} else {

						if ((idType == 0)) {
							if (IdcardUtils.getGenderByIdCard(idNum).equals("M")) {
								user.setSex(0);
							} else
								user.setSex(1);
						}

						user.setUserName(name);
						user.setEmail(email);
						user.setIdNum(idNum);
						user.setBirthday(IdcardUtils.getBirthByIdCard(idNum));
						// Reads Constants.user, so that object must already be loaded, as
						// authenticationSuccess does.
						user.setMobile(Constants.user.getMobile());
						user.setCityId(0);
						user.setProvinceId(44);
						// The status is set to 0 only while the map is built, so the request sends
						// 0. It is then restored below, and the local copy keeps its old status
						// until updateUserListener stores the server's status.
						int status = user.getStatus();
						user.setStatus(0);

						if (user.getUserNumPic() != null && user.getUserNumPic().lastIndexOf("son/us/") > -1) {
							user.setUserNumPic("");
						}

						HashMap<String, Object> params = CommonTools.setFiledMap(user);

						user.setStatus(status);

						((Button) findViewById(R.id.bt_save)).setText(R.string.loading);
						((Button) findViewById(R.id.bt_save)).setEnabled(false);
						showLoading("正在提交认证中...");
						savaUserInfo(params);
						StatService.onEvent(UserInfoActivity.this, "apply_certification", "pass", 1);
					}
				}
			}
		}
	};

	/**
	 * Either outcome shows the image view, with a placeholder when no drawable arrives, and hides
	 * the progress view. t is the 2000 id passed to loadImage.
	 */
	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			if (drawable != null) {
				picImg.setImageDrawable(drawable);
			} else {
				picImg.setImageResource(R.drawable.pic_id_preview_04);
			}
			picImg.setVisibility(View.VISIBLE);
			findViewById(R.id.loadiPic).setVisibility(View.GONE);
		}

		@Override
		public void onError(Integer t) {
			LogUtil.Log(t + "");
			picImg.setImageResource(R.drawable.pic_id_preview_04);
			picImg.setVisibility(View.VISIBLE);
			findViewById(R.id.loadiPic).setVisibility(View.GONE);
		}

	};

	/** 设置用户状态 */
	protected void setUserStatus() {
		// Statuses 0 and 1 lock the form and hide saving and uploading. Status 0 shows "under
		// review" with the phone disabled, while status 1 shows "approved" and leaves etphone
		// enabled. Statuses 2 and 4 unlock every field and the upload button, and any other status
		// only sets the title and clear icons.
		if (user.getStatus() == 0 || user.getStatus() == 1) {
			setRightButtonView(View.GONE);
			// 姓名等即选择框
			etName.setFocusable(false);
			etEmail.setFocusable(false);
			etPhone.setFocusable(false);
			etID.setFocusable(false);

			findViewById(R.id.bt_save).setVisibility(View.GONE);
			// 银行卡
			etBankID.setFocusable(false);
			etBankName.setEnabled(false);
			tvProvinceCity.setEnabled(false);

			uploadBtn.setVisibility(View.GONE);
			despLine.setVisibility(View.GONE);

			if (user.getStatus() == 0) {
				logoLine.setVisibility(View.GONE);
				xieyiLine.setVisibility(View.GONE);
				tipLine.setVisibility(View.GONE);
				etphone.setText(user.getMobile());
				etphone.setEnabled(false);

				etstatus.setText("正在审核中");
				etstatus.setEnabled(false);
				etName.setTextColor(getResources().getColor(R.color.usr_color));
				etID.setTextColor(getResources().getColor(R.color.usr_color));
				etEmail.setTextColor(getResources().getColor(R.color.usr_color));

				phoneLine.setVisibility(View.VISIBLE);
				statusLine.setVisibility(View.VISIBLE);
				etEmail.setHint("");
				setTitle(getString(R.string.wait_valid_user_title));
				final CheckBox xiyecb = (CheckBox) findViewById(R.id.checkBox_auto_login);
				xiyecb.setChecked(true);
				xiyecb.setEnabled(false);
			} else {

				phoneLine.setVisibility(View.VISIBLE);
				statusLine.setVisibility(View.VISIBLE);
				logoLine.setVisibility(View.GONE);
				xieyiLine.setVisibility(View.GONE);
				tipLine.setVisibility(View.GONE);
				etphone.setText(user.getMobile());
				etphone.setEnabled(true);

				etstatus.setText("审核通过 ");
				etstatus.setEnabled(false);
				etName.setTextColor(getResources().getColor(R.color.usr_color));
				etID.setTextColor(getResources().getColor(R.color.usr_color));
				etEmail.setTextColor(getResources().getColor(R.color.usr_color));
				setTitle("我的资料");
				etEmail.setHint("");
				final CheckBox xiyecb = (CheckBox) findViewById(R.id.checkBox_auto_login);
				xiyecb.setChecked(true);
				xiyecb.setEnabled(false);
			}
		} else {
			if (user.getStatus() == 2 || user.getStatus() == 4) {
				addTextListener();
				despLine.setVisibility(View.VISIBLE);

				// Registers saveListener on the right title button but keeps that button hidden.
				setRightButton(getString(R.string.save_contract), saveListener);
				setRightButtonView(View.GONE);
				uploadBtn.setVisibility(View.VISIBLE);

				etName.setFocusable(true);
				etEmail.setFocusable(true);
				etPhone.setFocusable(true);
				etID.setFocusable(true);
				findViewById(R.id.bt_save).setVisibility(View.VISIBLE);
				// 银行卡
				etBankID.setFocusable(true);
				etBankName.setEnabled(true);
				tvProvinceCity.setEnabled(true);

				// 2 and 4 differ only in the title shown.
				if (user.getStatus() == 2)
					setTitle(getString(R.string.no_valid_user_title));
				else
					setTitle(getString(R.string.un_valid_user_title));
				// The upload label shows whether a picture is already set.
				if (CommonTools.isNullOrBlank(user.getUserNumPic())) {
					picImg.setImageResource(R.drawable.pic_id_preview_04);
					uploadBtn.setText("选择图片");
				} else {
					uploadBtn.setText("更换图片");
				}
				
				StatService.onEvent(UserInfoActivity.this, "goto_apply_certification", "pass", 1);
			} else {
				setTitle(getString(R.string.un_valid_user_title));
				addTextListener();
			}
		}

	}
 
	@Override
	public void onRefush(View v) {
		// LoadingView retry callback: it resets the widget with the tapped view and then repeats
		// the login request.
		loadingWidget.onFail(v);
		
		loadUserInfo();

	}

	/**
	 * Only the first entry of the returned user list is saved. The local variable shadows the
	 * field, so the field is reloaded from the database before setUserInfo displays it.
	 */
	protected void authenticationSuccess(Object result) {
		// Only a successful reply with a non-null user list is applied; anything else shows the
		// failure state with the content hidden.
		UserListParam params = (UserListParam) result;
		UserBaseListParam userparams = params.getParam();
		if (userparams != null && userparams.isSuccess() && userparams.getUser() != null) {

			UserBaseParam user = userparams.getUser().get(0);
			db.addUserInfo(user);
			// Constants.user and this.user are both reloaded from the database after the save, and
			// completeListener later reads the mobile number from Constants.user.
			Constants.user = db.loadUserInfo();
			this.user = db.loadUserInfo();
			// The loading view is hidden before the form is filled and shown, so the content never
			// appears half filled behind it.
			loadingWidget.setVisibility(View.GONE);
			setUserInfo();
			findViewById(R.id.contentLine).setVisibility(View.VISIBLE);
		} else {
			loadingWidget.onFail(null);
			findViewById(R.id.contentLine).setVisibility(View.GONE);
		}
	};
}
