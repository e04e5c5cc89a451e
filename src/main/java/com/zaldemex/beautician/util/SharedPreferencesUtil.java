/*
 * Saves and reads values in the private preferences file "beautician_data". Booleans are stored as
 * booleans and anything else as String.valueOf text, so an Integer that is written comes back as a
 * String.
 */
package com.zaldemex.beautician.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量数据的保存与读取；值的类型跟随写入的值或读取时的默认值（Boolean 或 String）。
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "beautician_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply commits the change to memory at once and writes to disk in the background, without
        // blocking the caller.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any default that is not a Boolean is cast to String, so callers must pass a String or
        // null here.
        return sp.getString(key, (String) defaultValue);
    }
}
