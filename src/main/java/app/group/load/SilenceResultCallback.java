/*
 * Reports the silenced list of a SilenceListTask after the user info lookup returns.
 */
package app.group.load;

import app.callbacks.FeatureFlags;
import app.core.log.Logger;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

class SilenceResultCallback extends GetUserInfoListCallback
{
	final List silencedUsers;
	final SilenceListTask owner;
	SilenceResultCallback(SilenceListTask owner,List silencedUsers)
	{
		this.owner=owner;
		this.silencedUsers=silencedUsers;
	}
    private static final String[] strings=new String[]{decode(""),decode("")};
	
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
					key=65;
					break;
				case 1:
					key=61;
					break;
				case 2:
					key=104;
					break;
				case 3:
					key=41;
					break;
				default:
					key=57;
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
		// A failed lookup is only logged: the callback still gets status 0 with the silenced list,
		// and userList itself is not read.
		if(status!=0)
			Logger.warn(SilenceListTask.tag,strings[0]+status);
		FeatureFlags.notifyResult(owner.callback,0,strings[1],silencedUsers);
	}
}
