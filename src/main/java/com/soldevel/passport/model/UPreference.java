/*
 * Static get and put helpers over one private SharedPreferences file. Each getter returns the
 * given default when the key is absent, and each putter writes one key and commits it.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;

// PassportHelper 的状态存取
public class UPreference {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("txwy.upreference", Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String def) {
		return prefs(ctx).getString(key, def);
	}

	public static int getInt(Context ctx, String key, int def) {
		return prefs(ctx).getInt(key, def);
	}

	public static boolean getBoolean(Context ctx, String key, boolean def) {
		return prefs(ctx).getBoolean(key, def);
	}

	public static void putString(Context ctx, String key, String value) {
		// commit() writes synchronously before returning; its success flag is dropped here.
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void putInt(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}
}
