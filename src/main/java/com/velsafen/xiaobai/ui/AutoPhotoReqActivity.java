/*
 * Lets the user pick a driving-licence photo, preview it and upload it. Tapping the picture area
 * starts SelectPicActivity with autoPhotoResult. The returned photo_path is kept in pahts[0] and
 * shown as a downsampled bitmap. completeListener sends that path together with the "aid" extra
 * through QueryUploadModel, which answers through onSuccess. After a successful upload with no
 * logged-in user, the screen goes through LoginActivity and then shows the success dialog again.
 * With a logged-in user, it returns RESULT_OK to its caller.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.model.QueryUploadModel;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.AddBankParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class AutoPhotoReqActivity extends OldBaseActivity implements OnAsynchDataListener{
	
	@ViewInject(id = R.id.prctureRl, click = "takingPicturesForUserCard")
    RelativeLayout prctureRl;
    @ViewInject(id =  R.id.imageView2)
    ImageView phoJust; 
    @ViewInject(id =  R.id.clickopencapture)
    TextView cameraJust;
    @ViewInject(id = R.id.bt_save,click = "completeListener")
    Button btSave;
	/**
	 * These values match autoPhotoResult and loginResult in AutoInsuranceWapActivity. Here they
	 * tag the picker and login requests that this screen starts.
	 */
	public int autoPhotoResult = 568912;
    private int loginResult = 691218;
    private Bitmap bm;
    /**
     * One-slot holder for the chosen photo path. It stays null until the picker returns, and
     * completeListener refuses to upload while it is null or empty.
     */
    private String[] pahts = new String[1];
    private QueryUploadModel services;
    private ConfrimDialog confrimDialog;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_photo_req);
		setReturnButton();		
	}
	
	@Override
	public void onFail() {
		
	}
    
    @Override
	public void onSuccess(Object obj) {
		// The response is the AddBankParam passed to start(). A null or unsuccessful response
		// leads to the failure dialog.
		AddBankParam response = (AddBankParam) obj;
		if (response != null && response.isSuccess() == true) {
			successShowDialog();
		} else {
			failShowDialog();
		}
	}

	/**
	 * Re-enables the submit button and hides the loading indicator shown by completeListener. Both
	 * dialog buttons close the screen without setting a result.
	 */
	private void failShowDialog() {
		btSave.setText(R.string.app_add_bank);
		btSave.setEnabled(true);
		hideLoadin();
		
		StringBuffer message = new StringBuffer();
		message.append("已经上传过啦~");
		confrimDialog = new ConfrimDialog(this, "", "", "我知道了", message.toString());
		confrimDialog.setCancelable(false);
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
			@Override
			public void onRightListener(View view) {
				confrimDialog.dismiss();
				confrimDialog = null;
				finish();
			}

			@Override
			public void onLeftListener(View view) {
				confrimDialog.dismiss();
				confrimDialog = null;
				finish();
			}
		});
		confrimDialog.show();
	}

	/**
	 * Also runs again after login returns RESULT_OK. It re-reads Constants.user, so the message
	 * and button text follow the current login state.
	 */
	private void successShowDialog() {
		btSave.setText("已上传");
		btSave.setEnabled(false);
		hideLoadin();
		
		StringBuffer message = new StringBuffer();
		String yesbtnStr = null;
		if (Constants.user == null) {
			message.append("亲，登录后才能收到报价消息哟~");
			yesbtnStr = "马上登录";
		} else {
			message.append("恭喜您提交成功！\n保险公司为您精准报价需一点时间，君莫急，请留意小白app消息哦~");
			yesbtnStr = "好，朕知道了";
		}
		confrimDialog = new ConfrimDialog(this, "", "", yesbtnStr, message.toString());
		confrimDialog.setCancelable(false);
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
			@Override
			public void onRightListener(View view) {
				confrimDialog.dismiss();
				confrimDialog = null;
				// Only this logged-in path sets RESULT_OK. The left button always finishes with no
				// result.
				if (Constants.user == null) {
					startActivityForResult(new Intent(AutoPhotoReqActivity.this, LoginActivity.class), loginResult);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public void onLeftListener(View view) {
				confrimDialog.dismiss();
				confrimDialog = null;
				finish();
			}
		});
		confrimDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//操作车辆图片    	
        if (requestCode == autoPhotoResult && resultCode == RESULT_OK && data != null) {
        		String path = data.getExtras().get("photo_path").toString();
                phoJust.setImageBitmap(null);   
                pahts[0] = path;
                BitmapFactory.Options options = new BitmapFactory.Options(); 
			        options.inSampleSize = 2; //图片宽高都为原来的二分之一，即图片为原来的四分之一
				 bm = BitmapFactory.decodeFile(pahts[0], options); 
                phoJust.setImageBitmap(bm);  
                phoJust.setVisibility(View.VISIBLE);
                cameraJust.setVisibility(View.GONE);
        } else if (requestCode == loginResult && resultCode == RESULT_OK) {
			successShowDialog();
		} else {
			return;
		}
        super.onActivityResult(requestCode, resultCode, data);	
	}
	
	/**
	 * 选择行驶证照片
	 */
	public void takingPicturesForUserCard(View v) {
		Intent intent = new Intent(this, SelectPicActivity.class);
		// The clicked view's id is passed to SelectPicActivity as "iswhat".
		intent.putExtra("iswhat", v.getId());
		startActivityForResult(intent, autoPhotoResult);
	}
	
	/**提交行驶证照片，未选择照片时提示错误*/
	public void completeListener(View v){
		if(pahts[0]==null || "".equals(pahts[0])) {
			showTipInfo("请上传行驶证照片!");
		} else {
			// "idCardx" carries the local file path, and "id" comes from the launching Intent's
			// "aid" extra.
			param.put("idCardx", pahts[0]);
			param.put("id", getIntent().getExtras().get("aid"));						
			btSave.setText(R.string.loading);
			// The button stays disabled while the upload runs. Only failShowDialog enables it
			// again.
			btSave.setEnabled(false);
			showLoading("正在提交申请中...");
			services = new QueryUploadModel(this, this, Constants.appUrl + "/app/bank/LoadAutodRivingLicensePic.do", param);
			services.start(new AddBankParam());
		}
	}
}
