package com.soldevel.passport.model;

import java.util.UUID;

// 本机标识：第一次取时生成，之后一直不变
public class DeviceHelper {
	public static String getDeviceID() {
		String id = UPreference.getString(CometOptions.appActivity, "device_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			UPreference.putString(CometOptions.appActivity, "device_id", id);
		}
		return id;
	}
}
