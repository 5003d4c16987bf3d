/*
 * Supplies the List<GroupMember> target type that GroupMembersTask.onSuccess passes to
 * JsonUtil.fromJson.
 */
package app.group.load;

import app.conversation.model.GroupMember;
import app.json.reflect.TypeHolder;

import java.util.List;

class MemberListType extends TypeHolder<List<GroupMember>>
{
	final GroupMembersTask owner;
	MemberListType(GroupMembersTask owner)
	{
		this.owner=owner;
	}
}
