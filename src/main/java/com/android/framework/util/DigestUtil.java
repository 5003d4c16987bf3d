package com.android.framework.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件摘要
 */
public class DigestUtil {
	/** 文件内容的 MD5（小写十六进制），读不到文件返回空串 */
	public static String Md5(String filePath) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(filePath);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
					md.update(buffer, 0, len);
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest())
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
