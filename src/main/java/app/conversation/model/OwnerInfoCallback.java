/*
 * Handles the room lookup made when a chat room's owner is unknown. The first returned room
 * supplies ownerUID, which is saved on the waiting room and then used to request the owner's user
 * info for the original callback. A null or empty result hands code and desc to
 * FeatureFlags.notifyError with no user info.
 */
package app.conversation.model;

import app.callbacks.FeatureFlags;
import app.request.UserInfoRequest2;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;

import java.util.List;

final class OwnerInfoCallback extends RequestCallback
{
	OwnerInfoCallback(ChatRoomInfoImpl room, GetUserInfoCallback cb)
	{
		this.room = room;
		callback = cb;
	}

	@Override
    public final void gotResult(int code, String desc, Object result)
	{
		List<ChatRoomInfoImpl> rooms = (List<ChatRoomInfoImpl>) result;

		if (rooms != null && rooms.size() > 0)
		{
			ChatRoomInfoImpl r = rooms.get(0);
			room.ownerUID = r.ownerUID;

			new UserInfoRequest2(r.ownerUID, callback, true, false, false).execute();
		}
		else
		{
			FeatureFlags.notifyError(callback, code, desc, null);
		}
	}

	final ChatRoomInfoImpl room;
	final GetUserInfoCallback callback;
}
