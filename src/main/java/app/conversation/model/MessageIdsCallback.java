/*
 * Takes a list of user ids. If the list is non-empty, it sends command 3 for the message's server
 * id to the first id only and routes the outcome through the message's SendCallback. A null or
 * empty list just passes the status and description to the wrapped callback.
 */
package app.conversation.model;

import cn.jpush.im.api.BasicCallback;

import app.im.sdk.callbacks.UserIdLookup.GetUserIdsCallback;
import app.im.sdk.callbacks.FeatureFlags;

import app.im.sdk.message.MessageManager;

import java.util.List;

final class MessageIdsCallback extends GetUserIdsCallback {
    final ChatMessage group;
    final BasicCallback callback;

    MessageIdsCallback(ChatMessage group, BasicCallback callback) {
        this.group = group;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc, List<Long> args) {
        if (args == null || args.isEmpty()) {
            FeatureFlags.notifyResult(callback, status, desc);
        }
        else {
            MessageManager.getInstance().sendCommand(args.get(0), 3, group.serverMessageId,
                                  group.new SendCallback(callback));
        }
    }
}
