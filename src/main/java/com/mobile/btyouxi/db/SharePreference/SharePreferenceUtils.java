/*
 * Static helpers that read or write one value in the SharedPreferences file chosen by sp_name,
 * opened in MODE_PRIVATE on every call. Writers use an editor and commit, so the value is written
 * to storage before the method returns, and commit's boolean result is dropped. Readers return
 * default_value when the key is absent. The String constants name keys or files;
 * REQUEST_FILESIEZE_SP is the file the request counters use.
 */
package com.mobile.btyouxi.db.SharePreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
	public static final String CODE = "code";
	
	public static final String FIRST_SHARE_LOGIN = "share_login";
	public static final String LISTVIEW_FRESH_SP = "freshTime";
	public static final String REQUEST_FILESIEZE_SP = "request_fileSieze_num";
	public static final String LOGIN_SP = "login";
	public static void putBoolean(String key, boolean value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(String key, boolean default_value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.getBoolean(key, default_value);
	}
	
	public static void putString(String key, String value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
	
	public static String getString(String key,String default_value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.getString(key, default_value);
	}
	
	/**
	 * Same effect as putString: the value is stored under key in the same way.
	 */
	public static void putReadString(String key, String value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
	
	public static void putInt(String key, int value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}
	
	/**
	 * A key stored with another type makes getInt throw ClassCastException rather than return the
	 * default.
	 */
	public static int getInt(String key,int default_value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.getInt(key, default_value);
	}
	
	public static void putLong(String key, long value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}
	
	public static long getLong(String key,long default_value, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.getLong(key, default_value);
	}
	
	/**
	 * Deletes only this key; other entries in the sp_name file stay.
	 */
	public static void remove(String key, Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}
	
	/**
	 * Removes every entry in the sp_name file, including keys not named by this class.
	 */
	public static void clear(Context context, String sp_name) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
