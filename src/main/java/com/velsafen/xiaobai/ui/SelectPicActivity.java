package com.velsafen.xiaobai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.velsafen.xiaobai.global.Constants;

import java.io.File;

import androidx.core.content.FileProvider;

/**
 * 选择图片：拍照或从相册选。返回 RESULT_OK，extras 为 iswhat（调用时传入的控件id）和 photo_path（图片路径）
 */
public class SelectPicActivity extends Activity {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private static final String AUTHORITY = "com.velsafen.xiaobai.apkinstall.fileprovider";

	private int iswhat;
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		iswhat = getIntent().getIntExtra("iswhat", 0);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photo_path");
		}
		new AlertDialog.Builder(this)
				.setItems(new String[] { "拍照", "从相册选择" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									takePhoto();
								} else {
									pickPhoto();
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	private void takePhoto() {
		Constants.checkFile();
		File file = new File(Constants.wxbPicFile, System.currentTimeMillis() + ".jpg");
		photoPath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AUTHORITY, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开时界面可能被重建，拍的照片路径要留到 onActivityResult
		outState.putString("photo_path", photoPath);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		String path = photoPath;
		if (requestCode == PICK_PHOTO && data != null) {
			// 相册图片的本地路径
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path == null) {
			finish();
			return;
		}
		Intent back = new Intent();
		back.putExtra("iswhat", iswhat);
		back.putExtra("photo_path", path);
		setResult(RESULT_OK, back);
		finish();
	}
}
