/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest): the error
 * codes handed to AdListener.onAdFailedToLoad and an empty request built by Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
