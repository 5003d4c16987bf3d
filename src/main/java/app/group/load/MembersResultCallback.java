/*
 * Completes a GroupMembersTask once the missing user infos have been fetched. It fills the task's
 * null placeholders, checks that every member now has user info, then caches and reports the
 * result or reports a failure. It releases the task's per-group lock at the end of every branch.
 */
package app.group.load;

import app.callbacks.FeatureFlags;
import app.chat.cache.GroupCache;
import app.conversation.AccountManager;
import app.core.log.Logger;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class MembersResultCallback extends GetUserInfoListCallback
{
	private static final String[] strings=new String[]{decode(""),decode(""),decode(""),decode(""),decode("")};
	/**
	 * Both maps are the ones built in the task's resolveMembers, and usersById is updated in place
	 * here.
	 */
	final Map membersByUid;
	final Map usersById;
	final GroupMembersTask parent;
    
	MembersResultCallback(GroupMembersTask parent,Map usersById,Map membersByUid)
	{
		this.parent=parent;
		this.usersById=usersById;
		this.membersByUid=membersByUid;
	}
	
	/** Reverses the XOR masking applied to the string constants of this class. */
	private static String decode(String str)
	{
		char[] chars=str.toCharArray();
		int index=0;
		do
		{
			int key;
			switch(index%5)
			{
				case 0:
					key=48;
					break;
				case 1:
					key=35;
					break;
				case 2:
					key=61;
					break;
				case 3:
					key=42;
					break;
				default:
					key=87;
					break;
			}
			chars[index]=(char)(chars[index]^key);
			index++;
		}
		while(index<chars.length);
		return new String(chars).intern();
	}
	
	@Override
	public void gotResult(int status,String desc,List<UserInfo> userList)
	{
		Logger.debug(strings[1],strings[2]+status+strings[3]+desc);
		if(status==0&&userList!=null)
		{
			// Returned users overwrite the null placeholders by user id; users the server did not
			// return keep a null placeholder.
			for(UserInfo user:userList)
				usersById.put(user.getUserID(),user);
            Collection userInfos=usersById.values();
            // a member whose user info is still missing fails the whole request
            if(userInfos.contains(null))
            {
                // 871307 is the status reported when at least one placeholder is still null.
                FeatureFlags.notifyFailure(this.parent.callback,871307,strings[0]);
            }
            else
            {
                // Same rule as in resolveMembers: cache only when the current user is a member.
                // This path calls notifyResult without the fromCache flag.
                if(membersByUid.containsKey(AccountManager.getUid()))
                    GroupCache.getInstance().cacheMembers(this.parent.groupId,membersByUid);
                if(this.parent.callback instanceof GetGroupMembersCallback)
                {
                    ArrayList infoList=new ArrayList(userInfos);
                    FeatureFlags.notifyResult(this.parent.callback,0,strings[4],infoList);
                }
                else
                    FeatureFlags.notifyResult(this.parent.callback,0,strings[4],new ArrayList(membersByUid.values()));
            }
		}
		else
			FeatureFlags.notifyFailure(this.parent.callback,status,desc);
		// Runs after both success and failure, so waiters in acquireLock are woken either way.
		parent.releaseLock(parent.groupId);
	}
}
