/*
 * Wraps one private SharedPreferences file behind static calls. Every call looks the file up by
 * name, reads return the given default when the key is absent, and each write opens an editor,
 * makes one change and commits it. commit runs synchronously on the calling thread and its success
 * flag is returned. Reading a key stored as another type throws ClassCastException from
 * SharedPreferences.
 */
package com.bratetra.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存取数据工具类
 * 
 */
public class SharedHelper {

	/**
	 * Name of the single preferences file; changing it switches every call to a different store,
	 * empty at first.
	 */
	private static String name = "ShareData";

	/**
	 * 清除数据
	 * 
	 * @param context
	 * @return
	 */
	public static boolean clear(Context context) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.clear();
		// commit writes to disk before returning and returns false if the write fails.
		return editor.commit();
	}

	/**
	 * 取得SharedPreferences
	 * 
	 * @return
	 */
	public static SharedPreferences getSharedPreference(Context context) {
		SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return settings;
	}

	/**
	 * 是否存在该key
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean isExist(Context context, String key) {
		return getSharedPreference(context).contains(key);
	}

	/**
	 * defaultValue is unboxed, so passing null throws NullPointerException.
	 */
	public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
		return getSharedPreference(context).getBoolean(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, Boolean value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * Same unboxing as getBoolean: a null defaultValue throws NullPointerException.
	 */
	public static float getFloat(Context context, String key, Float defaultValue) {
		return getSharedPreference(context).getFloat(key, defaultValue);
	}

	public static boolean putFloat(Context context, String key, float value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getSharedPreference(context).getInt(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getSharedPreference(context).getLong(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getSharedPreference(context).getString(key, defaultValue);
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putString(key, value);
		// Putting a null value has the same effect as remove for this key.
		return editor.commit();
	}

	/**
	 * 移除key的值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean remove(Context context, String key) {
		SharedPreferences.Editor mEditor = getSharedPreference(context).edit();
		mEditor.remove(key);
		return mEditor.commit();
	}
}
