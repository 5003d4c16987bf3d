/*
 * Takes a photo through SelectPicActivity and uploads its path as idCardx, adding the user id when
 * a user is logged in, to the uploadWXArticleHeadImage endpoint. onActivityResult keeps the
 * returned path in pahts[0] and previews it; completeListener posts it through QueryUploadModel
 * with this activity as listener. onSuccess shows either a success dialog or an "already uploaded"
 * dialog. With no logged-in user the success dialog opens LoginActivity, and a RESULT_OK return
 * from login calls completeListener again.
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

public class ArticlePhotoReqActivity extends OldBaseActivity implements
		OnAsynchDataListener {
	@ViewInject(click = "completeListener", id = R.id.bt_save)
	Button btSave;
	@ViewInject(id = R.id.imageView2)
	ImageView phoJust;
	@ViewInject(id = R.id.clickopencapture)
	TextView cameraJust;
	@ViewInject(click = "takingPicturesForUserCard", id = R.id.prctureRl)
	RelativeLayout prctureRl;

	/**
	 * <p>
	 * 调取相机拍摄
	 */
	public static int autoPhotoResult = 568912;
	private QueryUploadModel services;
	private int loginResult = 691218;
	/**
	 * <p>
	 * 定义文件保存位置
	 */
	private String[] pahts = new String[1];
	private Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_photo_req);
		setReturnButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo results need RESULT_OK and data, and login results need RESULT_OK; anything else
		// returns without reaching the superclass.
		if (requestCode == autoPhotoResult && resultCode == RESULT_OK
				&& data != null) {
			String path = data.getExtras().get("photo_path").toString();
			phoJust.setImageBitmap(null);
			pahts[0] = path;

			// pahts[0]保存的是图片路径
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sample size 2 decodes the preview at half width and height, a quarter of the pixels.
			options.inSampleSize = 2;
			bm = BitmapFactory.decodeFile(pahts[0], options);
			phoJust.setImageBitmap(bm);

			phoJust.setVisibility(View.VISIBLE);
			cameraJust.setVisibility(View.GONE);
		} else if (requestCode == loginResult && resultCode == RESULT_OK) {
			// Returning from login with RESULT_OK sends the photo again, now with the user id.
			completeListener(btSave);
		} else {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用相机拍摄照片
	 */
	public void takingPicturesForUserCard(View v) {
		Intent intent = new Intent(ArticlePhotoReqActivity.this,
				SelectPicActivity.class);
		// The id of the tapped view is passed as "iswhat" to the picker.
		intent.putExtra("iswhat", v.getId());
		startActivityForResult(intent, autoPhotoResult);
	}

	public void completeListener(View v) {
		// Nothing is sent until a non-empty photo path exists; param is a field from the base
		// activity.
		if (pahts[0] != null && !"".equals(pahts[0])) {
			param.put("idCardx", pahts[0]);
			if (Constants.user != null) {
				param.put("userId", Constants.user.getUserId());
			}
			btSave.setText(R.string.loading);
			btSave.setEnabled(false);
			showLoading("正在提交申请中...");
			services = new QueryUploadModel(
					this,
					this,
					Constants.appUrl + "/app/bank/uploadWXArticleHeadImage.do",
					param);
			// The response is parsed into AddBankParam, which onSuccess casts back.
			services.start(new AddBankParam());
		} else {
			showTipInfo("请上传照片!");
		}
	}

	@Override
	public void onSuccess(Object arg0) {
		AddBankParam params = (AddBankParam) arg0;
		// A null response or one that is not successful goes to the dialog whose text says the
		// photo was already uploaded.
		if (params != null && params.isSuccess()) {
			successShowDialog(params.getBankPic());
		} else {
			failShowDialog();
		}
	}

	@Override
	public void onFail() {

	}

	private ConfrimDialog confrimDialog;

	/**
	 * Restores the button label and enables it again; both dialog buttons then close the activity.
	 */
	private void failShowDialog() {
		btSave.setText(R.string.app_add_bank);
		btSave.setEnabled(true);
		hideLoadin();
		StringBuffer sb = new StringBuffer();

		sb.append("已经上传过啦~");
		confrimDialog = new ConfrimDialog(this, "", "", "我知道了",
				sb.toString());
		confrimDialog.setCancelable(false);
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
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

	private void successShowDialog(final String picPath) {
		// The button stays disabled with its uploaded label, so it is not sent again from this
		// screen.
		btSave.setText("已上传");
		btSave.setEnabled(false);
		hideLoadin();
		StringBuffer sb = new StringBuffer();
		String btnText = "";
		if (Constants.user == null) {
			sb.append("亲，登录后上传哟~");
			btnText = "马上登录";
		} else {
			sb.append("恭喜您提交成功！");
			btnText = "好，朕知道了";
		}
		confrimDialog = new ConfrimDialog(this, "", "", btnText, sb.toString());
		confrimDialog.setCancelable(false);
		confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
			@Override
			public void onRightListener(View v) {
				confrimDialog.dismiss();
				confrimDialog = null;
				// Login state is read again at click time; a logged-in user gets picPath, taken
				// from the response's getBankPic, returned with RESULT_OK.
				if (Constants.user == null) {
					startActivityForResult(new Intent(
							ArticlePhotoReqActivity.this, LoginActivity.class),
							loginResult);
				} else {
					Intent pa = new Intent();
					pa.putExtra("picPath", picPath);
					setResult(RESULT_OK, pa);
					finish();
				}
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
}
