/*
 * Stand-in for the Party Track tracker (it.partytrack.sdk.Track): sends nothing anywhere;
 * each call only writes a log line.
 */
package it.partytrack.sdk;

import android.util.Log;

public class Track {
	private Track() {
	}

	public static void payment(String itemName, int price, String currency, int itemNum) {
		Log.d("Track", "payment(" + itemName + ", " + price + ", " + currency + ", " + itemNum + ")");
	}
}
