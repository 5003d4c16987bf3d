/*
 * Static helpers over Android system services: the SDK version, system properties,
 * installed-package checks, the foreground activity, and launching or installing apps. Each method
 * stands alone, and most swallow exceptions, falling back to a default value or doing nothing.
 */
package com.android.framework.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * 系统工具方法类
 *
 */
public class ToolUtil {
	/**
	 * 取得输入的sdk版本号(数字)
	 * 
	 * @return
	 */
	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			// Build.VERSION.SDK is the API level as a string, e.g. "19" gives 19; a non-numeric
			// value gives 0.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
	
	/**
	 * 根据name 获取系统属性（主要通过缩写读取model编译属性）
	 * @param name
	 * @return
	 */
	public static String getSystemProperties(String name,String defaultVal){
		try{
			String value = android.os.SystemProperties.get(name);
    		// Blank values fall through to defaultVal, as does any exception from the lookup.
    		if(!CommonTools.isNullOrBlank(value)&&value.length()!=0)
    			return  value;
		}catch(Exception ex){
		}
		return defaultVal;
	}
	
	/**
	 * 判断指定的应用是否已经安装
	 * 
	 * @param context
	 * @return
	 */
	public static int isPackInstalled(String packageName, Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			// The versionCode is the result, so 0 means not installed and an installed package
			// returns its code.
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException error) {
			return 0;
		}
	}
	
	/**
	 * 根据String比较是否是运行状态
	 * @param context
	 * @return
	 */
	public static boolean isTopActivy(String className ,Context context) {
		try {
			String cmdName=null;
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the top task is examined, and the match is a substring test on
	        // ComponentName.toString(), so className may be a package, a class or part of either;
	        // an exception such as an empty task list returns true.
	        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
	        if(runningTaskInfos != null)
	           cmdName = (runningTaskInfos.get(0).topActivity).toString();
	        if(cmdName==null)
	        	return false;
	        return cmdName.indexOf(className)>-1;
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * 根据包名运行应用
	 * @param pkgName
	 * @param c
	 */
	public static void openApp(String pkgName, Context c){
		try {
			
	        final PackageManager pm = c.getPackageManager();
	        final PackageInfo inf = pm.getPackageInfo(pkgName, 0);
	        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setPackage(inf.packageName);
	        // Takes the package's first launcher activity; when there is none, next() throws and
	        // the catch makes the call a no-op, as it does for an unknown package.
	        final ResolveInfo mainActivity = pm.queryIntentActivities(intent, 0).iterator().next();
	        if(mainActivity!=null){
		        final String packageName = mainActivity.activityInfo.packageName;
		        final String activityName = mainActivity.activityInfo.name;
		        final Intent intent_open = new Intent(Intent.ACTION_MAIN);
		        intent_open.addCategory(Intent.CATEGORY_LAUNCHER);
		        final ComponentName componentName = new ComponentName(packageName, activityName);
		        intent_open.setComponent(componentName);
		        // NEW_TASK lets a non-Activity context start the activity; RESET_TASK_IF_NEEDED
		        // brings an existing task back to its launch state.
		        intent_open.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
		        c.startActivity(intent_open);
	        }
	    } catch (Exception e) {}
	}
	
	/**
	 * install app
	 * @param path
	 * @param c
	 */
	public static void openSystemInstall(String path, Context c){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    	// Required when c is not an Activity; errors from startActivity are not caught here.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	c.startActivity(intent);
	}
	
	/**
	 * 设置系统属性
	 * @param key
	 * @param value
	 */
	public static void setSystemProperties(String key,String value){
		try{
			// Failures are swallowed, so callers get no signal.
			android.os.SystemProperties.set(key, value);			
		}catch(Exception ex){
		}	
	}
}
