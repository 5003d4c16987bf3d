/*
 * Defines and migrates the app's SQLite schema. The Android open helper calls onCreate when the
 * database file is first made, and it creates nine tables: userBaseInfo, jscache, favProductInfo,
 * contractUserInfo, province, city, credentialsType, bank and msg. The helper calls onUpgrade when
 * the stored version is lower than the one given to the constructor. onUpgrade rebuilds only
 * userBaseInfo and carries over the columns its old and new forms share, so the other tables keep
 * the structure they already have. The table-name constants are the names the rest of the data
 * layer puts into its SQL.
 */
package com.velsafen.xiaobai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.framework.util.LogUtil;

import java.util.Arrays;
import java.util.List;

/**
 * sqLite数据库连接类
 */

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "wxb.db";//数据库名称
    /**
     * Raising this number makes getWritableDatabase run onUpgrade on devices that hold an older
     * file. A fresh install runs only onCreate, so onCreate must already produce the newest
     * schema.
     */
    private static final int DATABASE_VERSION = 6;//数据库版本	
    public static final String TABLE_USER = "userBaseInfo";
    public static final String TABLE_FAV_PRODUCT = "favProductInfo";
    public static final String TABLE_CONTRACT_USER = "contractUserInfo";
    public static final String TABLE_IDTYPE = "credentialsType";
    public static final String TABLE_PROVINCE = "province";
    public static final String TABLE_CITY = "city";
    public static final String TABLE_BANK = "bank";
    public static final String TABLE_MSG = "msg";
    private Context mContext;

    /**
     * Opens the default file at the current version; DBHelperUtil builds its helper with this
     * constructor.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Lets a caller choose the file name, cursor factory and version. A version above the stored
     * one triggers onUpgrade on the next open, whatever DATABASE_VERSION holds.
     */
    public DBHelper(Context context, String pathName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, pathName, factory, dbVersion);
        mContext = context;
    }

    /**
     * 创建数据库表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.Log("create db");
        // One buffer is reused for every CREATE statement, and setLength(0) before each table
        // empties it so that statements are not joined together.
        StringBuffer usersql = new StringBuffer();
        // userBaseInfo has no primary key, so two rows with the same id can coexist. Its column
        // list must match the one in onUpgrade, or an upgraded install ends up with a different
        // table than a fresh one.
        usersql.append("create table ").append(TABLE_USER).append("(id integer,");
        usersql.append("userName varchar(80),");
        usersql.append("password varchar(256),");
        usersql.append("nick varchar(256),");
        usersql.append("type integer,");
        usersql.append("createDate varchar(80),");
        usersql.append("status integer,");
        usersql.append("workAge integer,");
        usersql.append("provinceId integer,");
        usersql.append("provinceName varchar(100),");
        usersql.append("cityId integer,");
        usersql.append("cityName varchar(100),");
        usersql.append("companyId integer,");
        usersql.append("regTime datetime,");
        usersql.append("lastUpdate datetime,");
        usersql.append("lastTime datetime,");
        usersql.append("sex integer,");
        usersql.append("mobile varchar(80),");
        usersql.append("licenseId varchar(32),");
        usersql.append("qq varchar(32),");
        usersql.append("ititle varchar(64),");
        usersql.append("ihomeUrl varchar(64),");
        usersql.append("userPic varchar(256),");
        usersql.append("email varchar(256),");
        usersql.append("smsValidNum varchar(256),");
        usersql.append("userNumPic varchar(256),");
        usersql.append("userNum varchar(256),");
        usersql.append("isPhoneStatus integer,");
        usersql.append("isAutoExam integer,");
        usersql.append("appInvali integer,");
        usersql.append("bankId integer,");
        usersql.append("bankTypeId integer,");
        usersql.append("bankName varchar(100),");
        usersql.append("bankUserName varchar(100),");
        usersql.append("bankPic varchar(256),");
        usersql.append("bankIdNum varchar(256),");
        usersql.append("birthday varchar(80),");
        usersql.append("bankStatus integer,");
        usersql.append("smackId varchar(256),");
        usersql.append("inviteNum varchar(256)");
        usersql.append(")");
        db.execSQL(usersql.toString());

        // 缓存表
        db.execSQL("create table jscache(id integer primary key autoincrement,name TEXT,jscache TEXT,time TEXT)");

        usersql.setLength(0);
        // Only favProductInfo, contractUserInfo and jscache have autoincrement keys, so only these
        // assign a fresh id when an insert leaves id out.
        usersql.append("create table ").append(TABLE_FAV_PRODUCT).append("(id integer  primary key autoincrement ,");
        usersql.append("favId integer,");
        usersql.append("type integer,");
        usersql.append("userId integer");
        usersql.append(")");
        db.execSQL(usersql.toString());
        usersql.setLength(0);
        usersql.append("create table ").append(TABLE_CONTRACT_USER).append("(id integer  primary key autoincrement ,");
        usersql.append("name varchar(256),");
        usersql.append("userId integer,");
        usersql.append("idType integer,");
        usersql.append("idTypeid integer,");
        usersql.append("idTypeName varchar(100),");
        usersql.append("birthday varchar(100),");
        usersql.append("mobile varchar(100),");
        usersql.append("email varchar(100),");
        usersql.append("sex varchar(100),");
        usersql.append("smackId varchar(100),");
        usersql.append("provinceId integer,");
        usersql.append("cityId integer,");
        usersql.append("idNum varchar(100)");
        usersql.append(")");
        db.execSQL(usersql.toString());

        usersql.setLength(0);
        // province, city, credentialsType, bank and msg store whatever id the caller supplies,
        // with no key or uniqueness, so inserting the same id again adds a second row.
        usersql.append("create table ").append(TABLE_PROVINCE).append("(id integer  ,");
        usersql.append("name varchar(256),");
        usersql.append("type integer");
        usersql.append(")");
        db.execSQL(usersql.toString());

        usersql.setLength(0);
        usersql.append("create table ").append(TABLE_CITY).append("(id integer  ,");
        usersql.append("name varchar(256),");
        usersql.append("provinceId integer");
        usersql.append(")");
        db.execSQL(usersql.toString());

        usersql.setLength(0);
        usersql.append("create table ").append(TABLE_IDTYPE).append("(id integer  ,");
        usersql.append("name varchar(256),");
        usersql.append("code varchar(256)");
        usersql.append(")");
        db.execSQL(usersql.toString());


        usersql.setLength(0);
        usersql.append("create table ").append(TABLE_BANK).append("(id integer  ,");
        usersql.append("bankName varchar(256),");
        usersql.append("bankIdNum varchar(256),");
        usersql.append("bankUserName varchar(256)");

        usersql.append(")");
        db.execSQL(usersql.toString());

        usersql.setLength(0);
        usersql.append("create table ").append(TABLE_MSG).append("(id integer  ,");
        usersql.append("status integer,");
        usersql.append("fromSmarkId varchar(256),");
        usersql.append("toSmarkId varchar(256),");
        usersql.append("toUserId integer,");
        usersql.append("fromUserId integer,");
        usersql.append("fromStatus integer,");
        usersql.append("isAritent integer,");
        usersql.append("link varchar(256),");
        usersql.append("pic varchar(256),");
        usersql.append("createTime datetime,");
        usersql.append("sentTime varchar(256),");
        usersql.append("content text");
        usersql.append(")");
        db.execSQL(usersql.toString());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.Log("update db " + oldVersion);
        // The steps must run in this order: rename the old table, create the new one, copy the
        // shared columns, then drop the renamed copy. The create needs the name the rename frees,
        // and the drop must follow the copy. The versions are only logged, so an upgrade from any
        // older version does the same rebuild.
        db.execSQL(" ALTER TABLE userBaseInfo  RENAME TO temp_user_info ");

        // 创建userBaseInfo表
        StringBuffer usersql = new StringBuffer();
        // Same definition as in onCreate; this is the schema userBaseInfo has after the rebuild.
        usersql.append("create table ").append(TABLE_USER).append("(id integer,");
        usersql.append("userName varchar(80),");
        usersql.append("password varchar(256),");
        usersql.append("nick varchar(256),");
        usersql.append("type integer,");
        usersql.append("createDate varchar(80),");
        usersql.append("status integer,");
        usersql.append("workAge integer,");
        usersql.append("provinceId integer,");
        usersql.append("provinceName varchar(100),");
        usersql.append("cityId integer,");
        usersql.append("cityName varchar(100),");
        usersql.append("companyId integer,");
        usersql.append("regTime datetime,");
        usersql.append("lastUpdate datetime,");
        usersql.append("lastTime datetime,");
        usersql.append("sex integer,");
        usersql.append("mobile varchar(80),");
        usersql.append("licenseId varchar(32),");
        usersql.append("qq varchar(32),");
        usersql.append("ititle varchar(64),");
        usersql.append("ihomeUrl varchar(64),");
        usersql.append("userPic varchar(256),");
        usersql.append("email varchar(256),");
        usersql.append("smsValidNum varchar(256),");
        usersql.append("userNumPic varchar(256),");
        usersql.append("userNum varchar(256),");
        usersql.append("isPhoneStatus integer,");
        usersql.append("isAutoExam integer,");
        usersql.append("appInvali integer,");
        usersql.append("bankId integer,");
        usersql.append("bankTypeId integer,");
        usersql.append("bankName varchar(100),");
        usersql.append("bankUserName varchar(100),");
        usersql.append("bankPic varchar(256),");
        usersql.append("bankIdNum varchar(256),");
        usersql.append("birthday varchar(80),");
        usersql.append("bankStatus integer,");
        usersql.append("smackId varchar(256),");
        usersql.append("inviteNum varchar(256)");
        usersql.append(")");
        db.execSQL(usersql.toString());

        // 复制新旧表共有列的数据
        Cursor oldCols = db.rawQuery("SELECT * FROM temp_user_info LIMIT 0", null);
        // LIMIT 0 returns no rows but still gives each cursor its table's column names.
        Cursor newCols = db.rawQuery("SELECT * FROM " + TABLE_USER + " LIMIT 0", null);
        List<String> newNames = Arrays.asList(newCols.getColumnNames());
        StringBuilder common = new StringBuilder();
        // Keeps the old column order and only the names present in both tables. Example: old
        // columns id,userName,fooCol and new columns id,userName,inviteNum give common =
        // "id,userName", so fooCol's data is not carried over and inviteNum is null in every
        // copied row.
        for (String name : oldCols.getColumnNames()) {
            if (newNames.contains(name)) {
                if (common.length() > 0) common.append(",");
                common.append(name);
            }
        }
        oldCols.close();
        newCols.close();
        // When no names match, nothing is copied and the new table starts empty.
        if (common.length() > 0) {
            db.execSQL("INSERT INTO " + TABLE_USER + " (" + common + ") SELECT " + common + " FROM temp_user_info");
        }

        // Dropping the renamed copy lets the next upgrade rename userBaseInfo to temp_user_info
        // again without a name clash.
        db.execSQL(" DROP TABLE  temp_user_info ");

    }

}
