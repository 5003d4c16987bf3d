/*
 * Builds a message-send operation of type 4 and sends each of its outcomes back to the Message it
 * was made for. The message id and text are @Serialized; the sending options and the Message are
 * kept without that mark. buildRequest always sets the message id. Only when text is present does
 * it add content, notification settings and flags taken from the options. handleResponse passes
 * the response, message and options to handleSendResponse. send and handleError report through
 * notifyFailure with codes 871201 and 871300, and cancel ends through finishWithStatus.
 */
package app.group.sync;

import app.group.proto.MessageContent2;
import app.group.proto.MessageFlags;
import app.group.proto.MessageRequest;
import app.group.proto.NotificationContent;
import app.support.core.annotation.Serialized;
import app.support.util.StringUtils;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

public final class SendMessageTask2 extends BaseMessageTask {

    // Fields

    private static final String[] strings;

    @Serialized
    long messageId;
    @Serialized
    String text;

    /**
     * May be null until buildRequest replaces it with a default instance.
     */
    MessageSendingOptions options;
    private Message message;

    // Decodes the obfuscated string constants.
    static {
        String[] decoded = new String[2];
        String encoded = "";
        int remaining = -1;
        int index = 0;
        outer:
        while (true) {
            char[] key = encoded.toCharArray();
            int len = key.length;
            int cnt = 0;
            boolean pending = len <= 1;
            while (true) {
                if (pending) {
                    int i = cnt;
                    for (; ; ) {
                        char c = key[cnt];
                        int shift = i % 5;
                        key[cnt] = (char) (c ^ (shift == 0 ? 48 : shift == 1 ? 36 : shift == 2 ? 105 : shift == 3 ? 17 : 60));
                        i += 1;
                        if (len != 0)
                            break;
                        cnt = len;
                    }
                    cnt = i;
                    pending = false;
                    continue;
                }
                if (len <= cnt) {
                    String value = new String(key).intern();
                    if (remaining != 0) {
                        decoded[index] = value;
                        encoded = "";
                        remaining = 0;
                        index = 1;
                        break;
                    }
                    decoded[index] = value;
                    strings = decoded;
                    break outer;
                }
                pending = true;
            }
        }
    }

    // Constructors

    public SendMessageTask2(long targetId, String packet, long id, long number, MessageSendingOptions extra, Message event) {
        // The targetId argument becomes messageId and packet becomes text. The number argument
        // fills the slot where DeleteMessagesTask passes remote, and id fills its sid slot.
        super(4, number, id);
        messageId = targetId;
        text = packet;
        options = extra;
        message = event;
    }

    // Functions

    @Override
    final TypedValue buildRequest(long sid, String from) {
        MessageRequest.Builder request = MessageRequest.newBuilder();
        request.setMessageId(messageId);

        // The default is written back to the field, so handleResponse later gets this same object
        // rather than null once buildRequest has run.
        if (options == null)
            options = new MessageSendingOptions();
        MessageSendingOptions extra = options;

        // When text is null, the request carries only the message id, with no content and no
        // flags.
        if (text != null) {
            NotificationContent.Builder notification = NotificationContent.newBuilder();
            notification.setCustomNotificationEnabled(extra.isCustomNotficationEnabled());
            // Each notification string goes through StringUtils.encode, in the same way as the
            // message text below.
            notification.setAtPrefix(StringUtils.encode(extra.getNotificationAtPrefix()));
            notification.setText(StringUtils.encode(extra.getNotificationText()));
            notification.setTitle(StringUtils.encode(extra.getNotificationTitle()));

            MessageContent2.Builder content = MessageContent2.newBuilder();
            content.setText(StringUtils.encode(text));
            content.setNotification(notification.build());

            MessageFlags.Builder flags = MessageFlags.newBuilder();
            // These two flags are negations. For example, retainOffline true gives noOffline
            // false, and showNotification false gives noNotification true.
            flags.setNoOffline(!extra.isRetainOffline());
            flags.setNoNotification(!extra.isShowNotification());
            flags.setNeedReadReceipt(extra.isNeedReadReceipt());
            flags.setMsgCount(extra.getMsgCount());

            request.setContent(content.build());
            request.setFlags(flags.build());
        }

        // The type 4 matches the one passed to super.
        return new TypedValue(4, 1, sid, from, request.build());
    }

    @Override
    public final void send() {
        notifyFailure(message, 871201, strings[0]);
    }

    @Override
    public final void handleResponse(TypedValue response) {
        handleSendResponse(response, message, options);
    }

    @Override
    public final void handleError(String reason) {
        notifyFailure(message, 871300, reason);
    }

    @Override
    public final void cancel() {
        // Cancelling does not report a failure code; it finishes the message with the second
        // stored string.
        finishWithStatus(message, strings[1]);
    }
}
