/*
 * Stores string key-value pairs in the private preferences file "systemPreferUtil" and replays
 * them into Android system properties. setData commits each value synchronously, and getData
 * returns "" for a missing key. initData pushes every stored entry through SystemProperties.set,
 * so saved values reach the system properties only after it runs.
 */
package com.android.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;

import java.util.Map;

/**
 * 通过 SharedPreferences 保存自定义属性
 * 获取 getSharedPreferences（String name,Context.MODE）
 * 
 */
public class SystemPrefereUtil {
	
	public static String getData(Context c,String key){
		SharedPreferences sp;
		sp = c.getSharedPreferences("systemPreferUtil",Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public static void initData(Context c){
		SharedPreferences sp;
		sp = c.getSharedPreferences("systemPreferUtil",Context.MODE_PRIVATE);
		Map objects = sp.getAll();
		if(objects!=null && objects.size()>0){
			for(Object key : objects.keySet()){
				String str= (String) key;
				LogUtil.Log(str+"  "+(String)objects.get(key));
				SystemProperties.set(str,(String)objects.get(key));
			}
		}
	}
	
	public static void setData(Context c,String key,String value){
		SharedPreferences.Editor ed;
		SharedPreferences sp;
		sp = c.getSharedPreferences("systemPreferUtil",Context.MODE_PRIVATE);
		ed = sp.edit();
		ed.putString(key, value);
		ed.commit();
	}
}
