/*
 * Once the user info fetch returns, passes each event in the list to the dispatcher in list order,
 * then reports success to the callback. The fetch result is never inspected.
 */
package app.group.operation;

import app.group.protocol.GroupEvent;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import app.callbacks.CallbackUtil;

import java.util.Iterator;
import java.util.List;

final class GroupEventUserInfoCallback extends GetUserInfoListCallback {
    private static final String resultTag;

    static {
        // Decodes the obfuscated result message.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int mask = pos % 5;
                chars[pos] = (char) (chars[pos]
                        ^ (mask == 0 ? 101 : mask == 1 ? 28 : mask == 2 ? 43 : mask == 3 ? 63 : 95));
                pos++;
            } while (length > pos);
        }
        resultTag = new String(chars).intern();
    }
    final GroupEventDispatcher outer;
    final List events;
    final BasicCallback callback;

    GroupEventUserInfoCallback(GroupEventDispatcher dispatcher, List list, BasicCallback basicCallback) {
        super(false);
        outer = dispatcher;
        events = list;
        callback = basicCallback;
    }


    @Override
    public final void gotResult(int i, String s, List<UserInfo> list) {
        // The dispatch call sits in the loop's update clause, so each event is handed over in
        // order and the body is empty. Events go out even when the fetch failed.
        for (Iterator iterator = events.iterator(); iterator.hasNext();
             GroupEventDispatcher.dispatchEvent(outer, (GroupEvent) iterator.next())) {
        }
        // Success code 0 is reported only after every event has been dispatched.
        CallbackUtil.notifyCallback(callback, 0, resultTag);
    }
}
