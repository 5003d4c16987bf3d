/*
 * Carries login credentials and builds the type-1 login request from them, starting with user id 0
 * and a fixed platform of 1. A response is logged and handed to LoginTask on a background Task,
 * which reports the outcome and clears the pending entry. The execute and onCancel hooks instead
 * report failure codes at once through reportError.
 */
package app.group.sync;

import app.base.log.Logger;
import app.base.task.Task;
import app.cache.proto.LoginInfo;
import app.serial.annotation.Serialized;
import app.serial.bytes.Bytes;

public final class LoginOperation extends Operation {
    @Serialized
    String loginName;
    @Serialized
    String password;
    @Serialized
    int platform;
    @Serialized
    String appKey;

    public LoginOperation(String loginName, String password, String appKey, long taskId) {
        super(1, 0L, taskId);
        this.loginName = loginName;
        this.password = password;
        // The platform is always 1 for operations built here, and createRequest copies it into the
        // request unconditionally.
        this.platform = 1;
        this.appKey = appKey;
    }

    @Override
    final TypedValue createRequest(long uid, String rid) {
        LoginInfo.Builder loginRequest = LoginInfo.newBuilder();
        loginRequest.setPlatform(this.platform);

        // Null credentials or app key leave the matching request field unset.
        if (this.loginName != null) {
            loginRequest.setUserName(Bytes.of(this.loginName));
        }

        if (this.password != null) {
            loginRequest.setPassword(Bytes.of(this.password));
        }
        if (this.appKey != null) {
            loginRequest.setAppKey(Bytes.of(this.appKey));
        }

        return new TypedValue(1, 1, uid, rid, loginRequest.build());
    }


    @Override
    public final void execute() {
        // execute sends nothing; it reports code 871201 with the third table entry and removes the
        // pending entry.
        super.reportError(871201, messages[2], new Object[0]);
    }

    @Override
    public final void onCancel(String message) {
        // Reports 871300 with the caller's message. For the forced-logout path in
        // Operation.dispatch, that message is the first entry of Operation's table.
        super.reportError(871300, message, new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue response) {
        Logger.info(messages[1], messages[0]);
        // The returned Task is not chained, so LoginTask, and after it SessionInitTask, do all the
        // reporting.
        Task.call(new LoginTask(this, response));
    }

    private static final String[] messages;

    // builds the string table
    static {
        // Fills slots 0, 1 and 2 in order as stage runs -1, 0, 1. Chars are XORed with five
        // constants cycled by position modulo 5, and each result is interned.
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
                    int counter = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = counter % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 7 : 61 : 71 : 59 : 80));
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
                        if (stage != 1) {
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            break;
                        }
                        decoded[slot] = value;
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
        messages = decoded;
    }
}
