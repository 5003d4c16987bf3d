/*
 * Builds a type-131 RemoveMembersRequest from a group id and a list of member ids. Every outcome
 * ends in a single reportError call. A reply passes on the server's code and message, execute
 * reports 871201 with the class's fixed message, and onCancel reports 871300 with the cancel
 * reason. No cache is touched.
 */
package app.group.sync;

import app.im.core.net.proto.RemoveMembersRequest;
import app.im.data.format.json.annotation.Serialized;

import java.util.List;

public final class GroupMemberRemoveTask extends Operation {
    /**
     * The message that goes with error code 871201 in execute.
     */
    private static final String tag;

    @Serialized
    private long groupId;
    @Serialized
    private List<Long> memberIds;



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
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 27 : 4 : 104 : 70 : 60));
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

    public GroupMemberRemoveTask(long groupId, List<Long> list, long j, long j2) {
        // 131 is also the first TypedValue argument in createRequest, and the two longs pass
        // straight through to Operation.
        super(131, j, j2);
        this.groupId = groupId;
        memberIds = list;
    }

    @Override
    final TypedValue createRequest(long userId, String str) {
        RemoveMembersRequest.Builder builder = RemoveMembersRequest.newBuilder();
        builder.setGroupId(groupId);
        // The list is passed to the builder as it was given to the constructor.
        builder.setMemberIds(memberIds);
        return new TypedValue(131, 1, userId, str, builder.build());
    }

    @Override
    public final void execute() {
        reportError(871201, tag, new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        // Code 0 is reported through reportError like any failure code.
        reportError(typedValue.extra.getCode(), typedValue.extra.getResponse().getMessage(), new Object[0]);
    }

    @Override
    public final void onCancel(String str) {
        reportError(871300, str, new Object[0]);
    }
}
