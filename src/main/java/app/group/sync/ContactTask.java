/*
 * Sends a type-55 contact request that carries userId2, and handles its outcome. createRequest
 * wraps a ContactRequest in a TypedValue. onResponse reads the reply's code and message, runs a
 * ContactLoader with this task and the code through TaskRunner, and attaches an ExecuteTask with
 * the code and message, run on the task's executor. execute reports 871201 with the class's fixed
 * message, and onCancel reports 871300 with the cancel reason, both through reportError.
 */
package app.group.sync;

import app.im.base.async.TaskRunner;
import app.conversation.model.ChatConversation;
import app.im.core.model.ChatMessage;
import app.im.core.net.proto.ContactRequest;
import app.im.data.format.json.annotation.Serialized;

public class ContactTask extends Operation {
    /**
     * Set to the class's simple name. It is not used in the methods shown here.
     */
    private static final String tag;
    /**
     * The message that goes with error code 871201 in execute.
     */
    private static final String title;

    @Serialized
    long userId2;

    ChatConversation contact;
    ChatMessage profile;

    // XOR-decodes the timeout message.
    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int pos = index;
                while (true) {
                    char ch = chars[index];
                    int keyIndex = pos % 5;
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 39 : 47 : 114 : 4 : 40));
                    pos++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = pos;
            } while (length > index);
        }
        title = new String(chars).intern();
        tag = ContactTask.class.getSimpleName();
    }

    public ContactTask(long userId2, long userId, long taskId, ChatConversation chatConversation, ChatMessage chatMessage) {
        // 55 matches the first TypedValue argument in createRequest. Operation receives userId
        // before taskId, which differs from the constructor's parameter order.
        super(55, userId, taskId);
        this.userId2 = userId2;
        contact = chatConversation;
        profile = chatMessage;
    }

    @Override
    final TypedValue createRequest(long ownerId, String str) {
        ContactRequest.Builder builder = ContactRequest.newBuilder();
        builder.setUserId(userId2);
        return new TypedValue(55, 1, ownerId, str, builder.build());
    }

    @Override
    public final void execute() {
        reportError(871201, title, new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        int code = typedValue.extra.getCode();
        String message = typedValue.extra.getResponse().getMessage();
        // The loader gets the raw code, so it can tell a code-0 reply from a failure.
        ContactLoader contactLoader = new ContactLoader(this, code);
        // The ExecuteTask is tied to the loader's future, so the code and message are passed on
        // through that future rather than being reported directly here.
        TaskRunner.submit(contactLoader).addCallback(new ExecuteTask(this, code, message), getExecutor());
    }

    @Override
    public final void onCancel(String str) {
        // The cancel reason string becomes the error message.
        reportError(871300, str, new Object[0]);
    }
}
