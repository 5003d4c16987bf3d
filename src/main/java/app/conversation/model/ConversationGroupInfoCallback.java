/*
 * Updates a conversation's target after a group info request. On success, the cached GroupInfo for
 * that group id is preferred over the one just received. It is stored as the conversation's
 * targetInfo and announced by posting a ConversationRefreshEvent. On failure, control goes to the
 * conversation's fetchGroupTargetInfo and an error is logged.
 */
package app.conversation.model;

import app.im.base.event.EventBus;
import app.im.base.log.Logger;
import app.im.conversation.cache.GroupCache;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.GroupInfo;

final class ConversationGroupInfoCallback
    extends GetGroupInfoCallback
{
    ConversationGroupInfoCallback(ChatConversation conversation)
    {
        super(false);

        owner = conversation;
    }

    @Override
    public final void gotResult(int status, String desc, GroupInfo info)
    {
        if (status == 0) {

            GroupInfo cached = GroupCache.getInstance().getGroup(info.getGroupID());
            GroupInfo target;

            // The cached copy wins whenever it is present, so info supplies only the group id and
            // the fallback value.
            if (cached != null)
                target = cached;
            else
                target = info;

            owner.targetInfo = target;

            ConversationRefreshEvent event = new ConversationRefreshEvent(owner,
                    ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
            EventBus.getInstance().post(event);
            // Returning here keeps a successful result from reaching the fetch-and-log path below.
            return;
        }

        owner.fetchGroupTargetInfo();
        Logger.e(strings[0], strings[1]);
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
                // The key repeats every five characters. For example, index 7 falls to case 2 and
                // is XORed with 52.
                switch (i % 5) {
                    case 0:
                    case 1:
                        t ^= 2;
                        break;
                    case 2:
                        t ^= 52;
                        break;
                    case 3:
                        t ^= 66;
                        break;
                    default:
                        t ^= 122;
                        break;
                }

                buffer[i] = t;
            }

            strings[n] = new String(buffer).intern();
        }
    }
}
