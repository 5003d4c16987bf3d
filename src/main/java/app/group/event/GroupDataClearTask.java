/*
 * Contact-notify task that clears local data about the event's operator in the user cache before
 * the notification is posted. Its static block builds the log message and tag once, at class load.
 */
package app.group.event;

import app.im.client.cache.UserInfoCache;
import app.im.client.notification.event.GroupEvent;
import app.im.core.log.Logger;

public class GroupDataClearTask extends ContactNotifyTask {

    private static final String logMessage;
    private static final String tag;

    static {
        // Each character is XORed with one of five key values picked by its position modulo 5, and
        // the result is interned into logMessage.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyPos = pos;
                while (true) {
                    char c = chars[pos];
                    int slot = keyPos % 5;
                    chars[pos] = (char) (c ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 100 : 40 : 55 : 68 : 12));
                    keyPos++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = keyPos;
            } while (length > pos);
        }

        logMessage = (new String(chars)).intern();
        tag = GroupDataClearTask.class.getSimpleName();
    }

    public GroupDataClearTask(GroupEvent event) {
        super(event);
    }

    @Override
    protected final void clearLocalData() {
        // The operator's hidden flag is reset to false, and their note text and note name are
        // cleared.
        Logger.warn(tag, logMessage);
        UserInfoCache.getInstance().setUserHidden(event.getOperatorId(), false);
        UserInfoCache.getInstance().setUserNoteText(event.getOperatorId(), "");
        UserInfoCache.getInstance().setUserNoteName(event.getOperatorId(), "");
    }
}
