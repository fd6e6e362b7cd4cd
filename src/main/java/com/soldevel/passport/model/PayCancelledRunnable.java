/*
 * Runnable that reports a cancelled payment by passing its mark string to txwyPayCancelled on the
 * passport delegate. It finds the model through CometOptions.appActivity, not a stored activity.
 */
package com.soldevel.passport.model;

import android.util.Log;

class PayCancelledRunnable implements Runnable {
	private final String mark;
	final CometPassport passport;

	PayCancelledRunnable(CometPassport passport, String mark) {
		this.passport = passport;
		this.mark = mark;
	}

	@Override
	public void run() {
		Log.d("PassportIabHelper", "sdk txwyPayCancelled start");
		PassportHelper.model(CometOptions.appActivity).m_passport_delegete
				.txwyPayCancelled(this.mark);
		Log.d("PassportIabHelper", "sdk txwyPayCancelled end");
	}
}
