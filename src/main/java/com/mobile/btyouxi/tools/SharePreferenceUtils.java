/*
 * Static helpers read and write single values in a named private SharedPreferences file. Every
 * call opens the file by sp_name, so callers pass both the key and the file name each time. Writes
 * use commit, which stores synchronously and blocks the calling thread until done. Reads return
 * defValue when the key is absent. The constants are names for callers to pass in.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {

	public static final String LISTVIEW_FRESH_SP = "freshTime";
	public static final String LOGIN_SP = "login";
	public static final String FIRST_SHARE_LOGIN = "share_login";
	public static final String CODE = "code";

	public static void putBoolean(String key, boolean value, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		// commit writes to disk before returning, unlike apply; a call on the main thread waits
		// for the write.
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		// If the key holds a value of another type, SharedPreferences throws ClassCastException
		// instead of returning defValue; the same holds for the other getters.
		return sp.getBoolean(key, defValue);
	}

	public static void putString(String key, String value, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * Stores the value exactly as putString does, so it is read back with getString.
	 */
	public static void putReadString(String key, String value, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value, Context ctx, String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		// Ints and longs are separate types here: a value stored with putInt must be read with
		// getInt, not getLong.
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	public static void putLong(String key, long value, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}

	public static long getLong(String key, long defValue, Context ctx,
			String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}

	/**
	 * Deletes one key; a later get returns defValue.
	 */
	public static void remove(String key, Context ctx, String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}

	/**
	 * Empties every key in the named file, not only the keys set through this class.
	 */
	public static void clear(Context ctx, String sp_name) {
		SharedPreferences sp = ctx.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

}
