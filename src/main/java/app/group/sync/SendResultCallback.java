/*
 * Completion callback for the announcement message sent by MessageSendLoader. gotResult ignores
 * the send result it is given and reports the earlier server reply's code and message, the
 * announcement and the sent message through task.reportError.
 */
package app.group.sync;

import app.conversation.model.GroupAnnouncementInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

final class SendResultCallback extends BasicCallback {
    final GroupAnnouncementInfo payload;
    final Message message;
    final int code;
    final String info;

    final MessageSendLoader owner;

    SendResultCallback(MessageSendLoader messageSendLoader, int i, String str, GroupAnnouncementInfo groupAnnouncementInfo, Message message) {
        super();
        owner = messageSendLoader;
        code = i;
        info = str;
        payload = groupAnnouncementInfo;
        this.message = message;
    }

    @Override
    public final void gotResult(int i, String s) {
        // The code and message reported are those of the announcement request, not the send result
        // passed in as i and s.
        owner.task.reportError(code, info, payload, message);
    }
}
