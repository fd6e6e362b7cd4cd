/*
 * Reads device_id from UPreference and, if it is empty, stores a new random UUID there. Later
 * calls return that same string until the preference is cleared.
 */
package com.soldevel.passport.model;

import android.content.Context;

import java.util.UUID;

// 本机标识：第一次取时生成，之后一直不变
public class DeviceHelper {
	public static String getDeviceID() {
		// PassportHelper 自己的 context：SDK 的画面还没开时 CometOptions.appActivity 是 null
		Context ctx = PassportHelper.model(CometOptions.appActivity).ctx;
		String id = UPreference.getString(ctx, "device_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			UPreference.putString(ctx, "device_id", id);
		}
		return id;
	}
}
