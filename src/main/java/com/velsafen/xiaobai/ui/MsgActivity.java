package com.velsafen.xiaobai.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.android.framework.inter.OnAsynchDataListener;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.ChatMsgAdapter;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.MsgListParam;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.readMsgParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;

/**
 * 消息列表：本地库中收到的消息（type 1）；本地没有时先从 msg/list.do 取回存入本地库
 */
public class MsgActivity extends BaseActivity implements ChatMsgAdapter.ChatDataListener {

	/** 当前打开的消息列表，页面跳转后由 js 接口关闭 */
	public static MsgActivity msgAv;

	private static final String WHERE = "toSmarkId=?  and type=?";
	private static final String[] PROJECTION_FROM = {
		"_id","status",
		"fromSmarkId", "fromUserName", "fromUserId",
		"toSmarkId", "toUserName", "toUserId",
		"sentTime", "content", "fromStatus",
		"isAritent", "link", "pic", "msgType",
		"title", "type","direct"};

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgAv = this;
		setContentView(R.layout.tiyong_list_layout);
		setTitle("消息");
		setReturnButton();
		mContentResolver = getContentResolver();
		listView = (ListView) findViewById(R.id.lv_form);
		if (getMsgNum() == 0 && Constants.user != null) {
			initList();
		} else {
			initAdapter();
		}
	}

	private int getMsgNum() {
		Cursor cursor = mContentResolver.query(MsgProvider.CONTENT_URI,
				new String[] { "count(_id)" }, WHERE,
				new String[] { Constants.userSmarkId + "", "1" }, null);
		int num = 0;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}

	/** 从服务器取消息，存为收到的消息 */
	private void initList() {
		param.put("fromSmarkId", Constants.user.getSmackId());
		QueryPostModel postModel = new QueryPostModel(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object data) {
				MsgListParam par = (MsgListParam) data;
				if (par != null && par.getResult() != null) {
					for (MsgParam pa : par.getResult()) {
						ContentValues values = new ContentValues();
						values.put("status", pa.getStatus());
						values.put("fromSmarkId", pa.getFromSmarkId());
						values.put("fromUserName", pa.getFromUserName());
						values.put("fromUserId", pa.getFromUserId());
						values.put("toSmarkId", pa.getToSmarkId());
						values.put("toUserName", pa.getToUserName());
						values.put("toUserId", pa.getToUserId());
						values.put("sentTime", pa.getSentTime() + "");
						values.put("content", pa.getContent());
						values.put("fromStatus", pa.getFromStatus());
						values.put("isAritent", pa.getIsAritent());
						values.put("link", pa.getLink());
						values.put("pic", pa.getPic());
						values.put("title", pa.getTitle());
						values.put("onlyId", pa.getOnlyId());
						values.put("type", 1);
						values.put("direct", 1);
						mContentResolver.insert(MsgProvider.CONTENT_URI, values);
					}
				}
				initAdapter();
			}

			@Override
			public void onFail() {
				initAdapter();
			}
		}, this, Constants.appUrl + "/app/msg/list.do", param, false);
		postModel.start(new MsgListParam());
	}

	private void initAdapter() {
		new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				ChatMsgAdapter adapter = new ChatMsgAdapter(MsgActivity.this, cursor,
						PROJECTION_FROM, MsgActivity.this, MsgActivity.this);
				listView.setAdapter(adapter);
				listView.setSelection(adapter.getCount() - 1);
			}
		}.startQuery(0, null, MsgProvider.CONTENT_URI, PROJECTION_FROM, WHERE,
				new String[] { Constants.userSmarkId + "", "1" }, "_id asc");
	}

	/** 显示到最后一条时，消息都标为已读，已读状态也交给服务器（同 ChatActivity） */
	@Override
	public void onFinishData(MsgParam pa) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		mContentResolver.update(MsgProvider.CONTENT_URI, values, WHERE,
				new String[] { Constants.userSmarkId + "", "1" });
		sendBroadcast(new Intent("com.velsafen.xiaobai.im.all.count.recevice"));
		if (pa != null) {
			param.put("onlyId", XiaoBao.setOnlyId(pa.getFromSmarkId(), Constants.userSmarkId));
			param.put("fromSmarkId", pa.getFromSmarkId());
			new QueryGetModel(this, Constants.appUrl + "/app/msg/readMsg.do", param, false).start(new readMsgParam());
		}
	}

	@Override
	public void onTopData(MsgParam pa) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgAv == this) {
			msgAv = null;
		}
	}
}
