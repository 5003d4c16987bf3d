/*
 * Completes the publisher lookup started by GroupAnnouncementInfo.getPublisher by refreshing the
 * announcement's publisherInfo from UserInfoCache.
 */
package app.conversation.model;

import app.im.base.log.Logger;
import app.im.conversation.cache.UserInfoCache;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

final class PublisherInfoCallback
        extends GetUserInfoCallback
{
    PublisherInfoCallback(GroupAnnouncementInfo info) {
        super();
        owner = info;
    }

    @Override
    public final void gotResult(int status, String desc, UserInfo info)
    {
        // Only a status of 0 with no info is logged as a warning. Every other result, failures
        // included, reloads publisherInfo from the cache using the announcement's publisher id.
        if (status == 0 && info == null) {
            Logger.w(GroupAnnouncementInfo.className, strings);
        } else {
            // This replaces the placeholder stored by getPublisher with the cache's answer for
            // that id.
            owner.publisherInfo = UserInfoCache.getInstance().getUser(owner.publisher);
        }
    }

    final GroupAnnouncementInfo owner;

    private static final String strings;

    static {
        // XOR-unmask the stored string
        String a = "";
        char []buffer = a.toCharArray();

        for (int i = 0; i < buffer.length; i++) {
            char t = buffer[i];
            // Index 5 wraps back to case 0 and uses key 71.
            switch (i % 5) {
                case 0:
                    t ^= 71;
                    break;
                case 1:
                    t ^= 90;
                    break;
                case 2:
                    t ^= 79;
                    break;
                case 3:
                    t ^= 59;
                    break;
                default:
                    t ^= 64;
                    break;
            }

            buffer[i] = t;
        }

        strings = new String(buffer).intern();
    }
}
