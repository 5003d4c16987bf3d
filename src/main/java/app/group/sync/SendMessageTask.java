/*
 * Builds a type 3 send-message request from a message ID and optional text, adding notification
 * content and delivery flags taken from MessageSendingOptions. It keeps the Message object so each
 * outcome can go to a BaseMessageTask helper. A reply goes to handleSendResponse with the options,
 * and a timeout or error goes to notifySendFailed with 871201 or 871300. A cancel goes to
 * cancelSend.
 */
package app.group.sync;

import app.sdk.im.network.proto.MessageContent2;
import app.sdk.im.network.proto.MessageFlags;
import app.sdk.im.network.proto.NotificationContent;
import app.sdk.im.network.proto.SendMessageRequest;
import app.sdk.util.data.storage.annotation.Column;
import app.sdk.util.data.text.StringUtils;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

public final class SendMessageTask extends BaseMessageTask {
    @Column
    long messageId;
    @Column
    String text;
    /**
     * Unlike messageId and text, this field carries no Column annotation. createRequest may
     * replace it with defaults.
     */
    MessageSendingOptions sendOptions;

    private Message message;

    public SendMessageTask(long messageId, String text, long to, long extra, MessageSendingOptions options, Message msg) {
        super(3, extra, to);
        this.messageId = messageId;
        this.text = text;
        this.sendOptions = options;
        this.message = msg;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        SendMessageRequest.Builder sdr = SendMessageRequest.newBuilder();
        sdr.setMessageId(this.messageId);

        // A null options object is replaced with a default MessageSendingOptions and kept in the
        // field. onResponse then passes those same defaults to handleSendResponse.
        if(sendOptions == null) {
            sendOptions = new MessageSendingOptions();
        }
        // With null text, the request carries only the message ID, with no content and no flags.
        if(text != null) {
            MessageContent2.Builder mcb = MessageContent2.newBuilder();

            // 通知栏内容
            NotificationContent.Builder ncb = NotificationContent.newBuilder();
            ncb.setCustomNotificationEnabled(sendOptions.isCustomNotficationEnabled());
            ncb.setText(StringUtils.toByteString(sendOptions.getNotificationText()));
            ncb.setTitle(StringUtils.toByteString(sendOptions.getNotificationTitle()));
            NotificationContent nc = ncb.build();

            // 消息内容
            mcb.setText(StringUtils.toByteString(this.text));
            mcb.setNotification(nc);
            MessageContent2 mc = mcb.build();
            // 消息标记
            MessageFlags.Builder mfb = MessageFlags.newBuilder();
            // The offline and notification flags are inverted. retainOffline true gives noOffline
            // false, and showNotification false gives noNotification true. needReadReceipt and
            // msgCount are copied unchanged.
            mfb.setNoOffline(!sendOptions.isRetainOffline());
            mfb.setNoNotification(!sendOptions.isShowNotification());
            mfb.setNeedReadReceipt(sendOptions.isNeedReadReceipt());
            mfb.setMsgCount(sendOptions.getMsgCount());
            MessageFlags mf = mfb.build();
            sdr.setContent(mc);
            sdr.setFlags(mf);
        }

        return new TypedValue(3, 1, timestamp, deviceId, sdr.build());
    }

    @Override
    public final void onTimeout() {
        notifySendFailed(message, 871201, strings[1]);
    }

    @Override
    public final void onResponse(TypedValue data) {
        handleSendResponse(data, this.message, sendOptions);
    }

    @Override
    public final void onError(String message) {
        // The parameter shadows the field, so this.message is the Message and message is the error
        // text.
        notifySendFailed(this.message, 871300, message);
    }

    @Override
    public final void onCancel() {
        cancelSend(this.message, strings[0]);
    }

    private static final String[] strings;

    // XOR-decodes the string constants
    static {
        String[] decoded = new String[]{"", ""};
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            int index = 0;
            do {
                int mod = index % 5;
                chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 60 : 95 : 33 : 72 : 99);
                index++;
            } while (chars.length > index);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
