package com.android.framework.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本工具
 */
public class TextUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 把 a=1&b=2 形式的应答拆成键值表，空应答返回 null */
	public static Map<String, String> splitResponse(String response) {
		if (isEmpty(response))
			return null;
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : response.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0)
				map.put(pair.substring(0, index), pair.substring(index + 1));
		}
		return map;
	}
}
