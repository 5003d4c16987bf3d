/*
 * Orders SortModel items by their sort letters, with "@" first and "#" last.
 */
package com.android.framework.util.view;

import com.android.framework.util.SortModel;

import java.util.Comparator;

/**
 * 拼音的比较器
 * 
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel lhs, SortModel rhs) {
		// "@"排在最前，"#"排在最后，其余按字母比较
		if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
			return 0;
		} else if (lhs.getSortLetters().equals("@")
				|| rhs.getSortLetters().equals("#")) {
			return -1;
		} else if (lhs.getSortLetters().equals("#")
				|| rhs.getSortLetters().equals("@")) {
			return 1;
		} else {
			// String.compareTo compares UTF-16 code values, so "A" sorts before "B" and also
			// before "a".
			return lhs.getSortLetters().compareTo(rhs.getSortLetters());
		}
	}
}
