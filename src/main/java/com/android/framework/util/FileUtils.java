package com.android.framework.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {
	/** 由图片地址得到缓存文件名：去掉协议与主机，其余的分隔符换成下划线 */
	public static String urlToFileName(String url) {
		String name = url.replaceFirst("^[a-zA-Z]+://[^/]*/?", "");
		return name.replaceAll("[/\\\\?:*\"<>|&=]", "_");
	}

	/** 关闭流，忽略关闭时的错误 */
	public static void closeQuietly(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 下载失败时关掉写了一半的文件并删掉，免得被当成缓存读到；file 为空时写的是按 url 命名的私有文件。
	 * out 为空说明还没开始写，什么也不做。
	 */
	public static void deletePartial(Context context, Closeable out, File file, String url) {
		if (out != null) {
			closeQuietly(out);
			if (file != null) {
				file.delete();
			} else {
				context.deleteFile(urlToFileName(url));
			}
		}
	}
}
