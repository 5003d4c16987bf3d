/*
 * Runs the cash withdrawal screen: it loads the user's withdrawable balance, this month's
 * withdrawn total and withdrawal counts from the server, previews fee, tax and net payout as the
 * amount is typed, and posts the request. All money fields are in cents (分), and the typed yuan
 * amount is multiplied by 100. onCreate starts initData, whose success handler fills the shared
 * fields (money, currentMoney, canDayTxNum, canTxNum), reveals the content and binds the submit
 * button through setBankInfo. The text watcher and the submit listener both read those fields;
 * submit then checks login, counts, balance, bank card and verification status before posting.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.CashParam;
import com.velsafen.xiaobai.param.InitTXParam;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.TiXianParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Implements LoadingView.LoadingListener so the loading view's retry action lands in onRefush.
 */
public class TiXianActivity extends OldBaseActivity implements LoadingView.LoadingListener{
	/** 金额 **/
	@ViewInject(id = R.id.tx_money_ed)
	EditText txMoney;
	/** 扣税文件 **/
	@ViewInject(id = R.id.deductionstext)
	TextView deductionstext;
	/** 交易收取 **/
	@ViewInject(id = R.id.commissionctext)
	TextView commissionctext;
	/** 实际提现 **/
	@ViewInject(id = R.id.realExtracttxt)
	TextView realExtracttxt;
	/**提现次数的刷新 **/
	@ViewInject(id=R.id.tikuantitle)
	TextView canTxTextView;
	/**
	 * 用户可提现最多金额(分。提现金额以为单位)
	 */
	private Long money = 0l;
	/**
	 *用户本月已提现最多金额(分。提现金额以为单位)
	 */
	private Long currentMoney = 0l;
	/**
	 * Raw month total from the server, kept as a double; currentMoney holds its truncated long
	 * form for the arithmetic.
	 */
	double currentMonthScore = 0;
	/** 提现总金额 **/
	private Long txTotalMoney;
	/** 手续费 **/
	private Long poundageMoney;
	/**银行卡状态**/
	private int bankStauts;
	/**
	 * Assigned only in setBankInfo, which runs after initial data loads successfully.
	 */
	private TextView tjbbtn;
	/**用户数据库**/
	private UserDBServer db;
	/**可提现次数**/
	int canDayTxNum;
	/**提现次数，达到2次后收取手续费**/
	int canTxNum;
	
	/**
	 * One dialog field is shared by every prompt; each listener dismisses it and sets it to null.
	 */
	ConfrimDialog confrimDialog;
	@ViewInject(id=R.id.tx_content)
	RelativeLayout contentLine;
	/**真正内容部分**/
	@ViewInject(id=R.id.tx_content)
    RelativeLayout conteRelativeLayout;
	
