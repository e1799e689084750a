/*
 * Wraps one private preferences file named sp with string put and get helpers, a full clear, and a
 * comma-separated history list per key. All writes go through one shared Editor and are committed
 * synchronously right away.
 */
package com.bellerel.fastorder.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Function：SharedPreferences操作类
 */
public class SharedPreferencesUtil {  
  
    private final static SharedPreferences sharedPreferences = ApplicationUtils.getContext().
            getSharedPreferences("sp", Context.MODE_PRIVATE);  
  
    /**
     * The Editor is created once and reused. Each write method commits, so pending edits never
     * outlive a call.
     */
    private final static Editor editor = sharedPreferences.edit();  
  
    /** 
     * 放数据 
     * @param map 
     */  
    public static void putData(Map<String,String> map){  
        for(Entry<String,String> entry:map.entrySet()){  
            editor.putString(entry.getKey(), entry.getValue());  
        }  
        editor.commit();  
    }  

    public static void putData(String key,String value){ 
        editor.putString(key, value);  
        editor.commit();
    }  
  
    /** 
     * 取数据
     * @param map 
     * @return  
     */  
    public static Map<String,String> getData(Map<String,String> map){  
        // Each requested key maps to its stored value, or to the default supplied as that key's
        // map value.
        Map<String,String> resultMap = new HashMap<String,String>();  
        for(Entry<String,String> entry:map.entrySet()){  
            String key = entry.getKey();  
            String defaultValue = entry.getValue();  
            String sValue = sharedPreferences.getString(key, defaultValue);  
            resultMap.put(key, sValue);  
        }  
        return resultMap;  
  
    }  

    public static String getData(String key,String defaultValue){ 
        return sharedPreferences.getString(key, defaultValue);
  
    }

    public static void clearData(){
        editor.clear();
        editor.commit();
    }

    /**
     * 存储历史记录数据
     * */
    public static void putHistoryData(String key,String value){
        // Skips a value that is already present; otherwise it appends the value plus a trailing
        // comma. Example: stored a,b, plus c gives a,b,c, while adding a leaves it unchanged. A
        // value that contains a comma is stored, but it splits into parts when read back.
        String historys = getData(key, "");
        String[] history_list =  historys.split(",");
        for(String history : history_list){
            if(value.equals(history)){
                return;
            }
        }
        if(StringUtils.isEmpty(historys)){
            putData(key, value + ",");
        } else {
            putData(key, new StringBuilder(historys).append(value + ",").toString());
        }
    }

    /**
     * 取历史记录数据
     * */
    public static String[] getHistoryData(String key,String defaultValue){
        String historys = getData(key, "");
        // split drops trailing empty strings, so a,b, reads back as [a, b]. With nothing stored,
        // the array holds one empty string.
        return historys.split(",");
    }
}
