/*
 * Loads the properties on the first lookup and answers every later lookup from that same table.
 * Keys are the app id and setting name joined with a dot. Typed helpers read values as booleans,
 * comma-split lists or strings, each with a default when the key is absent.
 */
package com.soldevel.passport.model;

import java.io.InputStream;
import java.util.Properties;

/**
 * Per-app settings, read from gameinfo.properties beside this class ("appid.key=value"). An app
 * id with no entry gets the defaults below.
 */
public class GameInfo {
	private static Properties settings;

	static String get(String appid, String key, String def) {
		// If the resource is missing or unreadable, the exception is logged and the table stays
		// empty or partly loaded. It is not retried, so lookups then return their defaults.
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = GameInfo.class.getResourceAsStream("gameinfo.properties");
				settings.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For example, app id 1001 and key tapjoy look up "1001.tapjoy".
		return settings.getProperty(appid + "." + key, def);
	}

	private static boolean is(String appid, String key, boolean def) {
		// Anything other than "true", ignoring case, reads as false, e.g. "yes" gives false.
		return Boolean.parseBoolean(get(appid, key, String.valueOf(def)));
	}

	private static String[] list(String appid, String key) {
		String value = get(appid, key, "");
		// An empty or missing value gives null, not an empty array.
		return value.length() == 0 ? null : value.split(",");
	}

	public static String geAFId(String appid) {
		return get(appid, "afId", "");
	}

	public static boolean getIsClose(String appid) {
		return is(appid, "isClose", false);
	}

	public static boolean getIsTerms(String appid) {
		return is(appid, "isTerms", false);
	}

	public static String[] getKoreaCSAppid(String appid) {
		String[] cs = list(appid, "koreaCSAppid");
		// Falls back to a two-element array of empty strings instead of null.
		return cs == null ? new String[] { "", "" } : cs;
	}

	public static String getMetaps(String appid) {
		return get(appid, "metaps", "");
	}

	public static String[] getParty(String appid) {
		return list(appid, "party");
	}

	public static boolean getRatingKo(String appid) {
		return is(appid, "ratingKo", false);
	}

	public static String getTalkingDataID(String appid) {
		return get(appid, "talkingData", "");
	}

	public static String getTyrant(String appid) {
		return get(appid, "tyrant", "");
	}

	public static boolean guestOpen(String appid) {
		// Defaults to true, unlike the other flags here.
		return is(appid, "guestOpen", true);
	}

	public static boolean isOldGame(String appid) {
		return is(appid, "isOldGame", false);
	}
}
