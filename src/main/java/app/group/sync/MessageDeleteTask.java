/*
 * Sends a type-19 DeleteMessagesRequest for a list of message ids. onResponse runs
 * ClearMessagesLoader through TaskRunner, which on code 0 clears starred flags for those ids. It
 * then attaches an ExecuteTask carrying the reply's code and message, run on the task's executor.
 * execute reports 871201 with the class's fixed message, and onCancel reports 871300 with the
 * cancel reason.
 */
package app.group.sync;

import app.im.base.async.TaskRunner;
import app.im.core.net.proto.DeleteMessagesRequest;
import app.im.data.format.json.annotation.Serialized;

import java.util.List;

public final class MessageDeleteTask extends Operation {
    /**
     * The message that goes with error code 871201 in execute.
     */
    private static final String tag;

    /**
     * Package-private so that ClearMessagesLoader can read the ids it must clear.
     */
    @Serialized
    List<Long> messageIds;

    // XOR-decodes the timeout message.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int pos = index;
                while (true) {
                    char ch = chars[index];
                    int keyIndex = pos % 5;
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 92 : 45 : 91 : 81 : 27));
                    pos++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = pos;
            } while (length > index);
        }
        tag = new String(chars).intern();
    }

    public MessageDeleteTask(List<Long> list, long j, long j2) {
        // Operation gets j2 before j, the reverse of the constructor's parameter order.
        super(19, j2, j);
        messageIds = list;
    }

    @Override
    final TypedValue createRequest(long ownerId, String str) {
        DeleteMessagesRequest.Builder builder = DeleteMessagesRequest.newBuilder();
        builder.setMessageIds(messageIds);
        return new TypedValue(19, 1, ownerId, str, builder.build());
    }

    @Override
    public final void execute() {
        reportError(871201, tag, new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        // The code and message are read once here and given to ExecuteTask, while the loader reads
        // the code again from the same reply.
        TaskRunner.submit(new ClearMessagesLoader(this, typedValue)).addCallback(new ExecuteTask(this, typedValue.extra.getCode(), typedValue.extra.getResponse().getMessage()), getExecutor());
    }

    @Override
    public final void onCancel(String str) {
        reportError(871300, str, new Object[0]);
    }
}
