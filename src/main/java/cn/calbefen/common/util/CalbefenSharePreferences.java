/*
 * Reads and writes int and string values in the private preferences file named by NAME.
 */
package cn.calbefen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values.
 */
public class CalbefenSharePreferences {

	private static final String NAME = "calbefen_sdk";

	private final SharedPreferences preferences;

	public CalbefenSharePreferences(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A key must be read with the same type it was written with, or SharedPreferences throws
	 * ClassCastException.
	 */
	public int get(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void put(String key, int value) {
		// commit writes to disk before it returns; its boolean result is ignored.
		preferences.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
