/*
 * Stand-in for the Tapjoy offer-wall service (com.tapjoy.Tapjoy). An ad service stand-in:
 * connect() only marks the service connected, there are no offers (showOffers() only logs),
 * and getCurrencyBalance() answers the listener at once, on the calling thread, with the balance
 * a test's own call set with setBalance() (0 by default).
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class Tapjoy {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY_NAME = "points";
	private static boolean sConnected;
	private static int sBalance;

	private Tapjoy() {
	}

	/** Sets the currency balance that getCurrencyBalance answers (a test's own call only). */
	public static void setBalance(int balance) {
		sBalance = balance;
	}

	public static void connect(Context context, String sdkKey) {
		Log.d(TAG, "connect(" + sdkKey + ")");
		sConnected = true;
	}

	public static boolean isConnected() {
		return sConnected;
	}

	public static void showOffers() {
		Log.d(TAG, "showOffers: no offers");
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, sBalance);
	}
}
