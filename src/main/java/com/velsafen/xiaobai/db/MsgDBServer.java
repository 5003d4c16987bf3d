/*
 * Stores chat messages in the msg table, using the open and close pattern inherited from
 * DBHelperUtil.
 */
package com.velsafen.xiaobai.db;

import android.content.ContentValues;
import android.content.Context;

import com.velsafen.xiaobai.param.MsgParam;

public class MsgDBServer extends DBHelperUtil{
    public MsgDBServer(Context context) {
        super(context);
    }

    /**
     * Copies each MsgParam field into the msg column of the same name. The id is the message's
     * own, since msg has no autoincrement key, so saving one message twice leaves two rows.
     */
    public void addMsg(MsgParam msg){
        open();
        ContentValues values = new ContentValues();
        values.put("content", msg.getContent());
        values.put("fromSmarkId", msg.getFromSmarkId());
        values.put("link", msg.getLink());
        values.put("pic", msg.getPic());
        values.put("sentTime", msg.getSentTime());
        values.put("toSmarkId", msg.getToSmarkId());
        values.put("fromStatus", msg.getFromStatus());
        values.put("fromUserId", msg.getFromUserId());
        values.put("id", msg.getId());
        values.put("isAritent", msg.getIsAritent());
        values.put("status", msg.getStatus());
        values.put("toUserId", msg.getToUserId());

        mSqliteDB.insert(DBHelper.TABLE_MSG, null, values);
        close();
    }
}
