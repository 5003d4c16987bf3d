/*
 * Shows the user's commission summary and routes to the withdrawal, withdrawal-log, bank-card and
 * reward-detail screens. Each time the screen resumes with a logged-in user, it posts the user's
 * mobile and password to the loadScore endpoint through QueryPostModel. The result comes back
 * through onSuccess or onFail, which fill the labels. The available amount and bank review status
 * saved by the last success are what tyongListener later hands to the withdrawal screen.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.ScoreListParam;
import com.velsafen.xiaobai.param.ScoreParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;

import java.text.DecimalFormat;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommissionActivity extends OldBaseActivity implements OnAsynchDataListener {
	@ViewInject(id=R.id.cur_m_tx)
	TextView currTx;
	@ViewInject(id=R.id.total_ty)
	TextView tyMoney;
	@ViewInject(id=R.id.toMne)
	TextView kyMoney;
	/**
	 * The click attribute names the handler method, so renaming tyongListener or the other
	 * handlers breaks the binding.
	 */
	@ViewInject(click="tyongListener",id=R.id.tiyong)
	TextView tiyongben;
	@ViewInject(click="tyLogListener",id=R.id.tybtn)
	RelativeLayout tybtn;
	@ViewInject(click="gotomybankInfoListener",id=R.id.mybank_info_rl)
	RelativeLayout mybankInfoRl;
	@ViewInject(click="gotheRewardSubsidiaryActivity",id=R.id.theRewardSubsidiarytxt)
	TextView theRewardSubsidiarytxt;
	@ViewInject(id=R.id.use_mybankcardtext)
	TextView useMybankcardstatus;//我的银行卡审核状态显示
	@ViewInject(id=R.id.use_leijimoneytext)
	TextView useLeijimoneytext;//累计奖励金额
	/**
	 * Available amount in the server's raw units, not divided by 100. It is set only when total
	 * commission is positive.
	 */
	private Long money;
	private Integer userbankStatus ;//获得用户银行审核状态 -1、1、0、2 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_commission_layout);
		setTitle(getString(R.string.look_comm_title));
		setReturnButton();
	}
	private QueryPostModel service;
	@Override
	protected void onResume() {
		if(Constants.user!=null){
			LoginParam pa = new LoginParam();
			pa.setMobile(Constants.user.getMobile());
			pa.setPassword(Constants.user.getPassword());
			// The request is rebuilt on every resume, so the figures refresh after returning from
			// the withdrawal or bank screens.
			service = new QueryPostModel(this, this, Constants.appUrl+"/app/cash/loadScore.do",CommonTools.setFiledMap(pa) , false);
			service.start(new ScoreListParam());
		}
		super.onResume();
	}

	@Override
	public void onFail() {
		tyMoney.setText(R.string.no_yongjing);
		kyMoney.setText("0");
		Toast.makeText(this, R.string.un_net, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onSuccess(Object arg0) {
		DecimalFormat m = new DecimalFormat("###.0");
		ScoreListParam params = (ScoreListParam) arg0;
		if(params!=null){
		ScoreParam para = params.getPager();
		if(para!=null){
			//来自网络的返回数据存储
        	userbankStatus = para.getUserBankStatus();
        	//显示用户银行审核状态
        	String bankStatus = userbankStatus==-1?"未设置":userbankStatus==0?"审核中":userbankStatus==2?"审核失败":"审核成功";
        	useMybankcardstatus.setText(bankStatus);
        	int totalM = para.getSumscore();//累计佣金
        	currTx.setText(""+para.getCurrentMonthTotalScore());//本月交易金额
        	useLeijimoneytext.setText(para.getEncourage()+"");//累计奖励金额
        	// A zero or negative total shows the no-commission text with 0 available and leaves
        	// money unchanged.
        	if(totalM>0){
        		LogUtil.Log("commiss success "+totalM +"  "+para.getCanuserscore());
        		Long canMoney = Long.valueOf(para.getCanuserscore());//可用金额
        		Long m2 = Long.valueOf(totalM);
        		if(m2>0){
        			money = canMoney;
        			// Amounts are divided by 100 as doubles, so a total of 12345 is shown as
        			// "123.45".
        			tyMoney.setText((Double.valueOf(""+m2)/100)+"");
        			kyMoney.setText((Double.valueOf(""+canMoney)/100)+"");
        		}else{
        			tyMoney.setText(R.string.no_yongjing);
        			kyMoney.setText("0");
        		}
        	}else{
        		tyMoney.setText(R.string.no_yongjing);
    			kyMoney.setText("0");
        	}
        	// The withdraw button is enabled only after a response with a non-null pager.
        	tiyongben.setEnabled(true);
		}
		}else{
			tyMoney.setText(R.string.no_yongjing);
		}
	}
	public void gotheRewardSubsidiaryActivity(View view){
		startActivity(new Intent(CommissionActivity.this,RewardSubsidiaryActivity.class));
	}
	public void tyLogListener(View view){
		Intent it = new Intent(this,MyTiYongListActivity.class);
		startActivity(it);
	}
	public void gotomybankInfoListener(View view){
		Intent it = new Intent(this,MyBankListActivity.class);
		startActivity(it);
	}
	public void tyongListener(View view){
		// Status 1 goes straight to the withdrawal screen. Any other status is first sent to add a
		// bank card when the bank status is -1.
		if(Constants.user.getStatus()==1){//如果是商户点击提现
			Intent it = new Intent(this,TiXianActivity.class);
			// money may still be null here if no positive total has been received yet.
			it.putExtra("money", money);
			it.putExtra("userbankStatus", userbankStatus);
			startActivity(it);
		}else{//如果是代理商
			if(userbankStatus==-1){
				//如果是未设置，那么先跳转到 添加银行卡页面
				Intent it = new Intent(CommissionActivity.this,AddBankActivity.class);
				startActivity(it);	
			}else{
				//如果是已完善银行卡信息那么跳到提现页面
				Intent it = new Intent(this,TiXianActivity.class);
				it.putExtra("money", money);
				it.putExtra("userbankStatus", userbankStatus);
				startActivity(it);
			}
		}
	}
}
