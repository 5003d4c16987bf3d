/*
 * Receives the conversation detail response for one ConversationEntry: a nonzero code goes
 * straight to the entry's callback, while success sends the returned members through MessageSender
 * with the entry's target id, type and force flag, and DetailSyncCallback reports the result of
 * that send.
 */
package app.conversation.sync;

import app.im.conversation.request.api.ConversationRequests;

import app.im.dispatch.MessageSender;

final class DetailSyncListener implements ConversationRequests.Listener {

    final ConversationSync.ConversationEntry request;

    DetailSyncListener(ConversationSync.ConversationEntry conversationEntry) {
        request = conversationEntry;
    }

    @Override
    public final void onResult(int i, String s, ConversationRequests.Result result) {
        if (i != 0) {
            request.callback.onResult(i);
            return;
        }

        MessageSender.getInstance().sendMessages(request.targetId, result.getPayload().getMembers(), request.type, request.force, new DetailSyncCallback(this));
    }
}
