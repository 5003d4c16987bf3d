/*
 * Adapts the user-list callback given to UserInfoCache to the single-user GetUserInfoCallback of
 * getOwnerInfo. It takes the first UserInfo in the result, or null when the list is null or empty,
 * and forwards it with the code and message through FeatureFlags.notifyError.
 */
package app.conversation.model;

import app.callbacks.FeatureFlags;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

final class SingleUserInfoCallback extends GetUserInfoListCallback
{
	SingleUserInfoCallback(ChatRoomInfoImpl room, GetUserInfoCallback cb)
	{
		this.room = room;
		callback = cb;
	}

	@Override
    public final void gotResult(int code, String msg, List<UserInfo> result)
	{
		UserInfo userInfo = null;
		if (result != null && !result.isEmpty())
		{
			userInfo = result.get(0);
		}
		FeatureFlags.notifyError(callback, code, msg, userInfo);
	}

	final ChatRoomInfoImpl room;
	final GetUserInfoCallback callback;
}
