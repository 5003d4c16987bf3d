/*
 * Stores one group member in the group cache after a successful member request. The member data
 * comes from the response payload, and the ids come from the owning GroupMemberOperation.
 */
package app.group.sync;

import app.cache.proto.GroupMemberResult;
import app.chat.cache.GroupCache;
import app.conversation.model.GroupMember;

import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

final class GroupMemberTask
  implements Callable
{
  final GroupMemberOperation owner;
  final TypedValue request;

  GroupMemberTask(GroupMemberOperation owner, TypedValue request)
  {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public final Object call()
  {
    int errCode = this.request.extra.getCode();
    // Both the server code and the owner's status must be 0; otherwise nothing is cached.
    if ((errCode == 0) && (this.owner.status == 0))
    {
      // putMembers takes a map, so the single member is wrapped in a one-entry map keyed by its
      // uid.
      Map<Long, GroupMemberInfo> groupMemberMap = new LinkedHashMap<Long, GroupMemberInfo>();
      GroupMemberInfo groupMemberInfo = new GroupMember(this.owner.memberId, ((GroupMemberResult)this.request.getValue()).getMemberInfo());
      groupMemberMap.put(Long.valueOf(groupMemberInfo.getUid()), groupMemberInfo);
      GroupCache.getInstance().putMembers(this.owner.groupId, groupMemberMap);
    }

    return null;
  }
}
