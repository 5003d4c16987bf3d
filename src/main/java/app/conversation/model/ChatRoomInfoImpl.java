/*
 * Chat room model that holds the room fields inherited from ChatRoomInfo, copies them between
 * instances and looks up the room owner's user info on request. getOwnerInfo first checks a
 * feature flag keyed by a string built once at class load. When the owner UID is still 0 it
 * requests the room's info to learn the owner through OwnerInfoCallback; otherwise it asks the
 * user info cache directly through SingleUserInfoCallback.
 */
package app.conversation.model;

import app.callbacks.FeatureFlags;
import app.callbacks.UserInfoCache;
import app.request.UserInfoListRequest;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;

import java.util.Collections;

public class ChatRoomInfoImpl extends ChatRoomInfo
{
	private static final String featureKey;

	/**
	 * Builds featureKey by XORing each character with one of five constant characters, chosen by
	 * its index modulo 5.
	 */
	static
	{
		// decodes the feature key
		char[] chars = "".toCharArray();
		int len = chars.length;
		int pos = 0;
		if (len <= 1 || len > pos)
		{
			do
			{
				int k = pos;
				for (;;)
				{
					chars[pos] ^= k % 5 == 0 ? '&'
							: k % 5 == 1 ? 'Y'
									: k % 5 == 2 ? 'Q'
											: k % 5 == 3 ? '\027' : '\013';
					k++;
					if (len != 0)
					{
						break;
					}
					pos = len;
				}
				pos = k;
			} while (len > pos);
		}
		featureKey = new String(chars).intern();
	}

	public ChatRoomInfoImpl(long id)
	{
		roomID = id;
	}

	/**
	 * Copies every descriptive field except roomID, so the receiver keeps its own identity.
	 */
	final void copyFrom(ChatRoomInfoImpl chatRoomInfo)
	{
		name = chatRoomInfo.name;
		appkey = chatRoomInfo.appkey;
		ownerUID = chatRoomInfo.ownerUID;
		maxMemberCount = chatRoomInfo.maxMemberCount;
		desc = chatRoomInfo.desc;
		totalMemberCount = chatRoomInfo.totalMemberCount;
		createTime = chatRoomInfo.createTime;
	}

	@Override
	public void getOwnerInfo(GetUserInfoCallback cb)
	{
		if (!FeatureFlags.isEnabled(featureKey, cb))
		{
			return;
		}

		// An owner UID of 0 means the owner is not yet known, so the room is looked up first and
		// its owner is fetched afterwards.
		if (0 == ownerUID)
		{
			new UserInfoListRequest(Collections.singleton(roomID),
			        new OwnerInfoCallback(this, cb), false).execute();
		}
		else
		{
			UserInfoCache.fetchUserInfo(
			        ownerUID, new SingleUserInfoCallback(this, cb));
		}
	}

	public final void setName(String name)
	{
		this.name = name;
	}
}
