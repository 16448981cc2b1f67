/*
 * Wraps the default shared preferences with overloaded getValue and setValue methods for String,
 * boolean, long and int. Every method shares one static SharedPreferences handle, resolved lazily
 * from the first Context passed in and reused after that. Getters return the typed value boxed as
 * Object, so callers cast it, and setters commit synchronously.
 */
package com.melmenia.smartsecurity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 使用SharePrefenece存储页面中一些简单数据
 */
public class AppUtils {
    String abcString = "dfwef";
    /**
     * Set once and then shared by every method, so later Context arguments are ignored.
     */
    private static SharedPreferences sp = null;

    public static Object getValue(Context context, String key, String defValue) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, defValue);
    }

    public static Object getValue(Context context, String key, Boolean defValue) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defValue);
    }

    /**
     * Overload choice follows the argument's static type, so a default of 0 picks the int version
     * and 0L picks this one.
     */
    public static Object getValue(Context context, String key, long defValue) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, defValue);
    }

    public static Object getValue(Context context, String key, int defValue) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defValue);
    }

    public static void setValue(Context context, String key, String value) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setValue(Context context, String key, boolean is_owner) {
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, is_owner);
        editor.commit();
    }

    public static void setValue(Context context, String key, long last_click) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, last_click);
        editor.commit();
    }

    /**
     * An int literal selects this overload, so a value stored here must be read back with the int
     * getter, because SharedPreferences keeps int and long entries apart.
     */
    public static void setValue(Context context, String key, int cellId) {
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, cellId);
        editor.commit();
    }

}
