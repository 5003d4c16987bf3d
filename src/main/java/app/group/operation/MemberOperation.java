package app.group.operation;

import app.callbacks.FeatureFlags;
import app.group.operation.callback.UserIdsListCallback;
import app.logging.Logger;
import app.message.event.GroupEvent;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

public final class MemberOperation extends GroupOperation {

    @Override
    protected final void process(String data, List<GroupEvent> data2, int request) {

    }

    @Override
    protected final void finish(List<GroupEvent> data, BasicCallback callback) {
        for (final GroupEvent e : data)
            if (!FeatureFlags.isEnabled(strings[3]))
                Logger.warn(strings[0], strings[2]);
            else {
                UserIdsListCallback.of(e).execute();
            }
        FeatureFlags.callbackResult(callback, 0, strings[1]);

    }

    private static final String[] strings = {
            decode("n\u0001}X#"),
            decode("==020<873=90224/=873=9<233867/\'>5/9>00683\"\"-&$"),
            decode(""),
            decode("X2e!9.c?8>0/%;n")

    };

    // Each character is XORed with a key that repeats every five characters.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 41;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
