/*
 * Applies an /api/showad response. A ret of 99002 is only logged. Otherwise the ad url and delay
 * are stored on the model. If that url differs from the address in CometPreferences, the new url
 * is saved and a one-time alarm is set to broadcast a TxwyAd intent to TxwyBroadcastReceiver.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ShowAdResultRunnable implements Runnable {
	private final Activity ctx; 
	private final JSONObject json;

	ShowAdResultRunnable(ShowAdThread showAdThread, JSONObject json,
			Activity ctx) {
		this.json = json;
		this.ctx = ctx;
	}

	public void run() {
		if (this.json.has("ret")) {
			try {
				if (this.json.getString("ret").equals("99002")) {
					Log.d("api/showad not open ret:", this.json.getString("ret"));
				} else {
					PassportHelper.model(ctx).txwy_ad_url = this.json.getString("url");
					PassportHelper.model(ctx).txwy_ad_delay = this.json.getInt("delay");
					Log.d("api/showad", this.json.getString("url"));
					Log.d("Preferences Address Before",
							CometPreferences.getAddress());
					// Because the url is checked against the saved address, a given url schedules
					// the alarm only once, and later responses with the same url return here.
					if (CometPreferences.getAddress().equals(
							this.json.getString("url"))) {
						return;
					} else {
						CometPreferences
								.saveAddress(this.json.getString("url"));
						Log.d("Preferences Address After Save",
								CometPreferences.getAddress());
						Intent m_txwyad_intent = new Intent();
						m_txwyad_intent.putExtra("FLAG", "TxwyAd");
						m_txwyad_intent.setClass(this.ctx,
								TxwyBroadcastReceiver.class);
						PendingIntent txwyadIntent = PendingIntent
								.getBroadcast(this.ctx, 3, m_txwyad_intent, 0);
						// The delay is in seconds, so a delay of 30 becomes 30000 ms before the
						// alarm fires.
						CometPassport.TxwyAlarmService(this.ctx,
								PassportHelper.model(ctx).txwy_ad_delay * 1000L,
								"Once", 100000L, txwyadIntent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("api/showad error", this.json.toString());
		}

	}
}
