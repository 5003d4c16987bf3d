/*
 * Handles the username lookup that ConversationSyncItem.run starts for a key with more than one
 * part. The first returned name becomes the target of a single conversation, found in
 * ConversationCache or created there, which is handed back to the item's syncConversation; every
 * other outcome ends in a failure code on the item's callback.
 */
package app.conversation.sync;

import android.text.TextUtils;

import app.im.conversation.callbacks.UserFetcher;

import cn.jpush.im.android.api.enums.ConversationType;

import app.conversation.model.ChatConversation;
import app.chat.cache.ConversationCache;

import java.util.List;

final class ConversationResultCallback extends UserFetcher.GetUsernamesCallback {

    /**
     * The sync item that started the lookup; its callback gets failures and its syncConversation
     * gets the resolved conversation.
     */
    final ConversationSyncer.ConversationSyncItem owner;
    final Long userId;

    ConversationResultCallback(ConversationSyncer.ConversationSyncItem conversationSyncItem, Long l) {
        super(false);
        owner = conversationSyncItem;
        userId = l;
    }

    @Override
    public final void gotResult(int i, String s, List<String> list) {
        // Code 898002, an empty list or a blank first name all fail with -100 before the success
        // branch reads list.get(0).
        if (i == 898002 || list.isEmpty() || TextUtils.isEmpty(list.get(0))) {
            owner.callback.fail(-100);
            return;
        }
        if (i == 0 && !list.isEmpty()) {
            String targetId = list.get(0);
            String appKey = UserFetcher.getAppKey(userId);
            boolean exists = true;
            // exists records whether the conversation was already cached; syncConversation deletes
            // one created here if no members changed.
            ChatConversation conversation = ConversationCache.getInstance().findSingleConversation(targetId, appKey);
            if (conversation == null) {
                conversation = ConversationCache.getInstance().getOrCreateConversationWithExtra(ConversationType.single, targetId, appKey, null, 0L);
                exists = false;
            }

            owner.syncConversation(owner.key, conversation, exists);
            return;
        }

        // Any other code reaches the item's callback unchanged.
        owner.callback.fail(i);
    }
}
