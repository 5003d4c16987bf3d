/*
 * Handles the reply to a user-info lookup for a message's sender. Every reply is logged at debug
 * level with its status. On status zero, the message's current sender record takes the fetched
 * fields, and fromUser is then replaced by the cache entry for the message's fromID and this
 * userId. Any other status tells the message the lookup failed and logs a warning. The log texts
 * come from a table that the static initializer fills once.
 */
package app.conversation.model;

import app.im.sdk.cache.UserInfoCache;

import app.im.base.log.Logger;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

final class FromUserInfoCallback extends GetUserInfoCallback {
    /**
     * Message whose sender is refreshed; its fromUser must be a UserInfo2, or the cast on success
     * throws.
     */
    final ChatMessage group;
    /**
     * Second key given with the message's fromID to the cache lookup after a successful fetch.
     */
    final String userId;

    FromUserInfoCallback(ChatMessage group, String userId) {
        this.group = group;
        this.userId = userId;
    }

    @Override
    public final void gotResult(int status, String desc, UserInfo args) {
        String tag = strings[2];
        StringBuilder message = new StringBuilder();
        message.append(strings[1]).append(status);
        Logger.debug(tag, message.toString());
        if (status == 0) {
            ((UserInfo2)this.group.fromUser).update((UserInfo2)args, false, false, false);
            // fromUser ends up pointing at whatever the cache returns for the fromID and userId
            // pair, not at the record just updated.
            this.group.fromUser = UserInfoCache.getInstance().findUser(this.group.fromID, this.userId);
        } else {
            this.group.onFromUserInfoFailed();
            Logger.warn(strings[2], strings[0]);
        }

    }

    /**
     * Index 2 is the tag for both log calls, index 1 is the text put before the status, and index
     * 0 is the warning text.
     */
    private static final String[] strings = new String[3];

    // decodes the obfuscated string constants
    static {
        // Each character is XORed with one of five keys picked by its position modulo 5, so the
        // key pattern repeats every five characters; the same routine fills each slot in turn.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > 0) {
            do {
                char c = chars[index];
                int keyIndex = index % 5;
                char key;
                if (keyIndex != 0) {
                    if (keyIndex != 1) {
                        if (keyIndex != 2) {
                            if (keyIndex != 3) {
                                key = 47;
                            } else {
                                key = 125;
                            }
                        } else {
                            key = 123;
                        }
                    } else {
                        key = 88;
                    }
                } else {
                    key = 92;
                }

                chars[index] = (char)(c ^ key);
                ++index;
            } while (length > index);
        }

        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        index = 0;
        if (length <= 1 || length > 0) {
            do {
                char c = chars[index];
                int keyIndex = index % 5;
                char key;
                if (keyIndex != 0) {
                    if (keyIndex != 1) {
                        if (keyIndex != 2) {
                            if (keyIndex != 3) {
                                key = 47;
                            } else {
                                key = 125;
                            }
                        } else {
                            key = 123;
                        }
                    } else {
                        key = 88;
                    }
                } else {
                    key = 92;
                }

                chars[index] = (char)(c ^ key);
                ++index;
            } while (length > index);
        }

        strings[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        index = 0;
        if (length <= 1 || length > 0) {
            do {
                char c = chars[index];
                int keyIndex = index % 5;
                char key;
                if (keyIndex != 0) {
                    if (keyIndex != 1) {
                        if (keyIndex != 2) {
                            if (keyIndex != 3) {
                                key = 47;
                            } else {
                                key = 125;
                            }
                        } else {
                            key = 123;
                        }
                    } else {
                        key = 88;
                    }
                } else {
                    key = 92;
                }

                chars[index] = (char)(c ^ key);
                ++index;
            } while (length > index);
        }

        strings[2] = (new String(chars)).intern();
    }
}