	/**等待控件**/
	@ViewInject(id=R.id.loadcontro)
	LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_tixian_layout);
		setReturnButton();
		setTitle(R.string.txian);
		db=new UserDBServer(this);
		// Balance in cents from the caller; initData replaces it with the server's value on
		// success.
		money = getIntent().getLongExtra("money", 0l);
		// Defaults to -1 when the extra is absent, which submit treats as having no bank card.
		bankStauts = getIntent().getIntExtra("userbankStatus", -1);
		txMoney.addTextChangedListener(txListener);
		loadingView.setListener(this);
	    // Asynchronous; the content layout stays hidden until the response arrives.
	    initData();
	}

	// 提交
	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A userId of zero or less means no logged-in user, so the login screen opens instead.
			if (Constants.userId <= 0) {
				Intent login = new Intent(TiXianActivity.this, LoginActivity.class);
				startActivity(login);
			} else {
				if (txTotalMoney == null || CommonTools.isNullOrBlank("" + String.valueOf(txTotalMoney))) {
					showTipInfo("请填写提现金额！");
				} else if (CommonTools.isDouble("" + String.valueOf(txTotalMoney))) {
					// Only a nonzero canDayTxNum lets submission continue; a zero count leaves the
					// click with no effect or message.
					if(canDayTxNum!=0){
						// From the second counted withdrawal on, a fixed 100-cent fee applies, so
						// the amount must exceed 100 cents, e.g. 1.00 yuan is rejected.
						if(canTxNum>=2){
							poundageMoney=100l;
							if((txTotalMoney-100l)<=0){
								showTipInfo("参数错误");
								return;
							}
						}
						// Compares the gross amount, before any fee, with the balance; a balance
						// of 5000 cents is shown as 50.0 yuan.
						if (txTotalMoney>money) {
							showTipInfo("您输入的提现金额超余额"+(money/100.0)+"元！");
						}else {
							CashParam cp=new CashParam();
							// The gross amount in cents is sent as a string, not the net after the
							// fee.
							cp.setMoney("" + String.valueOf(txTotalMoney));
							cp.setPwd(Constants.user.getPassword());
							cp.setUserId(Constants.user.getUserId());
							// The checks run in a fixed order: no card from the intent, then the
							// user's stored bank status, then verification status. Only when all
							// pass is the request sent.
							if (bankStauts == -1) {// 没有银行卡信息
								confrimDialog=new ConfrimDialog(TiXianActivity.this, "提示", "以后再说", "现在去", "您尚未设置银行卡，先设置银行卡后来再来吧！");
								confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
									
									@Override
									public void onRightListener(View v) {
										confrimDialog.dismiss();
										confrimDialog=null;
										Intent gotoAddBankIntent = new Intent(TiXianActivity.this, AddBankActivity.class);
										startActivity(gotoAddBankIntent);
										finish();
									}
									
									@Override
									public void onLeftListener(View v) {
										confrimDialog.dismiss();
										confrimDialog=null;
									}
								});
								confrimDialog.show();
							} else  if(Constants.user.getBankStatus()!=1){
								if (bankStauts == 2) {
									confrimDialog=new ConfrimDialog(TiXianActivity.this, "提示", "以后再说", "现在去", "您的银行卡信息填写有误，请重新设置");
									confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
										
										@Override
										public void onRightListener(View v) {
											confrimDialog.dismiss();
											confrimDialog=null;
											Intent gotoAddBankIntent = new Intent(TiXianActivity.this, AddBankActivity.class);
											startActivity(gotoAddBankIntent);
											finish();
										}
										
										@Override
										public void onLeftListener(View v) {
											confrimDialog.dismiss();
											confrimDialog=null;
										}
									});
									confrimDialog.show();
									
								} else if (bankStauts == 0) {
									confrimDialog=new ConfrimDialog(TiXianActivity.this, "提示", "Ok，我等等", null, "您的银行卡正在审核中，请耐心等候下嘛");
									confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
										
										@Override
										public void onRightListener(View v) {
											confrimDialog.dismiss();
											confrimDialog=null;
											finish();
											
										}
										
										@Override
										public void onLeftListener(View v) {
											confrimDialog.dismiss();
											confrimDialog=null;
											
										}
									});
									confrimDialog.show();
								}
							} else if(Constants.user.getStatus()!=1){
								confrimDialog=new ConfrimDialog(TiXianActivity.this, "提示", null, "等待认证通过", "您尚未认证通过成为推广达人，请认证通过后再来吧！");
								confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
									
									@Override
									public void onRightListener(View v) {
										confrimDialog.dismiss();
										confrimDialog=null;
									}
									
									@Override
									public void onLeftListener(View v) {
										confrimDialog.dismiss();
										confrimDialog=null;
									}
								});
								confrimDialog.show();
							}else {
								// Disabling and relabelling the button before the request stops
								// another tap from sending a second request while this one is
								// pending.
								tjbbtn.setEnabled(false);
								tjbbtn.setText(R.string.loadingDialog);
								showLoading(R.string.dualing);
								// Posts the CashParam fields as a map to the cash endpoint.
								QueryPostModel postModel=new QueryPostModel(TiXianActivity.this, Constants.appUrl+"/app/cash/cashScore.do", CommonTools.setFiledMap(cp), false);
								postModel.addListener(new OnAsynchDataListener() {
									
									@Override
									public void onSuccess(Object result) {
										hideLoadin();
										TiXianParam p=(TiXianParam)result;
										if(p!=null){
											// On success or failure alike, a server message is
											// shown in a dialog that closes the screen. Without a
											// message, success shows a tip and closes, and failure
											// shows a network tip and stays.
											if(p.getSuccess()){
												if(!CommonTools.isNullOrBlank(p.getMsg())){
													confrimDialog=new ConfrimDialog(TiXianActivity.this, getString(R.string.app_name), "我知道了", null, p.getMsg());
													confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
														
														@Override
														public void onRightListener(View v) {
															confrimDialog.dismiss();
															confrimDialog=null;
															finish();
														}
														
														@Override
														public void onLeftListener(View v) {
															confrimDialog.dismiss();
															confrimDialog=null;
															finish();
														}
													});
													confrimDialog.show();
												}else {
													showTipInfo("处理完毕");
													finish();
												}
											}else {
												if(!CommonTools.isNullOrBlank(p.getMsg())){
													confrimDialog=new ConfrimDialog(TiXianActivity.this, getString(R.string.app_name), "我知道了", null, p.getMsg());
													confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
														
														@Override
														public void onRightListener(View v) {
															confrimDialog.dismiss();
															confrimDialog=null;
															finish();
														}
														
														@Override
														public void onLeftListener(View v) {
															confrimDialog.dismiss();
															confrimDialog=null;
															finish();
														}
													});
													confrimDialog.show();
												}else {
													showTipInfo("提交失败！网络异常,亲最好使用WIFI环境");
												}
											}
										}
									}
									
									@Override
									public void onFail() {
										hideLoadin();
										showTipInfo("提交失败！网络异常，你跟换网络环境");
									}
								});
								// onSuccess casts the result to TiXianParam, the type passed here.
								postModel.start(new  TiXianParam());
								
								
							}
							
						}
						
					}
				} else {
					showTipInfo("您输入的不是数字！");
				}
			}
		}
	};
	// 显示可提现最大金额并绑定提交按钮
	protected void setBankInfo() {
		// Shows the balance in yuan, e.g. 12345 cents becomes 123.45.
		txMoney.setHint("可提现最大金额"+(money/100.0)+"元");
		findViewById(R.id.tjbbtn).setOnClickListener(submitListener);
		tjbbtn=(TextView) findViewById(R.id.tjbbtn);
	}
	// 金额变化监听
	private TextWatcher txListener = new TextWatcher() {
		/**
		 * 计算各项费用
		 */

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With no withdrawals left today, every preview is zeroed and the button disabled,
			// whatever was typed.
			if(canDayTxNum<=0){
				deductionstext.setText("0.0元");
				commissionctext.setText("0.0元");
				realExtracttxt.setText("0.0元");
				tjbbtn.setEnabled(false);
				tjbbtn.setBackgroundResource(R.drawable.disabled_btn);
				return;
			}
		
			String amountText = s + "";
			if (!"".equals(amountText)) {
				// Larger font for an entered amount, smaller for the empty hint.
				txMoney.setTextSize(24);
			} else {
				txMoney.setTextSize(12);
			}
			// Input must start with a digit, so ".5" is rejected here before any parsing.
			if (!"".equals(amountText) && !CommonTools.isInteger(amountText.substring(0, 1))) {
				deductionstext.setText("0.0元");
				commissionctext.setText("0.0元");
				realExtracttxt.setText("0.0元");
				tjbbtn.setEnabled(false);
				tjbbtn.setBackgroundResource(R.drawable.disabled_btn);

			} else if (CommonTools.isDouble(amountText)) {
				// 处理的真实字符 需要换成分，即乘上100
				Long amountCents = Math.round(Double.valueOf(amountText) * 10 * 10);
				// 真实金额（分）
				txTotalMoney=amountCents;
				// canscoreLong is the net amount after the fee; txTotalMoney keeps the gross value
				// and is updated only for numeric input.
				Long canscoreLong=amountCents;
				// Same fee rule as submit, e.g. "12.34" gives 1234 cents gross and 1134 net.
				if(canTxNum>=2){
					poundageMoney=100l;
					canscoreLong=amountCents-100;
				}
				LogUtil.Log(canscoreLong+"");
				// Example: with a fee, "1" gives 100 gross and 0 net, so the minimum is shown as
				// (100+100)/100.0 = 2.0 yuan.
				if (canscoreLong<=0) {
					realExtracttxt.setText("最少金额为"+((amountCents+100)/100.0)+"元");
					tjbbtn.setEnabled(false);
					tjbbtn.setBackgroundResource(R.drawable.disabled_btn);
				} else if (amountCents > money) {
					// Amounts above the balance show the balance as the cap and disable the
					// button.
					deductionstext.setText("0.0元");
					if(canTxNum>=2){
						commissionctext.setText("1.0元");
					}else {
						commissionctext.setText("0.0元");
					}
					
					// 本次提现最大金额
					realExtracttxt.setText("本次提现最大金额" + (money/ 100.0)+"元");
					tjbbtn.setEnabled(false);
					tjbbtn.setBackgroundResource(R.drawable.disabled_btn);
					
				} else if((amountCents+currentMoney)>400*1000){
					// When this amount plus the month total exceeds 400000 cents (4000 yuan), no
					// tax is shown and the net is the gross minus the fee.
					deductionstext.setText("0.0元");
					if(canTxNum>=2){
						commissionctext.setText("1.0元");
					}else {
						commissionctext.setText("0.0元");
					}
					
					realExtracttxt.setText((canscoreLong/100.0)+"元");
					tjbbtn.setEnabled(true);
					tjbbtn.setBackgroundResource(R.drawable.bt_create);
				}else if(amountCents>200*1000){
					// A single amount above 200000 cents (2000 yuan) also shows no tax.
					deductionstext.setText("0.0元");
					if(canTxNum>=2){
						commissionctext.setText("1.0元");
					}else {
						commissionctext.setText("0.0元");
					}
					
					realExtracttxt.setText((canscoreLong/100.0)+"0元");
					tjbbtn.setEnabled(true);
					tjbbtn.setBackgroundResource(R.drawable.bt_create);
				} else {
					// For all other amounts, XiaoBao.getTax computes the tax in cents from the
					// month total and this amount, and the net shown is canscoreLong minus that
					// tax.
					double tax = XiaoBao.getTax(currentMoney, amountCents);
					deductionstext.setText((tax / 100.0)+"元");
					//交易费用
					if(canTxNum>=2){
						commissionctext.setText("1.0元");
					}else {
						commissionctext.setText("0.0元");
					}
					
					realExtracttxt.setText(((canscoreLong - tax)/ 100.0)+"元");
					LogUtil.Log("tax:"+tax);
					tjbbtn.setEnabled(true);
					tjbbtn.setBackgroundResource(R.drawable.bt_create);
				}
			} else {
				// Text that starts with a digit but does not parse as a number also zeroes the
				// preview.
				deductionstext.setText("0.0元");
				commissionctext.setText("0.0元");
				realExtracttxt.setText("0.0元");
				tjbbtn.setEnabled(false);
				tjbbtn.setBackgroundResource(R.drawable.disabled_btn);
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

	/**
	 * Logs in again with the stored mobile and password and fetches the withdrawal state; the
	 * screen's shared fields are filled only in the success callback.
	 */
	private void initData(){
		LoginParam pa=new LoginParam();
		pa.setMobile(Constants.user.getMobile());
		pa.setPassword(Constants.user.getPassword());
		QueryPostModel model=new QueryPostModel(getApplicationContext(), Constants.appUrl+"/app/cash/initPrepScore.do", CommonTools.setFiledMap(pa), false);
		model.addListener( new OnAsynchDataListener() {
			
			@Override
			public void onSuccess(Object result) {
				InitTXParam tParam=(InitTXParam)result;
				if(tParam!=null){
					// Updates the global user id, which submit checks for login.
					Constants.userId=tParam.getUser().getId();
						//加载用户信息
					db.addUserInfo(tParam.getUser());
					// The user is stored and read back from the local database, so Constants.user
					// reflects the stored record.
					Constants.user=db.loadUserInfo();
					if(Constants.user!=null){
						// The daily limit is 3, e.g. 1 withdrawal today leaves 2.
						canDayTxNum=3-tParam.getTixianDayNum();//今天还可以提现的次数
						canTxNum=tParam.getTixianNum();
						if (canDayTxNum>0) {
							canTxTextView.setText("今天还可以提款"+canDayTxNum+"次");
						}else {
							canTxTextView.setText("今天提现次数已满，请明天再来哦");
						}
						
						// A nonpositive server balance is stored as zero.
						if(tParam.getCanUserScore()>0){
							money=tParam.getCanUserScore();
						}else {
							money=0l;
						}
						//本月已经提现金额
						currentMonthScore = tParam.getCurrentMonthTotalScore();
						// longValue truncates, e.g. 1234.9 becomes 1234 cents.
						currentMoney=Double.valueOf(currentMonthScore).longValue();
						
						// Content becomes visible and the submit button is bound only on this
						// path.
						loadingView.setVisibility(View.GONE);
						conteRelativeLayout.setVisibility(View.VISIBLE);
						setBankInfo();
					}else {
						// If the user cannot be reloaded, the loading view shows its failure
						// state.
						loadingView.onFail(null);
					}
					
				}
				// Runs even when the response is null; in that case money still holds the intent
				// value.
				if(money<=0l){
					txMoney.setEnabled(false);
				}else {
					txMoney.setEnabled(true);
				}
			}
			
			@Override
			public void onFail() {
				// Network failure shows the loading view's failure state, from which onRefush
				// retries.
				loadingView.onFail(null);
			}
		});
		model.start(new InitTXParam());
	}


	@Override
	public void onRefush(View v) {
		// Puts the loading view back into its loading state before the request is repeated.
		loadingView.onLoad(null);
		initData();
	}
}
