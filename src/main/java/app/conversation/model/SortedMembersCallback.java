/*
 * Sorts a successful member list with FeatureFlags.MemberOrderComparator before passing it on, and
 * forwards any failure's status and description unchanged.
 */
package app.conversation.model;

import app.im.sdk.callbacks.FeatureFlags;

import cn.jpush.im.android.api.callback.RequestCallback;

import java.util.Collections;
import java.util.List;

final class SortedMembersCallback extends RequestCallback {
    /**
     * Sent as the description on every success, in place of the description the request returned.
     */
    private static final String resultTag;
    final GroupInfo2 owner;
    final RequestCallback callback;

    // decodes the obfuscated string constant
    static {
        // Each character is XORed with one of five keys picked by its position modulo 5.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int keyIndex = i % 5;
            chars[i] = (char) (chars[i] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 69 : 78 : 65 : 11 : 38));
            i++;
        } while (length > i);
        resultTag = new String(chars).intern();
    }

    SortedMembersCallback(GroupInfo2 owner, RequestCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc, Object args) {
        // The sort reorders this list in place, so the caller receives the same list object the
        // request delivered, now in comparator order.
        List members = (List) args;
        if (status == 0) {
            Collections.sort(members, new FeatureFlags.MemberOrderComparator());
            FeatureFlags.notifyResultWithData(callback, 0, resultTag, members);
        }
        else {
            FeatureFlags.notifyResult(callback, status, desc);
        }
    }
}
