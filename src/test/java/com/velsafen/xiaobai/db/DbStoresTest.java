package com.velsafen.xiaobai.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.UserParamInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbStoresTest {

	@Test
	public void userIsSavedAndLoadedForTheCurrentUserId() {
		Context context = RuntimeEnvironment.getApplication();
		Constants.userId = 7;
		UserParamInfo user = new UserParamInfo();
		user.setUserName("李明");
		user.setMobile("13800138000");
		user.setPassword("secret");
		user.setIdNum("110105199001011232");
		user.setBirthday("19900101");
		user.setSex(0);
		user.setCityId(2);
		user.setBankId(3);
		user.setBankTypeId(5);
		UserDBServer db = new UserDBServer(context);
		db.addUserInfo(user);

		UserParamInfo loaded = db.loadUserInfo();
		assertEquals(7, loaded.getUserId());
		assertEquals("李明", loaded.getUserName());
		assertEquals("13800138000", loaded.getMobile());
		assertEquals("secret", loaded.getPassword());
		assertEquals("110105199001011232", loaded.getIdNum());
		assertEquals(2, loaded.getCityId());
		assertEquals(3, loaded.getBankId());
		assertEquals(5, loaded.getBankTypeId());

		// saving again replaces the row; another user id finds nothing
		user.setUserName("王芳");
		db.addUserInfo(user);
		assertEquals("王芳", db.loadUserInfo().getUserName());
		Constants.userId = 8;
		assertNull(db.loadUserInfo());
	}

	@Test
	public void upgradingTheDatabaseKeepsTheSavedUser() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = new DBHelper(context, "old.db", null, 5).getWritableDatabase();
		old.execSQL("insert into userBaseInfo (id, userName, mobile) values (?, ?, ?)", new Object[] { 7, "李明", "13800138000" });
		old.close();
		Cursor user = new DBHelper(context, "old.db", null, 6).getWritableDatabase()
				.rawQuery("select userName from userBaseInfo where id=?", new String[] { "7" });
		assertEquals(1, user.getCount());
		user.moveToFirst();
		assertEquals("李明", user.getString(0));
		user.close();
	}

	@Test
	public void messagesAreStoredByMsgDBServerAndMsgProvider() {
		Context context = RuntimeEnvironment.getApplication();
		MsgParam msg = new MsgParam();
		msg.setId(5);
		msg.setFromSmarkId("service");
		msg.setToSmarkId("u7");
		msg.setFromUserId(1);
		msg.setToUserId(7);
		msg.setContent("你好");
		new MsgDBServer(context).addMsg(msg);
		ArrayList<HashMap<String, Object>> rows = new MsgDBServer(context).find(DBHelper.TABLE_MSG, null, "toSmarkId=?",
				new String[] { "u7" });
		assertEquals(1, rows.size());
		assertEquals("你好", rows.get(0).get("content"));

		Robolectric.setupContentProvider(MsgProvider.class, MsgProvider.AUTHORITY);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("content", "第一条");
		values.put("toSmarkId", "u7");
		values.put("status", 0);
		resolver.insert(MsgProvider.CONTENT_URI, values);
		values.put("content", "第二条");
		resolver.insert(MsgProvider.CONTENT_URI, values);

		Cursor all = resolver.query(MsgProvider.CONTENT_URI, new String[] { "content" }, "toSmarkId=?",
				new String[] { "u7" }, null);
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("第一条", all.getString(0));
		all.close();

		ContentValues read = new ContentValues();
		read.put("status", 1);
		assertEquals(1, resolver.update(MsgProvider.CONTENT_URI, read, "content=?", new String[] { "第一条" }));
		assertEquals(1, resolver.delete(MsgProvider.CONTENT_URI, "status=?", new String[] { "1" }));
		Cursor left = resolver.query(MsgProvider.CONTENT_URI, new String[] { "content", "status" }, null, null, null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("第二条", left.getString(0));
		left.close();
	}
}
