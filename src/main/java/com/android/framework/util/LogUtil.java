/*
 * Wraps android.util.Log so nothing is logged unless the static isDebug flag is true. Both Log
 * overloads write at error level and Log_info at info level, using TAG unless a tag is passed.
 */
package com.android.framework.util;

import android.util.Log;

public class LogUtil
{
    public static String TAG = "qjp";
    /**
     * Starts false, so all logging, including HttpUtil's network details, stays off until it is
     * set.
     */
    public static boolean isDebug = false;

    /**
     * E
     */
    public static void Log(String logInfo)
    {
        if (isDebug)
        {
            Log.e(TAG, logInfo);
        }
    }

    /**
     * E
     */
    public static void Log(String tagiser, String logInfo)
    {
        if (isDebug)
        {
            Log.e(tagiser, logInfo);
        }
    }

    /**
     * I
     */
    public static void Log_info(String logInfo)
    {
        if (isDebug)
        {
            Log.i(TAG, logInfo);
        }
    }

}
