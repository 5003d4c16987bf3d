package com.velsafen.xiaobai.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的工具
 */
public class Util {

	/**
	 * 图片转为PNG字节（微信分享的缩略图），needRecycle为true时转完回收原图
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
