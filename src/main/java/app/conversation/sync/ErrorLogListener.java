/*
 * Receives the result of the membership request sent by ConversationSyncItem.syncConversation,
 * logs the code together with the result, and passes the code to the item's callback.fail.
 */
package app.conversation.sync;

import app.im.base.log.Logger;

import app.im.conversation.request.api.ChatRequests;

final class ErrorLogListener implements ChatRequests.ResultListener {

    /**
     * The item whose callback receives the result code of its request.
     */
    final ConversationSyncer.ConversationSyncItem owner;

    ErrorLogListener(ConversationSyncer.ConversationSyncItem item) {
        owner = item;
    }

    @Override
    public final void onResult(int i, String s, ChatRequests.Result result) {
        // StringBuilder.append writes a null result as the text null, so a missing result is still
        // logged rather than throwing here.
        Logger.debug(strings[2], new StringBuilder(strings[1]).append(i).append(strings[0]).append(result).toString());
        // Every code goes through fail, 0 on success included; no other callback method is called,
        // so callers must read the code to tell success from failure.
        this.owner.callback.fail(i);
    }

    /**
     * Three log strings set once when the class loads; index 2 is the tag and the other two frame
     * the code and the result.
     */
    private static final String[] strings;

    // XOR-decodes the string table.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 92 : 50 : 109 : 63 : 72));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        if (stage != 1) {
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            break;
                        }
                        decoded[slot] = value;
                        strings = decoded;
                        break outer;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    stage = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }
}
