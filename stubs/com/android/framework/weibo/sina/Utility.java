// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.Utility (URL
// parameters in and out).
package com.android.framework.weibo.sina;

import android.net.Uri;
import android.os.Bundle;

public class Utility {

	/** key=value&... ，值做 URL 编码 */
	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameters.keys.size(); i++) {
			if (i > 0) {
				sb.append("&");
			}
			sb.append(Uri.encode(parameters.keys.get(i))).append("=").append(Uri.encode(parameters.values.get(i)));
		}
		return sb.toString();
	}

	/** 取回调地址 ? 与 # 后的参数 */
	public static Bundle parseUrl(String url) {
		Uri uri = Uri.parse(url);
		Bundle values = decodeUrl(uri.getEncodedQuery());
		values.putAll(decodeUrl(uri.getEncodedFragment()));
		return values;
	}

	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			for (String parameter : s.split("&")) {
				String[] v = parameter.split("=", 2);
				params.putString(Uri.decode(v[0]), v.length > 1 ? Uri.decode(v[1]) : "");
			}
		}
		return params;
	}
}
