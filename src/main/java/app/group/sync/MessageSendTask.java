/*
 * Sends a type-86 announcement request, with the group id put in the RecordMessage timestamp field
 * and the text, when not null, in its data field. onResponse only submits a MessageSendLoader
 * through TaskRunner and attaches no callback, because the loader or its SendResultCallback calls
 * reportError itself. execute reports 871201 with extraKeys[5], and onCancel reports 871300 with
 * the cancel reason. sendAsMessage decides whether the loader also posts the announcement as a
 * group message.
 */
package app.group.sync;

import app.im.base.async.TaskRunner;
import app.cache.proto.RecordMessage;
import app.im.data.format.bytes.StringUtils;
import app.im.data.format.json.annotation.Serialized;

public class MessageSendTask extends Operation {
    /**
     * Six strings. Indices 0 to 4 are the JSON keys MessageSendLoader writes, and index 5 is the
     * message for error 871201.
     */
    static final String[] extraKeys;
    /**
     * Set to the class's simple name once extraKeys is filled.
     */
    private static final String tag;

    @Serialized
    long groupId;

    @Serialized
    String text;

    boolean sendAsMessage;

    // XOR-decodes the extra keys and the timeout message.
    static {
        // Fills the six slots in order. A step value of -1 writes slot 0, 0 writes slot 1, and so
        // on up to 4, which writes slot 5, publishes the array and sets tag before leaving the
        // outer loop.
        String[] strings = new String[6];
        String encoded = "";
        int step = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index;
            int decoding;
            if (length <= 1) {
                index = 0;
                decoding = 1;
            } else {
                index = 0;
                decoding = 0;
            }
            while (true) {
                if (decoding != 0) {
                    int pos = index;
                    while (true) {
                        char ch = chars[index];
                        int keyIndex = pos % 5;
                        chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 123 : 113 : 24 : 99 : 70));
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = pos;
                    decoding = 0;
                    continue;
                }
                if (length <= index) {
                    String decoded = new String(chars).intern();
                    if (step != 0) {
                        if (step != 1) {
                            if (step != 2) {
                                if (step != 3) {
                                    if (step != 4) {
                                        strings[slot] = decoded;
                                        encoded = "";
                                        step = 0;
                                        slot = 1;
                                        break;
                                    }
                                    strings[slot] = decoded;
                                    extraKeys = strings;
                                    tag = MessageSendTask.class.getSimpleName();
                                    break outer;
                                }
                                strings[slot] = decoded;
                                slot = 5;
                                encoded = "";
                                step = 4;
                                break;
                            }
                            strings[slot] = decoded;
                            encoded = "";
                            step = 3;
                            slot = 4;
                            break;
                        }
                        strings[slot] = decoded;
                        encoded = "";
                        step = 2;
                        slot = 3;
                        break;
                    }
                    strings[slot] = decoded;
                    encoded = "";
                    step = 1;
                    slot = 2;
                    break;
                }
                decoding = 1;
            }
        }
    }

    public MessageSendTask(long groupId, String text, boolean sendAsMessage, long taskId, long userId) {
        // Operation receives userId before taskId, the reverse of the constructor's parameter
        // order.
        super(86, userId, taskId);
        this.groupId = groupId;
        this.text = text;
        this.sendAsMessage = sendAsMessage;
    }

    @Override
    final TypedValue createRequest(long ownerId, String str) {
        RecordMessage.RecordMessageBuilder newBuilder = RecordMessage.newBuilder();
        // The group id is carried in the message's timestamp field.
        newBuilder.setTimestamp(groupId);
        if (text != null) {
            newBuilder.setData(StringUtils.toByteString(text));
        }
        return new TypedValue(86, 1, ownerId, str, newBuilder.build());
    }

    @Override
    public final void execute() {
        reportError(871201, extraKeys[5], new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        // No callback is attached here. Reporting happens inside MessageSendLoader or
        // SendResultCallback.
        TaskRunner.submit(new MessageSendLoader(this, typedValue));
    }

    @Override
    public final void onCancel(String str) {
        reportError(871300, str, new Object[0]);
    }
}
