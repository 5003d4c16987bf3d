/*
 * Fetches one group's info over a signed HTTP GET and, on success, either hands the group's avatar
 * to an UploadManager when its local file is missing, or goes on to load related data. The
 * follow-up load starts a members task, and optionally a ChatMessage task, in parallel. It then
 * blocks the calling thread until a TaskResultCallback has seen all their results. The
 * fetchAvatar, fetchMembers and fetchSubGroups flags are fixed at construction and choose which of
 * these branches run.
 */
package app.group.load;

import android.text.TextUtils;

import app.callbacks.FeatureFlags;
import app.callbacks.SqlUtil;
import app.chat.cache.GroupCache;
import app.conversation.AccountManager;
import app.conversation.AppGlobals;
import app.conversation.model.GroupInfo2;
import app.core.task.Task;
import app.core.util.JsonUtil;
import app.net.http.HttpResponse;
import app.net.http.RequestException;
import app.net.http.ResponseException;
import app.upload.UploadManager;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupInfoTask extends BaseRequestTask
{
	private static final String urlSegment=decode("");
	/**
	 * Defaults to true, so only the four-argument and six-argument constructors can turn the
	 * avatar step off; fetchMembers and fetchSubGroups default to false.
	 */
	private boolean fetchAvatar=true;
	private long groupId;
	private boolean fetchMembers=false;
	private boolean fetchSubGroups=false;
	public GroupInfoTask(long groupId,GetGroupInfoCallback callback,boolean checkCache)
	{
		super(callback,checkCache);
		this.groupId=groupId;
	}
	
	public GroupInfoTask(long groupId,GetGroupInfoCallback callback,boolean shouldFetchAvatar,boolean checkCache)
	{
		super(callback,checkCache);
		this.groupId=groupId;
		this.fetchAvatar=shouldFetchAvatar;
	}
	
	public GroupInfoTask(long groupId,GetGroupInfoCallback callback,boolean fetchAvatar,boolean fetchMembers,boolean fetchSubGroups,boolean checkCache)
	{
		super(callback,checkCache);
		this.groupId=groupId;
		this.fetchAvatar=fetchAvatar;
		this.fetchMembers=fetchMembers;
		this.fetchSubGroups=fetchSubGroups;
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
					key=78;
					break;
				case 1:
					key=9;
					break;
				case 2:
					key=85;
					break;
				case 3:
					key=89;
					break;
				default:
					key=90;
					break;
			}
			chars[index]=(char)(chars[index]^key);
			index++;
		}
		while(index<chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Every task is started before the next is looked at, so the requests run concurrently; the
	 * futures keep the input order, and a null or empty input yields an empty list.
	 */
	private List<Task<HttpResponse>> collectResults(List<BaseRequestTask> tasks)
	{
        List<Task<HttpResponse>> results=new ArrayList<>();
		if(tasks!=null)
		{
			for(BaseRequestTask task:tasks)
			{
				task.startAsync();
				Task<HttpResponse> ft=task.getFuture();
				results.add(ft);
			}
		}
		return results;
	}
	
	private void loadGroupInfo(GroupInfo2 groupInfo)
	{
		List<BaseRequestTask> loadTaskList=new ArrayList<>();
		// Members are loaded whenever the group is already in GroupCache, even if fetchMembers is
		// false, so a cached group gets its members refreshed on each info load.
		if(GroupCache.getInstance().isGroupCached(groupId)||fetchMembers)
		{
			GroupMembersCallback usersCallback=new GroupMembersCallback(this,groupInfo);
			loadTaskList.add(new GroupMembersTask(groupId,usersCallback,false,false));
		}
		if(fetchSubGroups)
			loadTaskList.add(new ChatMessage(groupId,null,false));
		List<Task<HttpResponse>> results=collectResults(loadTaskList);
		TaskResultCallback finalCallback=new TaskResultCallback(this,groupInfo,results);
		// await blocks this thread until all futures complete; if the thread is interrupted, the
		// stack trace is printed and the method returns without waiting further.
		Task task=Task.all(results).onComplete(finalCallback);
		try
		{
			task.await();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	private String buildUrl()
	{
        // The numeric group id is appended directly after the fixed segment, with no separator
        // added here.
        return AppGlobals.baseUrl+urlSegment+groupId;
	}
	
	@Override
	protected HttpResponse fetch()throws InterruptedException
	{
		// A non-null result from the base class is returned as is, and no request is sent.
		HttpResponse result=super.fetch();
		if(result!=null)
			return result;
		String url=buildUrl();
		String uid=String.valueOf(AccountManager.getUid());
        // The request is signed from the current uid and the app key; an HTTP error still yields
        // its response through ResponseException, so a response is returned whenever the server
        // answered.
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
	protected void onFailure(int status,String message)
	{
		super.onFailure(status,message);
		FeatureFlags.notifyFailure(callback,status,message);
	}
	
	@Override
	protected void onSuccess(String json)
	{
		super.onSuccess(json);
		GroupInfo2 groupInfo=JsonUtil.fromJson(json,GroupInfo2.class);
		File avatarFile=groupInfo.getAvatarFile();
		// Avatar handling runs only when the flag is set, the avatar field is non-empty and a
		// local file path exists but the file does not; in that branch loadGroupInfo is not called
		// from this method.
		if(fetchAvatar&&!TextUtils.isEmpty(groupInfo.getAvatar())&&avatarFile!=null&&!avatarFile.exists())
		{
			UploadManager um=new UploadManager();
			AvatarUploadCallback avatarCallback=new AvatarUploadCallback(this,false,groupInfo);
			um.upload(groupInfo.getAvatar(),avatarCallback);
		}
		else
			loadGroupInfo(groupInfo);
	}
	
}
