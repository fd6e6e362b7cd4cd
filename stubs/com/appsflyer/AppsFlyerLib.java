/*
 * Stand-in for the AppsFlyer tracker (com.appsflyer.AppsFlyerLib): sends nothing anywhere;
 * each call only writes a log line.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	private AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String key) {
		Log.d(TAG, "setAppsFlyerKey(" + key + ")");
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "sendTracking");
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.d(TAG, "setCurrencyCode(" + currencyCode + ")");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.d(TAG, "sendTrackingWithEvent(" + eventName + ", " + eventValue + ")");
	}
}
