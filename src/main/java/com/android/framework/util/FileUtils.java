package com.android.framework.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {
	/** 由图片地址得到缓存文件名：去掉协议与主机，其余的分隔符换成下划线 */
	public static String urlToFileName(String url) {
		String name = url.replaceFirst("^[a-zA-Z]+://[^/]*/?", "");
		return name.replaceAll("[/\\\\?:*\"<>|&=]", "_");
	}

	/** 关闭输入流，忽略关闭时的错误 */
	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
