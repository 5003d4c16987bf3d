/*
 * Updates a conversation's target after a user info request. On success, targetInfo is set to
 * whatever UserInfoCache holds for the returned user id, and a ConversationRefreshEvent marked
 * CONVERSATION_INFO_UPDATED is posted. On failure, the conversation's fetchTargetInfo is called
 * and an error is logged.
 */
package app.conversation.model;

import app.im.base.event.EventBus;
import app.im.base.log.Logger;
import app.im.conversation.cache.UserInfoCache;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.UserInfo;

final class ConversationUserInfoCallback
    extends GetUserInfoCallback
{
    ConversationUserInfoCallback(ChatConversation conversation)
    {
        super(false);

        owner = conversation;
    }

    @Override
    public final void gotResult(int status, String desc, UserInfo info)
    {
        if (status == 0) {

            // The received info is used only for its id. The stored target is the cache's entry,
            // not the object passed in.
            owner.targetInfo = UserInfoCache.getInstance().getUser(info.getUserID());

            ConversationRefreshEvent event = new ConversationRefreshEvent(owner,
                    ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
            EventBus.getInstance().post(event);
            // Without this return, a successful result would also run the fetch and log below.
            return;
        }

        owner.fetchTargetInfo();
        Logger.e(strings[1], strings[0]);
    }

    final ChatConversation owner;

    private static final String []strings;

    static {
        // XOR-unmask the stored strings
        String []encoded = { "", "" };
        strings = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char []buffer = encoded[n].toCharArray();

            for (int i = 0; i < buffer.length; i++) {
                char t = buffer[i];
                // Keys cycle by index modulo 5, so index 9 uses the default key 21, the same key
                // as index 0.
                switch (i % 5) {
                    case 0:
                        t ^= 21;
                        break;
                    case 1:
                        t ^= 72;
                        break;
                    case 2:
                        t ^= 20;
                        break;
                    case 3:
                        t ^= 121;
                        break;
                    default:
                        t ^= 21;
                        break;
                }

                buffer[i] = t;
            }

            strings[n] = new String(buffer).intern();
        }
    }
}
