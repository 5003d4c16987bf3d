/*
 * Orders SortModel entries by sortLetters. Equal letters tie, "@" sorts before and "#" after
 * everything else, and the rest use String order, e.g. "@" < "A" < "Z" < "#".
 */
package com.android.framework.util;

import java.util.Comparator;

/**
 * 排序器，按拼音排序
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {

		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
