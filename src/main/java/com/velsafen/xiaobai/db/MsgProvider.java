/*
 * Exposes one SQLite table of chat messages through Android's ContentProvider interface, under the
 * authority AUTHORITY. Incoming URIs are classified by URI_MATCHER, and each of delete, getType,
 * insert, query and update switches on that code to choose between acting on the whole table and
 * acting on one row keyed by _id. The database is opened lazily through mOpenHelper, which
 * onCreate must have set before any other call. After writing, the methods notify the
 * ContentResolver so that cursors registered in query can refresh.
 */
package com.velsafen.xiaobai.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.android.framework.util.LogUtil;

public class MsgProvider extends ContentProvider {
	public static final String AUTHORITY = "com.velsafen.provider.Msg";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ MsgProvider.AUTHORITY + "/msgs");
	public static final String TABLE_NAME = "msgs";

	private static final String TAG = "MsgProvider";

	/**
	 * Codes returned by URI_MATCHER.match; a URI that matches no pattern yields NO_MATCH and
	 * reaches the default branch of each switch, which throws.
	 */
	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final int MESSAGE_UPDATE = 3;

	private static final UriMatcher URI_MATCHER;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(MsgProvider.AUTHORITY, "msgs", MESSAGES);
		URI_MATCHER.addURI(MsgProvider.AUTHORITY, "msgs/#", MESSAGE_ID);
		URI_MATCHER.addURI(MsgProvider.AUTHORITY, "msgs/#", MESSAGE_UPDATE);
	}

	/**
	 * _ID comes from BaseColumns and names the autoincrement key created in
	 * ChatDatabaseHelper.onCreate; CONTENT_TYPE and CONTENT_ITEM_TYPE are the MIME strings getType
	 * returns for the collection and single-row codes.
	 */
	public static final class MsgConstants implements BaseColumns {
		public static final int INCOMING = 0;

		public static final int OUTGOING = 1;

		
		public static final String DEFAULT_SORT_ORDER = "_id ASC";

	
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.msg.chat";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.msg.chat";

		private MsgConstants() {
		}
	}

	/**
	 * Creates the msg.db file on first use and builds the one table inside it.
	 */
	private static class ChatDatabaseHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		private static final String DATABASE_NAME = "msg.db";

		public ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			infoLog("creating new msg table");

			// Column names here must match the ContentValues keys that callers pass, because
			// insert and update hand those values straight to SQLite without mapping.
			StringBuffer usersql = new StringBuffer("create table ");
			usersql.append(TABLE_NAME).append("(_id integer primary key autoincrement,");
			usersql.append("status integer,");
			usersql.append("fromSmarkId varchar(256),");
			usersql.append("fromUserName varchar(256),");
			usersql.append("fromUserId integer,");
			usersql.append("toSmarkId varchar(256),");
			usersql.append("toUserName varchar(256),");
			usersql.append("toUserId integer,");
			usersql.append("sentTime varchar(256),");
			usersql.append("content text,");
			usersql.append("fromStatus integer,");
			usersql.append("isAritent integer,");
			usersql.append("link varchar(256),");
			usersql.append("pic varchar(256),");
			usersql.append("msgType integer,");
			usersql.append("title varchar(256),");
			usersql.append("onlyId varchar(256),");
			usersql.append("date integer,");
			usersql.append("type integer,");
			usersql.append("direct integer,");
			usersql.append("isVolice integer,");
			usersql.append("volicePath varchar(256)");
			usersql.append(")");
			db.execSQL(usersql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			infoLog("onUpgrade: from " + oldVersion + " to " + newVersion);
		}

	}

	/**
	 * Set in onCreate; each CRUD method asks it for a database on every call instead of caching
	 * one.
	 */
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
		
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		case MESSAGE_ID:
			
			// For msgs/5 the path segments are ["msgs", "5"], so index 1 is the row id.
			String segment = url.getPathSegments().get(1);
			// The caller's clause is wrapped in parentheses so that an OR inside it cannot widen
			// the match, e.g. where "status=1" becomes "_id=5 AND (status=1)".
			if (TextUtils.isEmpty(where)) {
				where = MsgConstants._ID + "=" + segment;
			} else {
				where = MsgConstants._ID + "=" + segment + " AND (" + where
						+ ")";
			}
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		// Observers of url are notified even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		case MESSAGES:
			return MsgConstants.CONTENT_TYPE;
		case MESSAGE_ID:
			return MsgConstants.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URI_MATCHER.match(url) != MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		// The caller's values are copied before insert. With null or empty values and no
		// nullColumnHack, SQLite rejects the row, insert returns -1, and the check below throws
		// SQLException.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_NAME, null, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		int match = URI_MATCHER.match(url);

		switch (match) {
		case MESSAGES: {
			qBuilder.setTables(TABLE_NAME);
			break;
		}
		case MESSAGE_ID: {
			qBuilder.setTables(TABLE_NAME);
			// SQLiteQueryBuilder joins this with any selection using AND, so segment "3" with
			// selection "status=0" queries WHERE _id=3 AND (status=0).
			qBuilder.appendWhere(MsgConstants._ID + "=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		}
		String orderBy;
		// A null or empty sortOrder falls back to ascending _id, which is insertion order for the
		// autoincrement key.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = MsgConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				null, null, orderBy);

		if (ret == null) {
			infoLog("ChatProvider.query: failed");
		} else {

			// Binds the cursor to url so that later notifyChange calls on that URI (or a
			// descendant) tell its observers to requery.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}

		return ret;
	}

	/**
	 * Updates one row directly, outside the ContentResolver path, binding msgId as a SQL argument.
	 * It returns the number of rows changed and sends no change notification.
	 */
	public int readMsg(ContentValues values, String msgId) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.update(TABLE_NAME, values, "_id=?", new String[] { msgId });
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		long rowId = 0;
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (match) {

		case MESSAGES: {
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		}

		case MESSAGE_ID: {
			String segment = url.getPathSegments().get(1);
			// A non-numeric segment makes parseLong throw NumberFormatException; in this branch
			// the caller's where and whereArgs are ignored.
			rowId = Long.parseLong(segment);
			count = db.update(TABLE_NAME, values,
					BaseColumns._ID + "=" + rowId, null);
			break;
		}
		default: {
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		}
		infoLog("*** notifyChange() rowId: " + rowId + " url " + url);

		// rowId is set only in the single-row branch, so a collection update notifies only when
		// values carries an "_id" key.
		if (rowId > 0) {
			getContext().getContentResolver().notifyChange(url, null);
		}

		if (values.get("_id") != null) {
			getContext().getContentResolver().notifyChange(url, null);
		}

		return count;
	}

	/**
	 * Sends provider messages through LogUtil; also used by the static helper class.
	 */
	private static void infoLog(String data) {
		LogUtil.Log(data);
	}
}
