/*
 * Stand-in for Google Mobile Ads' listener (com.google.android.gms.ads.AdListener): callbacks
 * that do nothing unless overridden. The stand-in InterstitialAd only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
