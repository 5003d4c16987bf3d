/*
 * Picks a sync task for a batch of group events and runs it in two steps. process works out an
 * event type from the event string, or from the first event in the list if there is no string. It
 * builds a conversation sync task for type 200 or a group sync task for type 201, then runs it
 * once with no callback. finish later runs the same stored task again, this time with the caller's
 * callback. The task lives in a field between the two calls, so process must come first on the
 * same instance.
 */
package app.group.operation;

import app.log.Logger;
import app.message.event.GroupEvent;

import app.notify.sync.ConversationSyncTask;
import app.notify.sync.GroupSyncTask;
import app.notify.sync.SyncTask;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class EventRouter extends GroupOperation {

    private static final String TAG = EventRouter.class.getSimpleName();

    /**
     * Filled once by the static block; index 0 prefixes the unknown-type error and index 1 is the
     * parse warning.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    /** Undoes the XOR obfuscation of the string table; the key repeats every five characters. */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 72;
                break;
            case 1:
                key = 76;
                break;
            case 2:
                key = 126;
                break;
            case 3:
                key = 55;
                break;
            default:
                key = 79;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * True only for 200 and 201, the two types process can route; 199 and 202 both give false.
     */
    static boolean isRouteType(int type) {
        return type >= 200 && type <= 201;
    }

    /**
     * Starts null and is set only by a routed type, so with no routed type so far both process and
     * finish skip running anything.
     */
    private SyncTask handler = null;

    @Override
    protected final void process(final String event, final List<GroupEvent> events, final int position) {
        // Zero matches no case, so it falls to the error branch when neither the string nor the
        // list gives a type.
        int type = 0;
        try {
            if (null != event) {
                type = Integer.parseInt(event.split("")[1]);
            } else {
                if (null != events && !events.isEmpty()) {
                    type = events.get(0).getEventType();
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric field resets the type to 0, so the switch only logs an error.
            type = 0;
            Logger.warn(TAG, strings[1]);
        }

        switch (type) {
        case 200:
            handler = new ConversationSyncTask(events);
            break;

        case 201:
            handler = new GroupSyncTask(events);
            break;

        default:
            Logger.error(TAG, strings[0] + type);
            break;
        }

        if (null != handler) {
            handler.run();
        }
    }

    @Override
    protected final void finish(final List<GroupEvent> events, final BasicCallback callback) {
        // With no stored task, the callback is never invoked at all.
        if (null != handler) {
            handler.run(callback);
        }
    }
}
