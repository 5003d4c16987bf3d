/*
 * Lets the user pick one photo through SelectPicActivity, preview it, and upload it with
 * QueryUploadModel to Constants.appUrl plus the caller's "requestLink" extra.
 * takingPicturesForUserCard starts the picker, onActivityResult stores the returned path in
 * pahts[0] and shows the bitmap, and completeListener sends the path together with the caller's
 * "id". The activity is its own upload listener. onSuccess hands off to tpMethod on the UI thread,
 * which either returns "picPath" to the caller with RESULT_OK or shows a dialog that closes the
 * page.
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

/**
 * 
 * 公共拍照上传页
 */
public class PublicPhotographActivity extends OldBaseActivity implements OnAsynchDataListener{

	@ViewInject(id=R.id.imageView2)
	ImageView phoJust;
	
	@ViewInject(id=R.id.clickopencapture)
	TextView cameraJust;
	
	@ViewInject(id=R.id.colse,click="colse")
	TextView colse;
	
	@ViewInject(id=R.id.bt_save,click="completeListener")
	Button btSave;
	
	/**
	 * Request code shared by startActivityForResult and onActivityResult; both must read this same
	 * field for the result to be recognised.
	 */
	public int autoPhotoResult = 568912;
	
	@ViewInject(id=R.id.prctureRl,click="takingPicturesForUserCard")
	RelativeLayout prctureRl;
	
	private QueryUploadModel services;
	/**
	 * Single-slot holder for the chosen file path. It is null until the picker returns, and each
	 * new pick overwrites it.
	 */
	private String[] pahts = new String[1];
	private Bitmap bm; 
	private ConfrimDialog confrimDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.public_photo_req);
	}
	

	@Override
	public void onFail() {
		// A network failure shows the same dialog as an upload the server rejected.
		failShowDialog();
	}
	@Override
	public void onSuccess(final Object result) {
		// tpMethod changes views and finishes the activity, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tpMethod(result);
			}
		});
	}
	
	/**
	 * 关闭
	 * @param v
	 */
	public void colse(View v){
		finish();
	}
	

	private void failShowDialog() {
		// Re-enables the save button, then shows a one-button dialog that cannot be cancelled.
		// Either listener dismisses it and finishes the activity, so a failure always closes this
		// page.
		btSave.setText(R.string.app_add_bank);
		btSave.setEnabled(true);
		StringBuffer sb = new StringBuffer();
		sb.append("已经上传过啦~");
		confrimDialog = new ConfrimDialog(PublicPhotographActivity.this, "", "", "我知道了",sb.toString());
		confrimDialog.setCancelable(false);
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener(){
			@Override
			public void onRightListener(View v) {
				confrimDialog.dismiss();
				confrimDialog = null;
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
		// Reacts only to this page's picker request code with non-null data. The file path is read
		// from the "photo_path" extra.
		if (requestCode == autoPhotoResult && data!=null) {
			String path =data.getExtras().get("photo_path").toString();
			// Clears the current preview before the new file is decoded.
			phoJust.setImageBitmap(null);// 清空当前界面的图片
			pahts[0] = path;
			bm = BitmapFactory.decodeFile(pahts[0]);
			phoJust.setImageBitmap(bm);
			// Hides the cameraJust prompt once a preview is showing.
			cameraJust.setVisibility(View.GONE);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 用户身份证件拍照获取方法
	 * 
	 */
	public void takingPicturesForUserCard(View v) {		
		Intent intent = new Intent(this, SelectPicActivity.class);
		// Passes the id of the clicked view so the picker knows which control asked for a photo.
		intent.putExtra("iswhat", v.getId());// 传入触发拍照的控件id
		startActivityForResult(intent, autoPhotoResult);
	}
	
	/**
	 * 上传成功后提示并把图片路径返回上一个页面
	 * 
	 * @param bankPic
	 */
	private void successShowDialog(String bankPic) {
		// Disables the button so the same photo cannot be sent again before the activity finishes.
		btSave.setText("已上传");
		btSave.setEnabled(false);
		super.showTipInfo("上传成功！");
		Bundle bundle = new Bundle();
		bundle.putString("picPath", bankPic);
		// The caller receives the server's bankPic value under the "picPath" key.
		setResult(RESULT_OK, new Intent().putExtras(bundle));//回调上一个页面
		finish();
	}
	/**
	 * 上传按钮点击事件
	 * 
	 * @param v
	 */
	public void completeListener(View v) {
		// Requires a non-empty path; otherwise the user only sees a tip and nothing is sent.
		if(pahts[0] != null && !"".equals(pahts[0])){
			param.put("idCardx", pahts[0]);
			param.put("id", getIntent().getExtras().get("id"));
			// The button stays disabled during the upload so a second tap cannot start another
			// one. Only failShowDialog enables it again.
			btSave.setText(R.string.loading);
			btSave.setEnabled(false);
			showLoading("正在上传中...");
			// The file path travels in param under "idCardx". The URL is Constants.appUrl followed
			// by the caller's "requestLink" extra.
			services = new QueryUploadModel(this, this,Constants.appUrl + getIntent().getExtras().get("requestLink"), param);
			services.start(new AddBankParam());
		}else{
			showTipInfo("请选择上传照片!");
		}
		
		
	}
	
	/**
	 * A null result and a result whose isSuccess is false are both treated as failure.
	 */
	protected void tpMethod(Object result) {
		AddBankParam params = (AddBankParam) result;
		if (params!=null && params.isSuccess()) {
			successShowDialog(params.getBankPic());
		} else {
			failShowDialog();
		}
	}
}
