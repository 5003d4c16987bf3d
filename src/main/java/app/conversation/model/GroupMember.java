/*
 * A group member record that adds accessors over the SDK's member fields and resolves its user
 * lazily. getUserInfo checks the user cache and keeps a hit in cachedUserInfo. On a miss it starts
 * a network request for the uid and returns a new placeholder that holds only the id, so later
 * calls check the cache again. getDisplayName prefers the group nickname and otherwise asks that
 * user for its name. toString builds its text from a five-entry table filled in the static
 * initializer.
 */
package app.conversation.model;

import android.text.TextUtils;

import app.im.sdk.cache.UserInfoCache;

import app.im.sdk.net.api.UserInfoRequest2;

import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;

public class GroupMember extends GroupMemberInfo {
    /**
     * Null until a cache lookup succeeds; this class never clears or refreshes it once it is set.
     */
    protected UserInfo2 cachedUserInfo;

    public GroupMember() {
        super();
    }

    /**
     * Sets only uid and cTime; group id, flag, nickname and silence stay as the superclass
     * constructor leaves them until the setters run.
     */
    public GroupMember(long userId, long cTime) {
        this.uid = userId;
        this.cTime = cTime;
    }

    public final int getFlag() {
        return flag;
    }

    public final void setFlag(int flag) {
        this.flag = flag;
    }

    public final void setGroupID(long groupId) {
        this.groupID = groupId;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setKeepSilence(boolean shouldKeepSilence) {
        this.keepSilence = shouldKeepSilence;
    }

    public final long getCTime() {
        return cTime;
    }

    @Override
    public String getDisplayName() {
        // A null or empty nickname falls through to the user's name, which on a cache miss comes
        // from the id-only placeholder.
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return getUserInfo().getDisplayName();
    }

    @Override
    public Type getType() {
        return Type.getTypeFromValue(flag);
    }

    @Override
    public UserInfo getUserInfo() {
        if (cachedUserInfo == null) {
            cachedUserInfo = UserInfoCache.getInstance().getUser(uid);
            if (cachedUserInfo == null) {
                // The placeholder is not stored, so every call that misses the cache starts
                // another request.
                UserInfoRequest2 request = new UserInfoRequest2(uid, null, true, false, false);
                request.execute();

                // placeholder carrying only the user id until the request completes
                UserInfo2 dummy = new UserInfo2();
                dummy.setUserID(uid);
                return dummy;
            }
        }

        return cachedUserInfo;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Alternates labels from the table with field values in the order groupID, uid, flag,
        // keepSilence, cTime, then closes with a brace.
        builder.append(strings[1]).append(groupID).append(strings[3])
                .append(uid).append(strings[0]).append(flag).append(strings[4])
                .append(keepSilence).append(strings[2]).append(cTime).append('}');
        return builder.toString();
    }

    private static final String[] strings = new String[5];
    // decodes the obfuscated string constants
    static {
        {
            char[] array = "".toCharArray();
            int n = array.length;
            if (n <= 1 || n > 0) {
                int i = 0;
                do {
                    int k = i % 5;
                    // Each character is XORed with one of five keys picked by its position modulo
                    // 5; the same block repeats for all five slots.
                    array[i] ^= (char) (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 93 : 47 : 55 : 1 : 39);
                    ++i;
                } while (i < n);
            }
            strings[0] = (new String(array)).intern();
            array = "".toCharArray();
            n = array.length;
            if (n <= 1 || n > 0) {
                int i = 0;
                do {
                    int k = i % 5;
                    array[i] ^= (char) (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 93 : 47 : 55 : 1 : 39);
                    ++i;
                } while (i < n);
            }
            strings[1] = (new String(array)).intern();
            array = "".toCharArray();
            n = array.length;
            if (n <= 1 || n > 0) {
                int i = 0;
                do {
                    int k = i % 5;
                    array[i] ^= (char) (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 93 : 47 : 55 : 1 : 39);
                    ++i;
                } while (i < n);
            }
            strings[2] = (new String(array)).intern();
            array = "".toCharArray();
            n = array.length;
            if (n <= 1 || n > 0) {
                int i = 0;
                do {
                    int k = i % 5;
                    array[i] ^= (char) (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 93 : 47 : 55 : 1 : 39);
                    ++i;
                } while (i < n);
            }
            strings[3] = (new String(array)).intern();
            array = "".toCharArray();
            n = array.length;
            if (n <= 1 || n > 0) {
                int i = 0;
                do {
                    int k = i % 5;
                    array[i] ^= (char) (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 93 : 47 : 55 : 1 : 39);
                    ++i;
                } while (i < n);
            }
            strings[4] = (new String(array)).intern();
        }
    }
}
