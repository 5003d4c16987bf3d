/*
 * Handles the server reply to a create-group request as a Callable run through TaskRunner. On code
 * 0 it reads the new group id and flag from the CreateGroupMessage reply and logs them. It then
 * caches a GroupInfo2 built from those values and the task's name, description, type, member limit
 * and avatar, and caches the current user as the group's only owner member. On any other code it
 * only logs the code. call returns the group id as a Long, or 0 when the code was not 0.
 */
package app.group.sync;

import app.im.base.log.Logger;
import app.im.core.AccountManager;
import app.im.core.cache.GroupCache;
import app.im.core.model.GroupInfo2;
import app.conversation.model.GroupMember;
import app.im.core.net.proto.CreateGroupMessage;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class GroupInfoLoader implements Callable {
    /**
     * Four strings. Indices 0 and 3 frame the success log line, 1 is the log tag for both
     * branches, and 2 starts the failure log line.
     */
    private static final String[] tags;

    final GroupInfoTask task;
    final TypedValue request;

    // XOR-decodes the string table.
    static {
        // Fills the four slots in order. A step value of -1 writes slot 0, 0 writes slot 1, 1
        // writes slot 2, and 2 writes slot 3, publishes the array to tags and leaves the outer
        // loop.
        String[] strings = new String[4];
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
                        chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 114 : 97 : 89 : 87 : 19));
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
                                strings[slot] = decoded;
                                encoded = "";
                                step = 0;
                                slot = 1;
                                break;
                            }
                            strings[slot] = decoded;
                            tags = strings;
                            break outer;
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

    GroupInfoLoader(GroupInfoTask groupInfoTask, TypedValue typedValue) {
        super();
        task = groupInfoTask;
        request = typedValue;
    }


    @Override
    public final Object call() {
	// The id stays 0 unless the code is 0, so failures return Long 0.
	long l = 0;
	int code = request.extra.getCode();
	if(code == 0) {
	    // The payload is cast only on code 0, where it is read as the create-group reply.
	    CreateGroupMessage response = (CreateGroupMessage) request.getValue();
	    l = response.getGroupId();
	    int x = response.getGroupFlag();
	    String[] tags2 = tags;
	    String tag = tags2[1];
	    // The success line is tags[0], then the id, then tags[3], then the whole reply.
	    StringBuilder sb = new StringBuilder(tags2[0]);
	    sb.append(l);
	    sb.append(tags2[3]);
	    sb.append(response);
	    Logger.log(tag, sb.toString());
	    GroupInfo2 groupInfo = new GroupInfo2();
	    groupInfo.setGroupId(l);
	    // These task fields are package-private, so the loader reads them directly from the task.
	    groupInfo.setGroupDesc(task.groupDesc);
	    groupInfo.setMaxMembers(task.maxMembers);
	    groupInfo.setGroupType(task.groupType);
	    groupInfo.setGroupName(task.groupName);
	    groupInfo.setAvatarUrl(task.avatarUrl);
	    // The flag comes from the server reply, not from the task's groupFlag.
	    groupInfo.setGroupFlag(x);
	    GroupCache.getInstance().cacheGroupInfo(groupInfo, false, false);
	    long currentUserId = AccountManager.getCurrentUserId();
	    // The owner entry uses the current account's id with the owner info from the reply, and is
	    // marked with the group_owner type value.
	    GroupMember groupMember = new GroupMember(currentUserId, response.getOwnerInfo());
	    groupMember.setFlag(GroupMemberInfo.Type.group_owner.getValue());
	    HashMap cacheMap = new HashMap();
	    // The map is keyed by the owner's user id, autoboxed to Long.
	    cacheMap.put(currentUserId, groupMember);
	    // The new group's member cache starts with only the owner in it.
	    GroupCache.getInstance().cacheMembers(l, cacheMap);
	} else {
	    String[] tags3 = tags;
	    String tag2 = tags3[1];
	    StringBuilder sb2 = new StringBuilder(tags3[2]);
	    sb2.append(code);
	    Logger.log(tag2, sb2.toString());
	}
	return Long.valueOf(l);
    }
}
