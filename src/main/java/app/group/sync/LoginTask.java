/*
 * Handles a login response inside a Task. A non-zero code is logged, sent to the LoginOperation's
 * callback, and the operation is dropped from the pending map. A zero code calls DbManager.open
 * with a SessionInitTask, which does the session setup, the success report and the removal,
 * reaching the credentials through this task as its owner.
 */
package app.group.sync;

import app.base.log.Logger;
import app.callback.FeatureFlags;
import app.database.DbManager;
import app.message.ChatActions;

import java.util.concurrent.Callable;

final class LoginTask implements  Callable {

    final LoginOperation owner;
    final TypedValue request;

    LoginTask(LoginOperation owner, TypedValue request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final Object call() {


        int errorCode = this.request.extra.getCode();
        String message = this.request.extra.getMessage().asString();

        // The failure path ends the operation here, and no SessionInitTask is created for it.
        if (errorCode != 0) {
            Logger.info(messages[1], messages[0] + errorCode);
            FeatureFlags.dispatch(this.owner.callback, errorCode, message);
            ChatActions.pendingOperations.remove(Long.valueOf(this.owner.taskId));
        } else {
            // The response timestamp goes both to DbManager.open and to SessionInitTask, which
            // stores it as the user id. errorCode is 0 on this path and is forwarded as the
            // reported result.
            DbManager.open(this.request.timestamp, new SessionInitTask(this,this.request.timestamp, errorCode, message));

        }
        return null;
    }

    private static final String[] messages;

    // builds the string table
    static {
        // The first pass stores slot 0 and sets stage to 0; the second stores slot 1 and leaves.
        // Chars are XORed with five constants cycled by position modulo 5, then interned.
        String[] decoded = new String[2];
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
                    int counter = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = counter % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 13 : 124 : 103 : 121 : 126));
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = counter;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        decoded[slot] = value;
                        encoded = "";
                        stage = 0;
                        slot = 1;
                        break;
                    }
                    decoded[slot] = value;
                    break outer;
                }
                pending = 1;
            }
        }
        messages = decoded;
    }
}
