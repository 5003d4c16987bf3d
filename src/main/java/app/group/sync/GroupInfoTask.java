/*
 * Sends a type-8 create-group request and reports the new group's id. createRequest always sets
 * the type and member limit, and sets name, description, flag and avatar only when they are not
 * null. onResponse runs GroupInfoLoader through TaskRunner and attaches GroupInfoResultCallback on
 * the task's executor, passing both the same reply. execute and onCancel notify the callback
 * directly with 871201 or 871300 and a group id of 0, then remove this task's id from
 * ChatActions.pendingRequests.
 */
package app.group.sync;

import app.im.base.async.TaskRunner;
import app.message.ChatActions;
import app.im.core.net.proto.CreateGroupMessage;
import app.im.core.util.CallbackUtil;
import app.im.data.format.bytes.StringUtils;
import app.im.data.format.json.annotation.Serialized;

public final class GroupInfoTask extends Operation {
    /**
     * The message that goes with error code 871201 in execute.
     */
    private static final String tag;
    
    @Serialized
    String groupName;
    
    @Serialized
    String groupDesc;
    
    /**
     * Boxed so that null can mean the flag is left out of the request.
     */
    @Serialized
    Integer groupFlag;
    
    @Serialized
    int groupType;
    
    @Serialized
    int maxMembers;
    @Serialized
    String avatarUrl;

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
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 108 : 53 : 73 : 1 : 123));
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

    public GroupInfoTask(String groupName, String groupDesc, Integer groupFlag, int groupType, int maxMembers, String avatarUrl, long taskId, long userId) {
        // Operation receives userId before taskId, the reverse of the constructor's parameter
        // order.
        super(8, userId, taskId);
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.groupFlag = groupFlag;
        this.groupType = groupType;
        this.maxMembers = maxMembers;
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected final TypedValue createRequest(long ownerId, String str) {
        CreateGroupMessage.Builder builder = CreateGroupMessage.newBuilder();
        builder.setGroupType(groupType);
        builder.setMaxMembers(maxMembers);
        if (groupName != null) {
            // String fields are converted to ByteString before they go into the builder.
            builder.setGroupName(StringUtils.toByteString(groupName));
        }
        if (groupDesc != null) {
            builder.setGroupDesc(StringUtils.toByteString(groupDesc));
        }
        if (groupFlag != null) {
            builder.setGroupFlag(groupFlag.intValue());
        }
        if (avatarUrl != null) {
            builder.setAvatarUrl(StringUtils.toByteString(avatarUrl));
        }
        return new TypedValue(8, 1, ownerId, str, builder.build());
    }

    @Override
    public final void execute() {
        // Unlike the other tasks, the failure goes straight to the callback and carries a Long 0
        // in place of a group id.
        CallbackUtil.notifyCallback(getCallback(), 871201, tag, Long.valueOf(0));
        // taskId is boxed to Long to match the map's key type.
        ChatActions.pendingRequests.remove(Long.valueOf(taskId));
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        TaskRunner.submit(new GroupInfoLoader(this, typedValue)).addCallback(new GroupInfoResultCallback(this, typedValue), getExecutor());
    }

    @Override
    public final void onCancel(String str) {
        // The callback field is read directly here, while execute goes through getCallback().
        CallbackUtil.notifyCallback(callback, 871300, str, Long.valueOf(0));
        ChatActions.pendingRequests.remove(Long.valueOf(taskId));
    }
}
