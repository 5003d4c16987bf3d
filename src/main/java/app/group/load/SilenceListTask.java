/*
 * Fetches the silenced members of a group with a signed GET and reports them as SilenceInfo
 * objects. When the reply counts any entries, their user ids go to UserInfoCache.fetchUserInfos,
 * and SilenceResultCallback delivers the list once that call returns. Otherwise an empty list is
 * reported right away. No per-group lock is taken, unlike in GroupMembersTask.
 */
package app.group.load;

import app.callbacks.FeatureFlags;
import app.callbacks.SqlUtil;
import app.callbacks.UserInfoCache;
import app.conversation.AccountManager;
import app.conversation.AppGlobals;
import app.core.util.JsonUtil;
import app.net.http.HttpResponse;
import app.net.http.RequestException;
import app.net.http.ResponseException;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.SilenceInfo;

import java.util.ArrayList;
import java.util.List;

public class SilenceListTask extends BaseRequestTask
{
	private long groupId;
	static final String tag;
    private static final String[] strings3;
    
	public SilenceListTask(long groupId,RequestCallback<List<SilenceInfo>> callback,boolean checkCache)
	{
		super(callback,checkCache);
		this.groupId=groupId;
	}
    static
    {
        // The tag is the plain class name, and SilenceResultCallback also uses it for its warning
        // log.
        tag=SilenceListTask.class.getSimpleName();
        strings3=new String[]{decode(""),decode(""),decode("")};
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
					key=117;
					break;
				case 1:
					key=95;
					break;
				case 2:
					key=84;
					break;
				case 3:
					key=62;
					break;
				default:
					key=63;
					break;
			}
			chars[index]=(char)(chars[index]^key);
			index++;
		}
		while(index<chars.length);
		return new String(chars).intern();
	}
	
    private String buildUrl()
	{
        return AppGlobals.baseUrl+strings3[0]+groupId+strings3[1];
	}
	@Override
	protected HttpResponse fetch()throws InterruptedException
	{
		// A non-null base result is returned without sending a request; a RequestException leaves
		// the result null.
		HttpResponse result=super.fetch();
		if(result!=null)
			return result;
		String url=buildUrl();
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
		FeatureFlags.notifyFailure(callback,status,errorDesc);
	}
	
	@Override
	protected void onSuccess(String json)
	{
		// Null or empty JSON and a count of zero or less all fall through to the same empty
		// success result at the end of the method.
		if(json!=null&&!json.isEmpty())
		{
			SilenceListResponse result=JsonUtil.fromJson(json,SilenceListResponse.class);
			List<SilenceInfo> silencedUsers=result.items;
			// The branch depends on the count field, not on the size of items.
			if(result.count>0)
			{
				List<Long> users=new ArrayList<Long>();
				for(SilenceInfo info:silencedUsers)
				{
					users.add(info.getUserID());
				}
				// The return skips the empty result below, because SilenceResultCallback reports
				// instead.
				UserInfoCache.fetchUserInfos(users,new SilenceResultCallback(this,silencedUsers));
				return;
			}
		}
		FeatureFlags.notifyResult(callback,0,strings3[2],new ArrayList<SilenceInfo>());
		
	}
	
}
