// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.WeiboParameters
// (ordered request parameters).
package com.android.framework.weibo.sina;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	List<String> keys = new ArrayList<String>();
	List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}
}
