/*
 * Builds a type-136 request as a LongListMessage, with the group id as its first value and the
 * member ids as its value list. Every outcome ends in a single reportError call. A reply passes on
 * the server's code and message, execute reports 871201 with the class's fixed message, and
 * onCancel reports 871300 with the cancel reason.
 */
package app.group.sync;

import app.cache.proto.LongListMessage;

import java.util.Collection;

public final class GroupMemberListTask extends Operation {
    /**
     * The message that goes with error code 871201 in execute.
     */
    private static final String tag;
    private long groupId;
    private Collection<Long> memberIds;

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
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 20 : 92 : 73 : 102 : 45));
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

    public GroupMemberListTask(long groupId, Collection<Long> collection, long j, long j2) {
        // 136 is also the first TypedValue argument in createRequest, and the two longs pass
        // straight through to Operation.
        super(136, j, j2);
        this.groupId = groupId;
        memberIds = collection;
    }

    @Override
    final TypedValue createRequest(long userId, String str) {
        LongListMessage.LongListMessageBuilder newBuilder = LongListMessage.newBuilder();
        // The group id is stored in the message's first slot, and the member ids follow in the
        // value list.
        newBuilder.setFirst(groupId);
        newBuilder.addAllValues(memberIds);
        return new TypedValue(136, 1, userId, str, newBuilder.build());
    }

    @Override
    public final void execute() {
        reportError(871201, tag, new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        // Even code 0 goes through reportError, so success and failure reach callers on one path.
        reportError(typedValue.extra.getCode(), typedValue.extra.getResponse().getMessage(), new Object[0]);
    }

    @Override
    public final void onCancel(String str) {
        reportError(871300, str, new Object[0]);
    }
}
