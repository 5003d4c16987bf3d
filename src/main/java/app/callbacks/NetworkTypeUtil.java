/*
 * Answers network questions by calling check methods on helper classes loaded by name at run time.
 * Each probe loads one class named in the strings table, creates it with its no-argument
 * constructor and invokes a method that takes a Context and returns a Boolean. Any failure along
 * the way, including a missing class, is logged and read as false. isAvailable uses one probe,
 * while getNetworkType tries four in a fixed order and maps the first true one to a code from 1 to
 * 4, or 0.
 */
package app.callbacks;

import android.content.Context;

import common.log.Logger;

import java.lang.reflect.InvocationTargetException;

public final class NetworkTypeUtil {

    /**
     * A null context is logged and reported as unavailable without probing.
     */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            Logger.ww(strings[1], strings[0]);
            return false;
        }
        return probeVendorOne(context);
    }

    /**
     * Returns 0 for a null context or when no probe answers true.
     */
    public static byte getNetworkType(Context context) {
        if (context == null) {
            Logger.ww(strings[1], strings[0]);
            return 0;
        }

        byte type;
        // Probes are tried in this order and the chain stops at the first true one. For example,
        // if probeVendorThree is false and probeVendorFour true, the result is 2 and the last two
        // probes are never loaded.
        if (probeVendorThree(context)) {
            type = 1;
        } else if (probeVendorFour(context)) {
            type = 2;
        } else if (probeVendorTwo(context)) {
            type = 3;
        } else if (probeVendorFive(context)) {
            type = 4;
        } else {
            type = 0;
        }

        Logger.i(strings[1], new StringBuilder(strings[5]).append(type).toString());
        return type;
    }

    // 通过反射创建检测类实例并调用其检测方法
    private static boolean invokeCheck(Class<?> type, Context context)
            throws
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        // The method name comes from strings[4] and is looked up among the class's own declared
        // methods. A fresh instance is made on each call through the no-argument constructor, and
        // the Boolean result is unboxed.
        return (Boolean) type.getDeclaredMethod(strings[4], Context.class)
                             .invoke(type.newInstance(), context);
    }

    private static boolean probeVendorOne(Context context) {
        try {
            // Catching Throwable means a missing class or method, a constructor error or an
            // exception inside the check all give false after logging the message.
            return invokeCheck(Class.forName(strings[8]), context);
        } catch (Throwable throwable) {
            Logger.ee(strings[1], throwable.getMessage());
            return false;
        }
    }

    private static boolean probeVendorTwo(Context context) {
        try {
            return invokeCheck(Class.forName(strings[7]), context);
        } catch (Throwable throwable) {
            Logger.ee(strings[1], throwable.getMessage());
            return false;
        }
    }

    private static boolean probeVendorThree(Context context) {
        try {
            return invokeCheck(Class.forName(strings[3]), context);
        } catch (Throwable throwable) {
            Logger.ee(strings[1], throwable.getMessage());
            return false;
        }
    }

    private static boolean probeVendorFour(Context context) {
        try {
            return invokeCheck(Class.forName(strings[6]), context);
        } catch (Throwable throwable) {
            Logger.ee(strings[1], throwable.getMessage());
            return false;
        }
    }

    private static boolean probeVendorFive(Context context) {
        try {
            return invokeCheck(Class.forName(strings[2]), context);
        } catch (Throwable throwable) {
            Logger.ee(strings[1], throwable.getMessage());
            return false;
        }
    }

    /**
     * Nine entries: index 1 is the log tag, 0 and 5 are log texts, 4 is the check method name, and
     * 2, 3, 6, 7 and 8 are the class names the probes load.
     */
    private static final String[] strings;

    // 解码字符串常量
    static {
        // Nine slots: the default branch stores index 0, stages 0 to 7 store indexes 1 to 8, and
        // stage 7 publishes the array.
        String[] decoded = new String[9];
        String encoded = "";
        int stage = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decodeNow;
            if (length <= 1) {
                pos = 0;
                decodeNow = 1;
            } else {
                pos = 0;
                decodeNow = 0;
            }
            while (true) {
                if (decodeNow != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        // Per-char XOR with this class's five-value key, picked by position modulo
                        // 5, one char per pass.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 62 : 110 : 85 : 102 : 10));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    decodeNow = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            stage = 1;
                            index = 2;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            stage = 2;
                            index = 3;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            stage = 3;
                            index = 4;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            stage = 4;
                            index = 5;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            stage = 5;
                            index = 6;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            stage = 6;
                            index = 7;
                            continue decode;
                        case 6:
                            decoded[index] = value;
                            index = 8;
                            encoded = "";
                            stage = 7;
                            continue decode;
                        case 7:
                            decoded[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            stage = 0;
                            index = 1;
                            continue decode;
                    }
                }
                decodeNow = 1;
            }
        }
    }
}
