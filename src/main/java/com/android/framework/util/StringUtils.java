/*
 * String helpers covering fixed-pattern date formatting, null-or-empty checks, joining with a
 * separator, and turning a digit string into Chinese numerals. Each format call builds its own
 * SimpleDateFormat, so no formatter is shared. toCnNum splits the digits into groups of four from
 * the right, writes each group with in-group units, then adds a group unit.
 */
package com.android.framework.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StringUtils {
    public final static String EMPTY = "";

    /**
     * "HH" gives a 24-hour clock, so 13:00 prints as 13.
     */
    private final static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private final static String DATE_PATTERN = "yyyy-MM-dd";

    public static String formatDate(Date date) {
        return formatDate(date, DATE_PATTERN);
    }

    public static String formatDate(Date date, String format) {
        // A fresh formatter per call uses the default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME_PATTERN);
    }

    public static String getDate() {
        return formatDate(new Date(), DATE_PATTERN);
    }

    public static String getDateTime() {
        return formatDate(new Date(), DATE_TIME_PATTERN);
    }

    public static boolean isEmpty(String s) {
        return (null == s || 0 == s.length());
    }

    /**
     * Appends the separator after every item, then cuts the last one, e.g. ["a","b"] with ","
     * gives "a,b," then "a,b". A null or empty list gives "". A null separator is appended and
     * removed as "null".
     */
    public static String join(ArrayList<String> strings, String location) {
        StringBuffer sb = new StringBuffer();
        if (strings != null && strings.size() > 0) {
            for (String s : strings) {
                sb.append(s).append(location);
            }
            // 去掉末尾的分隔符
            sb.delete(sb.length() - String.valueOf(location).length(), sb.length());
        }
        return sb.toString();
    }

    final static String[] cnNum = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
    final static String[][] cnUnit = { { "", "十", "百", "千" }, { "万", "憶", "兆", "吉" } };

    /**
     * 将整数转变成中文显示，每四位为一个单位，最大单位到兆，即最大可显示16位数字，四个单位分别为： 个 万 憶 兆 <br/>
     * 每四位最大显示的单位为千
     *
     * @param s
     *            需要转换的整数
     * @throws Exception
     */
    public static String toCnNum(String s) throws Exception {
        if (null == s) {
            throw new Exception(String.format("illegal number[%s].", s));
        }
        // 处理前导零, 且去掉空白及逗号
        String number = s.replaceAll("^[0]*(.*?)", "$1").replaceAll("\\s+", "").replaceAll(",", "");
        if (!number.matches("\\d+")) {
            throw new Exception(String.format("illegal number[%s].", s));
        }
        // 每四位一组，取得最高单位
        int unit = number.length() % 4 == 0 ? number.length() / 4 : number.length() / 4 + 1;
        if (unit > 4) {
            throw new Exception(String.format("number is too big[%s].", s));
        }
        String[] group = new String[unit];
        // 每段四位的字符串，高位不足四位，因此第一段可能不够四位。
        int offset = number.length() - 4;
        for (int i = group.length - 1; i >= 0; i--) {
            group[i] = number.substring(Math.max(0, offset), offset + 4);
            offset -= 4;
        }
        // 每组最多四位数字，根据位置追加单位
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.length; i++) {
            int groupLength = group[i].length();
            for (int j = 0; j < groupLength; j++) {
                int cByte = group[i].charAt(j);
                // Zeros print nothing by themselves. One zero is written before a nonzero digit
                // that follows a zero in its group, or that starts a group after one ending in 0.
                if ('0' < cByte) {
                    // 前一组末位为0时补零
                    if (0 == j && i > 0 && '0' == group[i - 1].charAt(group[i - 1].length() - 1)) {
                        sb.append(cnNum[0]);
                    } else if (j > 0 && '0' == group[i].charAt(j - 1)) {// 连续不输出多个零
                        sb.append(cnNum[0]);
                    }
                    // 10 - 19 省略1
                    if (0 == i && 0 == j && 2 == groupLength && cByte == '1') {
                        sb.append(cnUnit[0][groupLength - j - 1]);
                    } else {
                        sb.append(cnNum[cByte - '0']).append(cnUnit[0][groupLength - j - 1]);
                    }
                }
            }
            // Non-final groups above zero get a group unit, indexed from the top: "12345678"
            // becomes "一千二百三十四万五千六百七十八".
            if (i < group.length - 1 && Integer.valueOf(group[i]) > 0) {
                // 相邻部分的低位为零时，输出单位跳过。
                sb.append(cnUnit[1][group.length - 2 - i]);
            }
        }

        return sb.toString();
    }

}
