/*
 * Builds a type-133 group block request from a group id and a list of user ids. Every outcome ends
 * in a single reportError call. A reply passes on the server's own code and message. execute
 * reports 871201 with the class's fixed message. onCancel reports 871300 with the cancel reason.
 * No cache is updated here.
 */
package app.group.sync;

import app.im.core.net.proto.GroupBlockRequest;
import app.im.data.format.json.annotation.Serialized;

import java.util.List;

public final class GroupBlockTask extends Operation {
    /**
     * The message that goes with error code 871201 in execute.
     */
    private static final String tag;
    
    @Serialized
    private long groupId;
    
    @Serialized
    private List<Long> userIds;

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
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 123 : 98 : 127 : 83 : 35));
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

    public GroupBlockTask(long groupId, List<Long> list, long j, long j2) {
        // 133 is also the first TypedValue argument in createRequest. The other two arguments pass
        // straight through to Operation.
        super(133, j, j2);
        this.groupId = groupId;
        userIds = list;
    }


    @Override
    final TypedValue createRequest(long ownerId, String str) {
        GroupBlockRequest.Builder builder = GroupBlockRequest.newBuilder();
        builder.setGroupId(groupId);
        // The list is handed to the builder as it was given to the constructor.
        builder.setUserIds(userIds);
        return new TypedValue(133, 1, ownerId, str, builder.build());
    }

    @Override
    public final void execute() {
        reportError(871201, tag, new Object[0]);
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        // Even code 0 goes through reportError, so callers receive success and failure on the same
        // path.
        reportError(typedValue.extra.getCode(), typedValue.extra.getResponse().getMessage(), new Object[0]);
    }

    @Override
    public final void onCancel(String str) {
        reportError(871300, str, new Object[0]);
    }
}
