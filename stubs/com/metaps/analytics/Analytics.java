/*
 * Stand-in for the Metaps analytics tracker (com.metaps.analytics.Analytics): sends nothing
 * anywhere; each call only writes a log line.
 */
package com.metaps.analytics;

import android.util.Log;

public class Analytics {
	private Analytics() {
	}

	public static void trackPurchase(String productId, int price, String currency) {
		Log.d("Analytics", "trackPurchase(" + productId + ", " + price + ", " + currency + ")");
	}
}
