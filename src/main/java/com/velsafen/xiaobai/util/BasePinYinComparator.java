package com.velsafen.xiaobai.util;

import com.velsafen.xiaobai.bean.BaseBean;

import java.util.Comparator;

/**
 * 按拼音首字母排序："@"排在最前，"#"排在最后，其余按字母比较
 */
public class BasePinYinComparator implements Comparator<BaseBean> {

	@Override
	public int compare(BaseBean lhs, BaseBean rhs) {
		String l = lhs.getSortLetters();
		String r = rhs.getSortLetters();
		if (l.equals(r)) {
			return 0;
		}
		if (l.equals("@") || r.equals("#")) {
			return -1;
		} else if (l.equals("#") || r.equals("@")) {
			return 1;
		} else {
			return l.compareTo(r);
		}
	}
}
