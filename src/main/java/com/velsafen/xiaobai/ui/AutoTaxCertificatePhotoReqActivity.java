/*
 * Follows the same pick, preview and upload flow as the driving-licence screen, but for a
 * tax-certificate photo keyed by the "oid" extra. The picker result fills pahts[0] and the
 * preview, and completeListener uploads it with QueryUploadModel. On success the screen returns
 * RESULT_OK with the server's bankPic value under "picPath" and finishes at once. A failed request
 * or unsuccessful response shows a dialog whose buttons close the screen without a result, as the
 * colse view also does.
 */
package com.velsafen.xiaobai.ui;

import android.app.Activity;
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

public class AutoTaxCertificatePhotoReqActivity extends OldBaseActivity implements OnAsynchDataListener{
	
	@ViewInject(id = R.id.prctureRl, click = "takingPicturesForUserCard")
    RelativeLayout prctureRl;
    @ViewInject(id =  R.id.imageView2)
    ImageView phoJust; 
    @ViewInject(id =  R.id.clickopencapture)
    TextView cameraJust;
    @ViewInject(id = R.id.bt_save,click = "completeListener")
    Button btSave;
    @ViewInject(id = R.id.colse,click = "colse")
    TextView colse;
	/**
	 * Only picker results carrying this code are handled in onActivityResult.
	 */
	public int autoPhotoResult = 568912;
    private Bitmap bm;
    private String[] pahts = new String[1];
    private QueryUploadModel services;
    private ConfrimDialog confrimDialog;
	
    public void colse(View v){
    	 finish();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_tc_photo_req);		
	}
	
	@Override
	public void onFail() {
		// A failed request gets the same dialog as an unsuccessful response.
		failShowDialog();
	}
    
    @Override
	public void onSuccess(Object obj) {
		AddBankParam response = (AddBankParam) obj;
		if (response != null && response.isSuccess() == true) {
			// The caller gets the server-side bankPic value, not the local file path that was
			// uploaded.
			successShowDialog(response.getBankPic());
		} else {
			failShowDialog();
		}
	}

	/**
	 * completeListener shows no loading indicator, so there is nothing to hide here, unlike the
	 * driving-licence screen.
	 */
	private void failShowDialog() {
		btSave.setText(R.string.app_add_bank);
		btSave.setEnabled(true);		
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

	private void successShowDialog(String bankPic) {
		btSave.setText("已上传");
		btSave.setEnabled(false);
		super.showTipInfo("上传成功！");
		Bundle mBundle = new Bundle();
		mBundle.putString("picPath", bankPic);
		// AutoInsuranceWapActivity reads a "picPath" extra under its taxCertificatePhopt code and
		// passes it to the page's checkedChange().
		setResult(Activity.RESULT_OK, new Intent().putExtras(mBundle));
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//操作车辆图片    	
        if (requestCode == autoPhotoResult && data != null ) {        	
        		String path = data.getExtras().get("photo_path").toString();
                phoJust.setImageBitmap(null);   
                pahts[0] = path;
                BitmapFactory.Options options = new BitmapFactory.Options(); 
			        options.inSampleSize = 2; //图片宽高都为原来的二分之一，即图片为原来的四分之一
				 bm = BitmapFactory.decodeFile(pahts[0], options); 
                phoJust.setImageBitmap(bm);    
                cameraJust.setVisibility(View.GONE);
                super.onActivityResult(requestCode, resultCode, data);	
        	}
	}
	
	/**
	 * 选择完税证明照片
	 */
	public void takingPicturesForUserCard(View v) {
		Intent intent = new Intent(this, SelectPicActivity.class);
		intent.putExtra("iswhat", v.getId());
		startActivityForResult(intent, autoPhotoResult);
	}
	
	/**提交完税证明照片，未选择照片时提示错误*/
	public void completeListener(View v){
		if(pahts[0]==null || "".equals(pahts[0])) {
			showTipInfo("请上传完税证明照片!");
		} else {
			param.put("idCardx", pahts[0]);
			// "oid" comes from the launching Intent. The disabled button stays disabled until
			// failShowDialog enables it, or success finishes the screen.
			param.put("oid", getIntent().getExtras().get("oid"));									
			btSave.setText(R.string.loading);
			btSave.setEnabled(false);
			services = new QueryUploadModel(this, this, Constants.appUrl + "/app/bank/loadAutoTaxCertificatePhoto.do", param);
			services.start(new AddBankParam());
		}
	}
}
