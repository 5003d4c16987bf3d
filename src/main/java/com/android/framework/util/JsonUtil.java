/*
 * Turns JSON text into a WArrayList of WMap rows, and turns a WMap back into a JSON-like string.
 * parseJson takes a top-level array, or the array under a named key of a top-level object, and
 * makes one WMap per element. A value that is an array of objects becomes a nested WArrayList one
 * level deep. parseJsonMany also accepts a single top-level object and hands nested object arrays
 * to parseJson, so nesting is expanded one level further. Both return null for blank input, an
 * empty or missing array, or any parse failure.
 */
package com.android.framework.util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil
{
    /**
     * 解析json数据
     */
    public static WArrayList parseJson(String strData, String firstLable)
    {
        WArrayList dataList = null;
        if (!CommonTools.isNullOrBlank(strData))
        {
            try
            {
                JSONObject rjobj = null;
                JSONArray inJsonArray = null;
                JSONObject jObject = null;
                JSONTokener arayJs = new JSONTokener(strData);
                if (null != arayJs)
                {
                    if (!CommonTools.isNullOrBlank(firstLable))
                    {
                        // With a label the text must start with an object; a top-level array makes
                        // this cast throw, and the outer catch returns null. A missing or
                        // non-array value under the label leaves inJsonArray null, so the result
                        // is null.
                        rjobj = (JSONObject) arayJs.nextValue();
                        if (rjobj != null)
                            inJsonArray = rjobj.optJSONArray(firstLable);
                    }
                    else
                    {
                        try
                        {
                            // Without a label the whole text must be an array; anything else
                            // yields null.
                            inJsonArray = new JSONArray(strData);
                        }
                        catch (Exception ex)
                        {
                            inJsonArray = null;
                        }
                    }
                    if (inJsonArray != null && inJsonArray.length() > 0)// 第一个
                    {
                        dataList = new WArrayList();
                        for (int i = 0; i < inJsonArray.length(); i++)
                        {
                            // Every element must be an object; a string or number element makes
                            // getJSONObject throw, and the whole result becomes null.
                            jObject = inJsonArray.getJSONObject(i);
                            @SuppressWarnings("unchecked")
                            Iterator<String> iterator = jObject.keys();
                            WMap rep = new WMap();

                            while (iterator.hasNext())
                            {
                                String key = iterator.next();
                                // The value's JSON text. For an array, any { in it is taken to
                                // mean it holds objects: [{"a":1}] is expanded into a list, while
                                // [1,2] is stored as the JSONArray itself.
                                String value = "" + jObject.get(key);
                                WArrayList second = new WArrayList();
                                // 第二个
                                if (jObject.get(key) instanceof JSONArray && value.lastIndexOf("{") > -1)
                                {
                                    JSONArray inJsonArray2 = new JSONArray(value);
                                    for (int j = 0; j < inJsonArray2.length(); j++)
                                    {
                                        JSONObject jObject2 = inJsonArray2.getJSONObject(j);
                                        @SuppressWarnings("unchecked")
                                        Iterator<String> iterator2 = jObject2.keys();
                                        WMap rep2 = new WMap();
                                        while (iterator2.hasNext())
                                        {
                                            String key2 = iterator2.next();
                                            // Second-level values are stored as org.json returns
                                            // them, so deeper arrays or objects stay JSONArray or
                                            // JSONObject.
                                            rep2.put(key2, jObject2.get(key2));
                                        }
                                        second.add(rep2);
                                    }
                                    rep.put(key, second);
                                }
                                else
                                    rep.put(key, jObject.get(key));
                            }
                            dataList.add(rep);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure discards the rows already built and returns null.
                dataList = null;
                e.printStackTrace();

            }
        }
        return dataList;
    }

    /**
     * Like parseJson, except that on the unlabeled path a text that is not an array is parsed as
     * one object and returned as a one-row list. Nested arrays of objects are handed to parseJson,
     * so their own object arrays are expanded once more.
     */
    public static WArrayList parseJsonMany(String strData, String firstLable)
    {
        WArrayList dataList = null;
        if (!CommonTools.isNullOrBlank(strData))
        {
            try
            {
                JSONObject rjobj = null;
                JSONArray inJsonArray = null;
                JSONObject jObject = null;
                JSONTokener arayJs = new JSONTokener(strData);
                // With a label, the path is the same as in parseJson; the single-object fallback
                // below applies only when no label is given.
                if (!CommonTools.isNullOrBlank(firstLable))
                {
                    if (null != arayJs)
                        rjobj = (JSONObject) arayJs.nextValue();
                    if (rjobj != null)
                        inJsonArray = rjobj.optJSONArray(firstLable);
                }
                else
                {
                    try
                    {
                        inJsonArray = new JSONArray(strData);
                    }
                    catch (Exception ex)
                    {
                        jObject = new JSONObject(strData);
                        if (jObject != null && jObject.length() > 0)
                        {
                            dataList = new WArrayList();
                            @SuppressWarnings("unchecked")
                            Iterator<String> iterator = jObject.keys();
                            WMap rep = new WMap();
                            while (iterator.hasNext())
                            {
                                String key = iterator.next();
                                // Blank keys are skipped on both paths here, while parseJson keeps
                                // them.
                                if (!CommonTools.isNullOrBlank(key))
                                {
                                    String value = "" + jObject.get(key);
                                    JSONArray inJsonArray3 = null;
                                    // 第二个
                                    if (jObject.get(key) instanceof JSONArray && value.lastIndexOf("{") > -1)
                                    {
                                        inJsonArray3 = new JSONArray(value);
                                    }
                                    if (inJsonArray3 != null && inJsonArray3.length() > 0)
                                    {
                                        // parseJson returns null if any nested element is not an
                                        // object, so that key maps to null instead of failing the
                                        // whole parse.
                                        rep.put(key, parseJson(value, ""));
                                    }
                                    else
                                        rep.put(key, jObject.get(key));
                                }
                            }
                            dataList.add(rep);
                            // Returns one row early. An empty object falls through instead, with
                            // inJsonArray still null, so the method returns null.
                            return dataList;
                        }
                    }
                }
                if (inJsonArray != null && inJsonArray.length() > 0)
                {
                    dataList = new WArrayList();
                    for (int i = 0; i < inJsonArray.length(); i++)
                    {
                        jObject = inJsonArray.getJSONObject(i);
                        @SuppressWarnings("unchecked")
                        Iterator<String> iterator = jObject.keys();
                        WMap rep = new WMap();
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            if (!CommonTools.isNullOrBlank(key))
                            {
                                String value = "" + jObject.get(key);
                                JSONArray inJsonArray3 = null;
                                // 第二个
                                if (jObject.get(key) instanceof JSONArray && value.lastIndexOf("{") > -1)
                                {
                                    inJsonArray3 = new JSONArray(value);
                                }
                                if (inJsonArray3 != null && inJsonArray3.length() > 0)
                                {
                                    rep.put(key, parseJson(value, ""));
                                }
                                else
                                    rep.put(key, jObject.get(key));
                            }
                        }
                        dataList.add(rep);
                    }
                }

            }
            catch (Exception e)
            {
                dataList = null;
                e.printStackTrace();

            }
        }
        return dataList;
    }
    
    /**
     * Builds single-quoted key:value pairs from each entry's toString; for example a=1, b=x gives
     * {'a':'1','b':'x'} and an empty map gives {}. Quotes inside keys or values are not escaped,
     * so the result is not strict JSON.
     */
    public static String WMapToJson(WMap map)
    {
    	String returnval = "{";
    	final String separator=",";
    	// 遍历map中的键
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
        	returnval+="'"+entry.getKey()+"':";
        	returnval+="'"+entry.getValue()+"'"+separator;
        }
        // The separator is always the last character written, so this strips the trailing comma;
        // with an empty map there is none, and "{" is left as is.
        int index = returnval.lastIndexOf(separator);
        if (index > -1)
            returnval= returnval.substring(0,index);
        return returnval+"}";
    }
}
