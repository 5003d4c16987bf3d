package app.callbacks;

import android.text.TextUtils;
import android.util.SparseArray;

import im.android.base.log.Logger;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 回调注册器
 */
public final class CallbackRegistry {

    private static final String[] strings;
    private static Map<String, Set<Integer>> keyToIds;
    private static SparseArray<Object[]> callbacksById;

    public static ProgressUpdateCallback getProgressCallback(int localId) {
        Object[] callbacks = callbacksById.get(localId);
        if (null != callbacks && callbacks[0] instanceof ProgressUpdateCallback) {
            Logger.debug(strings[4], strings[5] + localId + strings[2] + callbacks[0].toString());
            return (ProgressUpdateCallback) callbacks[0];
        }

        return null;
    }

    public static Collection<ProgressUpdateCallback> getProgressCallbacks(String targetId, String appKey, int messageId) {
        String key = buildKey(targetId, appKey, messageId);
        Set<Integer> set = keyToIds.get(key);
        if (null == set || set.isEmpty()) {
            return null;
        }
        Collection<ProgressUpdateCallback> list = new ArrayList<>();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            ProgressUpdateCallback progressCallback = getProgressCallback(it.next().intValue());
            if (null != progressCallback) {
                list.add(progressCallback);
            }
        }
        return list;
    }

    public static void register(String targetId, String appKey, int messageId, int localId, ProgressUpdateCallback progressUpdateCallback, ProgressUpdateCallback secondaryProgressCallback, BasicCallback basicCallback) {
        Logger.debug(strings[4], strings[0] + targetId + strings[1] + messageId + strings[3] + localId + strings[2] + progressUpdateCallback + secondaryProgressCallback + basicCallback);
        String key = buildKey(targetId, appKey, messageId);
        Set<Integer> set = keyToIds.get(key);
        if (null == set) {
            set = new HashSet<>();
        }
        set.add(localId);
        keyToIds.put(key, set);
        Object[] callbacks = callbacksById.get(localId);
        if (null == callbacks) {
            callbacks = new Object[3];
        }
        if (null != progressUpdateCallback) {
            callbacks[0] = progressUpdateCallback;
        }
        if (null != secondaryProgressCallback) {
            callbacks[1] = secondaryProgressCallback;
        }
        if (null != basicCallback) {
            callbacks[2] = basicCallback;
        }
        callbacksById.put(localId, callbacks);
    }

    public static ProgressUpdateCallback getSecondaryProgressCallback(int localId) {
        Object[] callbacks = callbacksById.get(localId);
        if (null == callbacks || !(callbacks[1] instanceof ProgressUpdateCallback)) {
            return null;
        }
        return (ProgressUpdateCallback) callbacks[1];
    }

    public static Collection<ProgressUpdateCallback> getSecondaryProgressCallbacks(String targetId, String appKey, int messageId) {
        String key = buildKey(targetId, appKey, messageId);
        Set<Integer> set = keyToIds.get(key);
        if (null == set || set.isEmpty()) {
            return null;
        }
        Collection<ProgressUpdateCallback> list = new ArrayList<>();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            ProgressUpdateCallback secondaryProgressCallback = getSecondaryProgressCallback(it.next().intValue());
            if (null != secondaryProgressCallback) {
                list.add(secondaryProgressCallback);
            }
        }
        return list;
    }

    public static BasicCallback getBasicCallback(int localId) {
        Object[] callbacks = callbacksById.get(localId);
        if (null != callbacks && (callbacks[2] instanceof BasicCallback)) {
            Logger.debug(strings[4], strings[8] + localId + strings[2] + callbacks[2].toString());
            return (BasicCallback) callbacks[2];
        }
        return null;
    }

    public static Collection<BasicCallback> getBasicCallbacks(String targetId, String appKey, int messageId) {
        String key = buildKey(targetId, appKey, messageId);
        Set<Integer> set = keyToIds.get(key);
        if (null == set || set.isEmpty()) {
            return null;
        }
        Collection<BasicCallback> list = new ArrayList<>();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            BasicCallback basicCallback = getBasicCallback(it.next().intValue());
            if (null != basicCallback) {
                list.add(basicCallback);
            }
        }
        return list;
    }

    public static void unregister(String targetId, String appKey, int messageId) {
        Logger.debug(strings[4], strings[9] + targetId + strings[1] + messageId);
        String key = buildKey(targetId, appKey, messageId);
        Set<Integer> set = keyToIds.get(key);
        keyToIds.remove(key);
        if (null == set || set.isEmpty()) {
            Logger.warn(strings[4], strings[10]);
            return;
        }
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            callbacksById.remove(it.next().intValue());
        }
    }

    private static String buildKey(String targetId, String appKey, int messageId) {
        if (null == appKey || TextUtils.isEmpty(targetId)) {
            Logger.debug(strings[4], strings[7] + appKey + strings[6] + targetId + strings[1] + messageId);
            return null;
        }
        return targetId + "" + appKey + "" + messageId;
    }

    static {
        String[] decoded = new String[11];
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < decoded.length; index++) {
            char[] charArray = encoded[index].toCharArray();
            int length = charArray.length;
            int position = 0;
            // 按位置循环使用五个密钥字符做异或解码
            do {
                char c;
                switch (position % 5) {
                    case 0:
                        c = '\u0003';
                        break;
                    case 1:
                        c = 'G';
                        break;
                    case 2:
                        c = '^';
                        break;
                    case 3:
                        c = '5';
                        break;
                    default:
                        c = '\u0013';
                        break;
                }
                charArray[position] = (char) (charArray[position] ^ c);
                position++;
            } while (position < length);
            decoded[index] = new String(charArray).intern();
        }
        strings = decoded;
        keyToIds = new HashMap<>();
        callbacksById = new SparseArray<>();
    }
}
