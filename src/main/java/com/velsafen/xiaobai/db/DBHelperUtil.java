/*
 * Wraps the DBHelper database with one-call helpers for favourites, the jscache page cache, the
 * province, city and credential-type lookup tables, and generic queries. Every helper calls open()
 * to put the writable database into mSqliteDB, works on it, and in most paths calls close()
 * afterwards. Subclasses such as MsgDBServer reuse the same field and the same pattern. Because
 * mSqliteDB is one shared field, close() expects open() to have set it first. Generic queries
 * return rows as maps from column name to string value.
 */
package com.velsafen.xiaobai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.framework.util.FileUtils;
import com.velsafen.xiaobai.global.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperUtil {
    protected Context sqliteContext;
    protected SQLiteDatabase mSqliteDB = null;//创建数据库对象
    protected DBHelper dbHelper;
    public static String visitId;

    /**
     * Five minutes in milliseconds (5*60*1000 = 300000), an age limit a caller can pass to the
     * timed queryJsCache. That method reads its own parameter, not this field.
     */
    public static long checkTime = 5*60*1000;

    public DBHelperUtil(Context context) {
        sqliteContext = context;
        dbHelper = new DBHelper(sqliteContext);
    }

    /**
     * 打开数据库
     */
    public void open()
    {
        // getWritableDatabase creates the file, or runs DBHelper's onCreate or onUpgrade when
        // needed, before it returns the database.
        mSqliteDB = dbHelper.getWritableDatabase();

    }

    /**
     * 关闭数据库
     */
    public void close()
    {
        // The isOpen check makes a repeated close do nothing. mSqliteDB must be non-null, so
        // open() has to have run first.
        if(mSqliteDB.isOpen()){
            mSqliteDB.close(); 
        }
    }

    public void addFavInfo(Integer id,int type){
        // isFavInfo opens and closes the database itself, so this method reopens it before
        // inserting. The check blocks a second row with the same favId and type.
        boolean isFav = isFavInfo(id,type);
        if(!isFav){
            open();
            ContentValues values = new ContentValues();
            values.put("favId", id);
            values.put("type", type);
            // userId is read from Constants.userId at the moment of the call.
            values.put("userId", Constants.userId);
            mSqliteDB.insert(DBHelper.TABLE_FAV_PRODUCT, null, values);
            close();
        }
    }

    public void deleteTable(String name,String where,String[] args){
        open();
        mSqliteDB.delete(name,where,args);
        close();
    }

    
    public void cancelFavInfo(Integer id,int type){
        open();
        // Deletes only rows that match all three of favId, the current Constants.userId and type;
        // the values are bound as strings.
        mSqliteDB.delete(DBHelper.TABLE_FAV_PRODUCT,"favId=? and userId=? and type=?",new String[]{id+"",Constants.userId+"",type+""});
        close();
    }


    public boolean isFavInfo(Integer id,int type){
        open();
        boolean isFav = false;
        // Gives true when at least one row has this favId and type; both numbers are concatenated
        // into the SQL.
        Cursor cursor = mSqliteDB.rawQuery("select * from "+DBHelper.TABLE_FAV_PRODUCT+" where favId="+id+" and type="+type, null);
        if(cursor.getCount()>0){
            close();
            isFav = true;
        }else{
            close();
        }
        return isFav;
    }
    
    /**
     * Returns the cached text for url with no age check. It gives null when there is no row or
     * when any step throws, and it reads the TIME column but ignores it.
     */
    public String queryJsCache(final String url) {
        String resultJsCache = null;
        try {
            open();
            String jscache = null;

            StringBuffer sql = new StringBuffer();
            sql.setLength(0);
            sql.append("select ").append(" JSCACHE,TIME ").append(" from ").append("jscache").append(" where ").append("NAME").append("=? ");
            // The key is FileUtils.urlToFileName(url), the same transform insertJsCache stores
            // under. The upper-case column names match the lower-case ones because SQLite
            // identifiers ignore case.
            Cursor cursor = mSqliteDB.rawQuery(sql.toString(), new String[]{FileUtils.urlToFileName(url)});
            if (cursor != null) {
                // If several rows share a name, the last row read wins.
                while (cursor.moveToNext()) {
                    jscache = cursor.getString(0);
                    cursor.getString(1);
                }
                cursor.close();
            }

            resultJsCache = jscache;
            close();
        } catch (Exception e) {
            resultJsCache = null;
        }

        return resultJsCache;

    }
    /**
     * Works like the untimed version but returns the text only when its stored time is positive
     * and younger than checkTime milliseconds. Otherwise, or on a parse error, it returns null.
     */
    public String queryJsCache(final String url, long checkTime) {
        String resultJsCache = null;
        try {
            open();
            String jscache = null;
            String time = null;

            StringBuffer sql = new StringBuffer();
            sql.setLength(0);
            sql.append("select ").append(" JSCACHE,TIME ").append(" from ").append("jscache").append(" where ").append("NAME").append("=? ");
            Cursor cursor = mSqliteDB.rawQuery(sql.toString(), new String[]{FileUtils.urlToFileName(url)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    jscache = cursor.getString(0);
                    time = cursor.getString(1);
                }
                cursor.close();
            }


            if (time != null && jscache != null
                    && !time.trim().equals("")) {
                // Example: with stored time 1,000,000, now 1,250,000 and checkTime 300000, the age
                // of 250,000 is under the limit, so the cache is returned. At now 1,400,000 the
                // age of 400,000 is too old, so null comes back.
                long timeNow = Calendar.getInstance().getTime().getTime();
                long lastest = Long.parseLong(time.trim());
                if (lastest > 0) {
                    if (timeNow - lastest < checkTime) {
                        // 小于checkTime为有效
                        resultJsCache = jscache;
                    }
                }
            }
            close();
        } catch (Exception e) {
            resultJsCache = null;
        }

        return resultJsCache;

    }
    /**
     * Delete-then-insert keeps one row per name and stamps it with the current time in
     * milliseconds, which the timed query later compares against.
     */
    public void insertJsCache(String url, String jscache) {
        open();
        String name = FileUtils.urlToFileName(url);
        mSqliteDB.delete("jscache", "NAME=?", new String[]{name});

        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("JSCACHE", jscache);
        values.put("TIME", Calendar.getInstance().getTime().getTime());
        mSqliteDB.insert("jscache", null, values);
        close();
    }

    /**
     * Empties jscache and also contractUserInfo; the condition "1=1" matches every row.
     */
    public void deleteJsCache() {
        open();
        mSqliteDB.delete("jscache", "1=1", null);
        mSqliteDB.delete("contractUserInfo", "1=1", null);
        close();
    }
    
    /**
     * Errors are printed and swallowed. The table has no key on id, so calling this twice with the
     * same id stores two rows.
     */
    public void addProvince(int id,String name,int type){
        try{
            open();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", name);
            values.put("type",type);
            mSqliteDB.insert(DBHelper.TABLE_PROVINCE, null, values);
            close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as addProvince, writing into credentialsType.
     */
    public void addCredentialsType(int id,String name,String code){
        try{
            open();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", name);
            values.put("code",code);
            mSqliteDB.insert(DBHelper.TABLE_IDTYPE, null, values);
            close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as addProvince; provinceId links the city to a province row.
     */
    public void addCity(int id,int provinceId,String name){
        try{
            open();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", name);
            values.put("provinceId",provinceId);
            mSqliteDB.insert(DBHelper.TABLE_CITY, null, values);
            close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Counts the non-null ids in tableName and returns true when the count is above zero. A table
     * that does not exist makes rawQuery throw rather than return false.
     */
    public boolean isTableExites(String tableName,String[] vars){
        boolean isInfo =false;
        open();
        Cursor cursor = mSqliteDB.rawQuery("select count(id) from "+tableName, vars);
        if (cursor.moveToNext()){
            int count = cursor.getInt(0);
            if(count>0){
                close();
                isInfo =true;
            }else{
                close();
            }
        }else{
            close();
        }
        return isInfo;
    }

    /**
     * This method, isProvinceInfo and isCredentialsType apply the same count test to a fixed
     * table, which tells whether that lookup data has been stored yet.
     */
    public boolean isCityInfo(){
        boolean isCity =false;
        open();
        Cursor cursor = mSqliteDB.rawQuery("select count(id) from "+DBHelper.TABLE_CITY, null);
        if (cursor.moveToNext()){
            int count = cursor.getInt(0);
            if(count>0){
                close();
                isCity =true;
            }else{
                close();
            }
        }else{
            close();
        }
        return isCity;
    }

    public boolean isProvinceInfo(){
        boolean isProvince =false;
        open();
        Cursor cursor = mSqliteDB.rawQuery("select count(id) from "+DBHelper.TABLE_PROVINCE, null);
        if (cursor.moveToNext()){
            int count = cursor.getInt(0);
            if(count>0){
                close();
                isProvince =true;
            }else{
                close();
            }
        }else{
            close();
        }
        return isProvince;
    }

    public boolean isCredentialsType(){
        boolean isType =false;
        open();
        Cursor cursor = mSqliteDB.rawQuery("select count(id) from "+DBHelper.TABLE_IDTYPE, null);
        if (cursor.moveToNext()){
            int count = cursor.getInt(0);
            if(count>0){
                close();
                isType = true;
            }else{
                close();
            }
        }else{
            close();
        }
        return isType;
    }

    /**
     * Turns each remaining row of cursor into a map from column name to string value, then closes
     * both the cursor and the shared database. The cursor must therefore come from mSqliteDB after
     * open(). A null cursor gives null, not an empty list.
     */
    public  List<Map<String,Object>> fromCursorToList(Cursor cursor)
    {
        int columnNum=0;
        List<Map<String,Object>> list =null;
        if(cursor!=null)
        {
            list =new ArrayList<Map<String,Object>>();
            columnNum = cursor.getColumnCount();
            while(cursor.moveToNext())
            {
                Map<String,Object> map =new HashMap<String,Object>();
                for(int i=0;i<columnNum;i++)
                {
                    map.put(cursor.getColumnName(i),
                            cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
                }
                list.add(map);
            }
            cursor.close();
            close();
        }
        return list;
    }

    /**
     * 查询数据，返回List<Map>，ListView直接可用的数据结构
     *
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @return
     */
    public ArrayList<HashMap<String,Object>> find(String table, String columns[], String selection, String selectionArgs[])
    {
        open();
        ArrayList<HashMap<String,Object>> list =new ArrayList<HashMap<String,Object>>();
        // Orders by id ascending, so the table needs an id column, and every table in DBHelper has
        // one. Values are read with getString, so an integer 5 comes back as "5".
        Cursor cursor = mSqliteDB.query(table, columns, selection, selectionArgs, null, null, "id asc");
        int columnNum = cursor.getColumnCount();
        while(cursor.moveToNext())
        {
            HashMap<String,Object> map =new HashMap<String,Object>();
            for(int i=0;i<columnNum;i++)
            {
                map.put(cursor.getColumnName(i),cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
            }
            list.add(map);
        }
        if(!cursor.isClosed())
        {
            cursor.close();
        }
        close();
        return list;
    }
}
