package com.android.framework.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（支付回调校验串），结果为大写十六进制，可直接放在 URL 中
 */
public class DESEncryptUtils {
	/** 与支付回调处理方约定的密钥 */
	public static final String KEY = "xiaobai8";

	public static String encrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(data.getBytes("UTF-8")))
				hex.append(String.format("%02X", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
