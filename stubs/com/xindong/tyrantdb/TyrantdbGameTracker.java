/*
 * Stand-in for the TyrantDB game tracker (com.xindong.tyrantdb.TyrantdbGameTracker): sends
 * nothing anywhere; each call only writes a log line.
 */
package com.xindong.tyrantdb;

import android.util.Log;

public class TyrantdbGameTracker {
	private TyrantdbGameTracker() {
	}

	public static void onChargeOnlySuccess(String orderId, String productId, int amount, String currency,
			long virtualCurrencyAmount, String payment) {
		Log.d("TyrantdbGameTracker", "onChargeOnlySuccess(" + orderId + ", " + productId + ", " + amount
				+ ", " + currency + ", " + virtualCurrencyAmount + ", " + payment + ")");
	}
}
