/*
 * Stand-in for the Google Play in-app billing service (com.android.vending.billing). A billing
 * stand-in that answers unpaid, kept in process-wide static state:
 * - putSkuDetails() lists a product's details JSON as Play gives it, keyed by "productId" (the
 *   data source a test or the example uses); getSkuDetails() answers the listed ones;
 * - buy() answers ITEM_UNAVAILABLE for an unlisted sku, USER_CANCELED unless a test's own call
 *   allowPurchase(sku) let the next purchase of that sku through, and otherwise OK with the
 *   purchase data (fresh order id and purchase token) and an empty signature;
 * - consume() answers OK once for each token that buy() issued, ITEM_NOT_OWNED otherwise;
 * - reset() clears everything.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** productId -> details JSON */
	private static final Map<String, String> sSkuDetails = new HashMap<String, String>();
	/** productId -> purchases allowed */
	private static final Map<String, Integer> sAllowed = new HashMap<String, Integer>();
	/** purchase tokens issued and not yet consumed */
	private static final Set<String> sTokens = new HashSet<String>();
	private static long sOrderSeq;

	private InAppBillingService() {
	}

	/** Lists a product: its details JSON as Play gives it, keyed by its "productId". */
	public static synchronized void putSkuDetails(String skuDetailsJson) {
		try {
			sSkuDetails.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Lets the next purchase of the sku through (a test's own call only). */
	public static synchronized void allowPurchase(String sku) {
		Integer count = sAllowed.get(sku);
		sAllowed.put(sku, count == null ? 1 : count + 1);
	}

	public static synchronized void reset() {
		sSkuDetails.clear();
		sAllowed.clear();
		sTokens.clear();
	}

	public static synchronized ArrayList<String> getSkuDetails(String packageName, List<String> skus) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			String json = sSkuDetails.get(sku);
			if (json != null) {
				details.add(json);
			}
		}
		return details;
	}

	public static synchronized Bundle buy(String packageName, String sku, String developerPayload) {
		Bundle result = new Bundle();
		if (!sSkuDetails.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
			return result;
		}
		Integer count = sAllowed.get(sku);
		if (count == null || count == 0) {
			result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			return result;
		}
		sAllowed.put(sku, count - 1);
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "GPA." + System.currentTimeMillis() + "-" + (++sOrderSeq));
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload);
			purchase.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		sTokens.add(token);
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putString("INAPP_PURCHASE_DATA", purchase.toString());
		result.putString("INAPP_DATA_SIGNATURE", "");
		return result;
	}

	public static synchronized int consume(String packageName, String purchaseToken) {
		return sTokens.remove(purchaseToken) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
