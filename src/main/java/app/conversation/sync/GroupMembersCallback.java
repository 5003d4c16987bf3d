/*
 * Finishes one GroupSync entry once the peer's username comes back: it applies the collected
 * receipts to that user's single conversation and then reports the entry's result code.
 */
package app.conversation.sync;

import android.text.TextUtils;

import app.chat.cache.ConversationCache;
import app.callbacks.UserInfoCache;
import app.conversation.model.ChatConversation;

import java.util.List;
import java.util.Map;

final class GroupMembersCallback extends UserInfoCache.GetUsernamesCallback
{
    final GroupSync.GroupEntry owner;
    final Long groupId;
    final Map members;

    GroupMembersCallback(GroupSync.GroupEntry entry, Long Id, Map map) {
        this.owner = entry;
        this.groupId = Id;
        this.members = map;
    }

    @Override
    public final void gotResult(int resultCode, String resultMessage, List<String> usernames) {
        // An empty username list, an empty first username, or code 898002 ends the entry with
        // -100, which SyncCallback counts as finished rather than failed.
        if (resultCode == 898002 || usernames.isEmpty() || TextUtils.isEmpty(usernames.get(0))) {
            owner.callback.onResult(-100);
            return ;
        }

        // Receipts are applied only on success, but the code is still passed on afterwards, so any
        // other nonzero code becomes the sync's failure result.
        if (resultCode == 0 && !usernames.isEmpty()) {
            String username = usernames.get(0);
            String appKey = UserInfoCache.getAppKey(groupId);

            ChatConversation dialog = ConversationCache.getInstance().findSingleConversation(username, appKey);
            if (null != dialog) {
                dialog.updateReceipts(members.values());
            }
        }

        owner.callback.onResult(resultCode);
    }
}
