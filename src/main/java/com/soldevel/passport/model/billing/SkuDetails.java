/*
 * Holds the listing fields of one store product. They are parsed once in the constructor from a
 * JSON string and are afterwards only read through getters.
 */
package com.soldevel.passport.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    String mCur;
    String mItemType;
    int mAmount;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // The item type defaults to "inapp" when none is given.
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        // optString returns an empty string for a missing key, so absent fields never stop
        // parsing; only malformed JSON throws.
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");

        // Micros are divided down to whole units with integer division, which drops the fraction:
        // 1990000 micros gives 1, and a missing field gives 0.
        mAmount = (int)(o.optLong("price_amount_micros") / 1000 / 1000);
        mCur = o.optString("price_currency_code");
    }
    
    public int getAmount() {
    		return mAmount;
    }
    public String getCur() {
    	return mCur;
    }
    public String getDescription() {
    	return mDescription;
    }
    public String getPrice() {
    	return mPrice;
    }
    public String getSku() {
    	return mSku;
    }
    public String getTitle() {
    	return mTitle;
    }
    public String getType() {
    	return mType;
    }

    @Override
    public String toString() {
        // Returns the raw JSON as it was received, not the parsed fields.
        return "SkuDetails:" + mJson;
    }
}
