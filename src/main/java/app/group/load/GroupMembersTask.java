/*
 * Loads a group's member list, either from the server or, when allowed and fresh, from
 * GroupMemberCache, and resolves each member's user info before reporting to the callback. A
 * static set of in-flight group ids serializes requests per group: fetch adds the id, and the
 * completion paths in resolveMembers, onFailure and MembersResultCallback.gotResult remove it and
 * wake waiters. Users missing from UserInfoCache are fetched in one synchronous UserInfoRequest
 * built with a MembersResultCallback; otherwise resolveMembers reports directly. Callers holding a
 * GetGroupMembersCallback get user infos, and other callers get the GroupMember objects.
 */
package app.group.load;

import app.callbacks.FeatureFlags;
import app.callbacks.SqlUtil;
import app.chat.cache.GroupCache;
import app.chat.cache.UserInfoCache;
import app.conversation.AccountManager;
import app.conversation.AppGlobals;
import app.conversation.GroupMemberCache;
import app.conversation.model.GroupMember;
import app.conversation.model.UserInfo2;
import app.core.log.Logger;
import app.core.util.JsonUtil;
import app.net.http.HttpResponse;
import app.net.http.RequestException;
import app.net.http.ResponseException;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupMembersTask extends BaseRequestTask
{
    /**
     * Guarded by its own monitor; threads waiting in acquireLock are woken by the notifyAll in
     * releaseLock.
     */
    private static final Set<Long> inFlightGroups=new HashSet<>();
	private boolean fromCache;
	private static final String tag;
    private static final String[] strings2;
    
	long groupId;

    static
    {
        tag=decode("");
        strings2=new String[]{decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode("")};
    }
    
	public GroupMembersTask(long groupId,GetGroupMembersCallback callback,boolean checkCache,boolean fromCache)
	{
		// The casts route both public callback types to the private constructor, which stores them
		// as a BasicCallback.
		this(groupId,(BasicCallback)callback,checkCache,fromCache);
	}
	
	public GroupMembersTask(long groupId,RequestCallback<List<GroupMemberInfo>> callback,boolean checkCache,boolean fromCache)
	{
		this(groupId,(BasicCallback)callback,checkCache,fromCache);
	}
	private GroupMembersTask(long groupId,BasicCallback callback,boolean checkCache,boolean fromCache)
	{
		super(callback,checkCache);
		this.groupId=groupId;
		this.fromCache=fromCache;
	}
    
	public GroupMembersTask(long groupId,boolean checkCache,boolean fromCache)
	{
		// The cast is needed because a bare null would match several constructors.
		this(groupId,(BasicCallback)null,checkCache,fromCache);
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
					key=98;
					break;
				case 1:
					key=48;
					break;
				case 2:
					key=15;
					break;
				case 3:
					key=102;
					break;
				default:
					key=66;
					break;
			}
			chars[index]=(char)(chars[index]^key);
			index++;
		}
		while(index<chars.length);
		return new String(chars).intern();
	}
	
	// waits (at most a few rounds) while another request for the same group is running
	private void acquireLock(long groupPid)throws InterruptedException
	{
		// Each round waits up to 45000 ms, and count reaches 4 after the fourth wakeup, which
		// breaks the loop. A caller therefore waits at most about 180 seconds, then claims the id
		// even if another request still holds it.
		synchronized(inFlightGroups)
		{
			int count=0;
			while(inFlightGroups.contains(groupPid))
			{
				Logger.debug(tag,strings2[4]+groupPid);
				inFlightGroups.wait(45000L);
				Logger.debug(tag,strings2[5]);
				if(++count>3)
				{
					Logger.debug(tag,strings2[3]);
					break;
				}
			}
			inFlightGroups.add(groupPid);
		}
	}
    
	private void resolveMembers(Map<Long, GroupMember> users2)
	{
		// Insertion order follows the member map. Uids not found in UserInfoCache get a null
		// placeholder, which MembersResultCallback later fills in this same map.
		Map<Long,UserInfo2> usersById=new LinkedHashMap<Long, UserInfo2>();
		ArrayList<Long> missing2=new ArrayList<Long>();
		for(long uid:users2.keySet())
		{
			UserInfo2 user2=UserInfoCache.getInstance().getUser(uid);
			if(user2==null)
			{
				usersById.put(uid,null);
				missing2.add(uid);
			}
			else
				usersById.put(uid,user2);
		}
		
		Logger.debug(tag,strings2[6]+missing2);
		
		// The lookup runs synchronously on this thread; the MembersResultCallback passed to the
		// request reports the outcome and releases the lock in its gotResult.
		if(missing2.size()>0)
		{
			MembersResultCallback usersCallback=new MembersResultCallback(this,usersById,users2);
			UserInfoRequest request=new UserInfoRequest(missing2,UserInfoRequest.QueryType.BY_UID,usersCallback,false);
            try{
			HttpResponse response=request.fetch();
			request.handleResponse(response);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
		}
		else
		{
			// Members are cached only when the current user is among them, so an empty map, or a
			// group without the current user, is not written to GroupCache.
			if(users2.containsKey(AccountManager.getUid()))
				GroupCache.getInstance().cacheMembers(groupId,users2);
			List<UserInfo2> users=new ArrayList<UserInfo2>(usersById.values());
			// A GetGroupMembersCallback receives the UserInfo2 list in member order; any other
			// callback receives the GroupMember values.
			if(this.callback instanceof GetGroupMembersCallback)
				FeatureFlags.notifyResult(fromCache,callback,0,strings2[7],new Object[]{users});
			else
				FeatureFlags.notifyResult(fromCache,callback,0,strings2[7],new Object[]{new ArrayList(users2.values())});
			releaseLock(groupId);
		}
	}
	
	final void releaseLock(long groupPid)
	{
		Logger.debug(tag,strings2[2]+groupPid);
		synchronized(inFlightGroups)
		{
			inFlightGroups.remove(groupPid);
			inFlightGroups.notifyAll();
		}
	}
	
	public static void clearLocks()
	{
		// Drops all in-flight ids without notifying, so threads already waiting in acquireLock
		// wake only when their timeout ends.
		inFlightGroups.clear();
	}
    private String buildUrl()
	{
        return AppGlobals.baseUrl+strings2[8]+groupId+strings2[9];
	}
	
	@Override
	protected HttpResponse fetch()throws InterruptedException
	{
		HttpResponse result=super.fetch();
		if(result!=null)
			return result;
		// An interrupted wait is only logged, and the fetch continues as if the lock were held.
		try
		{
			acquireLock(groupId);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}

		Map<Long,GroupMember> users=GroupMemberCache.getMembers(groupId);
		// The cached path needs fromCache set and a cached map that is non-null, non-empty and not
		// expired. The lock taken above stays held until onFailure resolves the members.
		if(fromCache&&users!=null&&!users.isEmpty()&&!GroupMemberCache.isMembersExpired(groupId)) {
			Logger.debug(tag,strings2[0]);
			// -201 makes onFailure resolve the members from the local cache
			result=new HttpResponse();
			result.status=-201;
			return result;
		}
		String url=buildUrl();
		// The id is already in the set after acquireLock, so adding it again leaves the Set
		// unchanged.
		synchronized(inFlightGroups)
		{
			inFlightGroups.add(groupId);
		}
		String uid=String.valueOf(AccountManager.getUid());
        String signature=SqlUtil.sign(uid,AccountManager.getAppKey());
		try
		{
			result=client.get(url,signature);
		}
		catch(ResponseException e)
		{
			result=e.getResponse();
		}
		catch(RequestException e)
		{
			// the request failed without a response; null is returned
		}

		return result;
	}
	
	@Override
	protected void onFailure(int status,String errorDesc)
	{
		super.onFailure(status,errorDesc);
		// -201 is the status fetch sets for the cached path. If the cache entry is null by then,
		// it is treated as an empty member map, which resolveMembers reports as an empty list.
		if(status==-201)
		{
			Map<Long, GroupMember> users2;
			Map<Long, GroupMember> result=GroupMemberCache.getMembers(groupId);
			if(result==null)
				users2=new HashMap<Long, GroupMember>();
			else
				users2=result;
			resolveMembers(users2);
		}
		else
		{
			// The lock is released before the callback is notified, so a callback that starts a
			// new request for the same group does not wait on this one.
			releaseLock(groupId);
			FeatureFlags.notifyFailure(callback,status,errorDesc);
		}
	}
	
	@Override
	protected void onSuccess(String json)
	{
		super.onSuccess(json);
		List users=new ArrayList();
		List<GroupMember> members=JsonUtil.fromJson(json,new MemberListType(this));
		Map<Long, GroupMember> users2=new LinkedHashMap<Long, GroupMember>();
		// Members are keyed by uid in server order. A repeated uid replaces the earlier member but
		// keeps its first position, while the users list used for logging keeps every occurrence.
		for(GroupMember member:members)
		{
			long uid=member.getUid();
			member.setGroupID(groupId);
			users2.put(uid,member);
			users.add(uid);
		}
        Logger.debug(tag,strings2[1]+users);
		resolveMembers(users2);
	}

}
