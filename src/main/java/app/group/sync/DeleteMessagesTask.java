/*
 * Builds and reports on an operation of type 91 that carries a target id, a last message id and a
 * collection of message ids. The constructor hands the type, remote and sid to the superclass and
 * keeps the three @Serialized fields. buildRequest packs those fields into a MessageIdsRequest
 * inside a TypedValue. The other overrides only report outcomes through invokeCallback: send
 * reports 871201 with the static tag, handleResponse forwards the server's code and description,
 * and handleError reports 871300.
 */
package app.group.sync;

import app.group.proto.MessageIdsRequest;
import app.support.core.annotation.Serialized;

import java.util.Collection;

public final class DeleteMessagesTask extends Operation {


    @Serialized
    private long targetId;

    @Serialized
    private long lastMessageId;

    @Serialized
    private Collection<Long> messageIds;

    /**
     * The bat1 value becomes targetId and bat2 becomes lastMessageId. The collection reference is
     * stored as given, so later changes to it show up in the request.
     */
    public DeleteMessagesTask(long bat1, long bat2, Collection<Long> request, long remote,
                              long sid) {
        super(91, remote, sid);
        targetId = bat1;
        lastMessageId = bat2;
        messageIds = request;
    }

    @Override
    final TypedValue buildRequest(long sid, String from) {
        MessageIdsRequest.Builder request = MessageIdsRequest.newBuilder();
        request.setTargetId(targetId);
        request.setLastMessageId(lastMessageId);
        request.setMessageIds(messageIds);
        // The type 91 matches the one passed to super, so the request and the operation share a
        // type.
        return new TypedValue(91, 1, sid, from, request.build());
    }

    @Override
    public final void send() {
        invokeCallback(871201, tag, new Object[0]);
    }

    @Override
    public final void handleResponse(TypedValue response) {
        // The server's own code and text go to the callback unchanged, so callers see the remote
        // result, not a local code.
        int express = response.extra.getCode();
        String reason = response.extra.getDescription().asString();
        invokeCallback(express, reason, new Object[0]);
    }

    @Override
    public final void handleError(String reason) {
        // Local errors use 871300, which differs from the 871201 that send reports.
        invokeCallback(871300, reason, new Object[0]);
    }


    private static final String tag;

    // Decodes the obfuscated string constant.
    static {
        char[] key = "".toCharArray();
        int len = key.length;
        int cnt = 0;
        if (len > 1 && len <= cnt)
            ;
        else {
            do {
                int i = cnt;
                for (; ; ) {
                    char c = key[cnt];
                    int shift = i % 5;
                    key[cnt] = (char) (c ^ (shift == 0 ? 28 : shift == 1 ? 64 : shift == 2 ? 103 : shift == 3 ? 89 : 70));
                    i += 1;
                    if (len != 0)
                        break;
                    cnt = len;
                }
                cnt = i;
            } while (len > cnt);
        }
        tag = new String(key).intern();
    }
}
