/*
 * Reports the outcome of the member send that DetailSyncListener starts. It logs the target id,
 * the result code and the message, then passes the code to the callback of the waiting entry. Code
 * 898006 is mapped to -100; every other code, 0 included, goes through unchanged.
 */
package app.conversation.sync;

import app.im.base.log.Logger;

import cn.jpush.im.api.BasicCallback;

final class DetailSyncCallback extends BasicCallback {
    /**
     * The listener whose request supplies the target id for the log and the callback to notify.
     */
    final DetailSyncListener owner;

    DetailSyncCallback(DetailSyncListener detailSyncListener) {
        owner = detailSyncListener;
    }

    @Override
    public final void gotResult(int i, String s) {
        // The log is written before the mapping, so it shows the original code, such as 898006,
        // not the -100 that is reported.
        Logger.debug(strings[3], new StringBuilder(strings[2]).append(owner.request.targetId).append(strings[1]).append(i).append(strings[0]).append(s).toString());
        // Only 898006 is rewritten: a code of 5, for example, reaches onResult as 5.
        if (898006 == i) {
            owner.request.callback.onResult(-100);
            return;
        }

        owner.request.callback.onResult(i);
    }

    /**
     * Four log strings set once when the class loads; index 3 is the log tag.
     */
    private static final String[] strings;

    // XOR-decodes the string table.
    static {
        String[] decoded = new String[4];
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
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 32 : 58 : 110 : 65 : 40));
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
                            if (stage != 2) {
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
                        stage = 2;
                        slot = 3;
                        break;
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
