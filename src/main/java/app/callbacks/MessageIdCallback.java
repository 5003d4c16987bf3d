/*
 * Receives the result of looking up a single-chat target's user ids and turns it into the actual
 * send for one queued SendTask. On success, the first id goes with the task's message, options and
 * listener to ChatActions.sendSingleMessage. Any failure, whether from the lookup or from the send
 * call, goes to the task's fail, which records the status and lets the queue move on.
 */
package app.callbacks;

import app.message.ChatActions;
import common.log.Logger;

import java.util.List;

/**
 * 取得单聊目标用户的 uid 后发送消息的回调
 */
final class MessageIdCallback extends UserInfoCache.ListResultCallback {

    /**
     * Log text pieces filled once by the static block below: slot 0 goes before the user name,
     * slot 1 between the name and the id list.
     */
    private static final String[] strings;

    /**
     * The queued task to send or fail; its message, options and listener are read only when the
     * lookup succeeds.
     */
    final MessageSendQueue.SendTask task;
    final String userName;

    // 解码字符串常量
    static {
        // Two slots: the first pass (stage -1, default branch) stores index 0 and moves to stage
        // 0, whose branch stores index 1 and publishes the array.
        String[] decoded = new String[2];
        String encoded = "";
        int stage = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decodeNow;
            if (length <= 1) {
                pos = 0;
                decodeNow = 1;
            } else {
                pos = 0;
                decodeNow = 0;
            }
            while (true) {
                if (decodeNow != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        // Each char is XORed with one of five key values chosen by its position
                        // modulo 5, one char per pass before the end check.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 116 : 91 : 102 : 43 : 33));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    decodeNow = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            stage = 0;
                            index = 1;
                            continue decode;
                    }
                }
                decodeNow = 1;
            }
        }
    }

    MessageIdCallback(MessageSendQueue.SendTask sendTask, String username) {
        task = sendTask;
        userName = username;
    }

    @Override
    public final void gotResult(int responseCode, String responseMessage, List<Long> userIds) {
        // Zero means the lookup succeeded; any other code skips sending and ends the task with the
        // lookup's own code and message.
        if (responseCode == 0) {
            Logger.d(MessageSendQueue.TAG,
                     new StringBuilder(strings[0]).append(userName)
                                                  .append(strings[1])
                                                  .append(userIds)
                                                  .toString());
            // Only the first id of the list is used, so the list must hold at least one entry.
            long userId = userIds.get(0);
            MessageSendQueue.SendTask sendTask = task;
            ChatActions.SendResult result = ChatActions.sendSingleMessage(userId, sendTask.message,
                                                                          sendTask.options,
                                                                          CallbackUtil.nextRequestId(),
                                                                          sendTask.listener);
            // A nonzero code means the send call was not accepted, so the task is failed and the
            // queue can advance.
            if (result.getCode() != 0) {
                task.fail(result.getCode(), result.getMessage());
            }
        } else {
            task.fail(responseCode, responseMessage);
        }
    }
}
