package com.android.framework.vb;

import android.net.Uri;

/**
 * 联系人(会话)表的地址：jid, username, tojid, un_read_num, last_content, last_time
 */
public class RosterProvider {
	public static final String AUTHORITY = "com.velsafen.provider.Roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/roster");
}
