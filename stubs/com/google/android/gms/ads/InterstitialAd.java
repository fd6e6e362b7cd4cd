/*
 * Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd).
 * An ad service stand-in: it loads no ad. loadAd() posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to
 * the main looper, so the report reaches a listener set right after loadAd(); isLoaded() stays
 * false and show() only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";

	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.d(TAG, "loadAd(" + mAdUnitId + "): no ad to load");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.d(TAG, "show(" + mAdUnitId + "): no ad loaded");
	}
}
