/*
 * Stand-in for the Korean store's payment service (com.culturelandstore.android.payment.Payment).
 * A billing stand-in that answers unpaid. auth() signs in (signInCallBack {"retCode":"0000"})
 * and makes isLogin() true; getProducts() answers productsCallBack with the products listed for
 * that store app id through addProduct(); pay() answers paymentCallBack with a fresh control
 * code only when a test's own call allowPayment(productCode) let that product through (one
 * payment per allowance), and otherwise closeCallBack {"retCode":"9999"} (store closed, unpaid).
 * Every callback is posted to the main looper, as the store's own screen would answer.
 */
package com.culturelandstore.android.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Payment {
	private static final String TAG = "Payment";
	private static final String RET_OK = "0000";
	private static final String RET_CLOSED = "9999";

	/** store app id -> (product code -> product JSON) */
	private static final Map<String, Map<String, JSONObject>> sProducts = new HashMap<String, Map<String, JSONObject>>();
	/** product code -> payments allowed */
	private static final Map<String, Integer> sAllowed = new HashMap<String, Integer>();
	private static long sLastControlCode;

	private boolean mTestMode;
	private boolean mLogin;
	private callBackListener mListener;

	public Payment(Activity activity) {
	}

	/** Lists a product in the store of the given app id (the data source of getProducts). */
	public static void addProduct(String appId, String code, String name, int price) {
		Map<String, JSONObject> products = sProducts.get(appId);
		if (products == null) {
			products = new LinkedHashMap<String, JSONObject>();
			sProducts.put(appId, products);
		}
		JSONObject product = new JSONObject();
		try {
			product.put("code", code);
			product.put("name", name);
			product.put("price", price);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		products.put(code, product);
	}

	/** Lets the next payment of the product through (a test's own call only). */
	public static void allowPayment(String productCode) {
		Integer count = sAllowed.get(productCode);
		sAllowed.put(productCode, count == null ? 1 : count + 1);
	}

	public void setTestMode(boolean testMode) {
		mTestMode = testMode;
	}

	public void addcallBackListener(callBackListener listener) {
		mListener = listener;
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void auth(String appId) {
		Log.d(TAG, "auth(" + appId + ")");
		mLogin = true;
		final String response = retCode(RET_OK).toString();
		post(new Runnable() {
			public void run() {
				mListener.signInCallBack(response);
			}
		});
	}

	public void getProducts(String appId) {
		JSONArray data = new JSONArray();
		Map<String, JSONObject> products = sProducts.get(appId);
		if (products != null) {
			for (JSONObject product : products.values()) {
				data.put(product);
			}
		}
		JSONObject json = retCode(RET_OK);
		try {
			json.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		final String response = json.toString();
		Log.d(TAG, "getProducts(" + appId + "): " + data.length() + " products");
		post(new Runnable() {
			public void run() {
				mListener.productsCallBack(response);
			}
		});
	}

	public void pay(String storeCode, String extra, String productCode, String appId, String payType,
			String phoneNumber, String memberControlCode, String packageName) {
		Integer count = sAllowed.get(productCode);
		if (count == null || count == 0) {
			Log.d(TAG, "pay(" + appId + ", " + productCode + ", test=" + mTestMode + "): not allowed, closed");
			final String response = retCode(RET_CLOSED).toString();
			post(new Runnable() {
				public void run() {
					mListener.closeCallBack(response);
				}
			});
			return;
		}
		sAllowed.put(productCode, count - 1);
		JSONObject json = retCode(RET_OK);
		try {
			JSONObject data = new JSONObject();
			data.put("controlCode", newControlCode());
			json.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		final String response = json.toString();
		Log.d(TAG, "pay(" + appId + ", " + productCode + ", test=" + mTestMode + "): paid " + response);
		post(new Runnable() {
			public void run() {
				mListener.paymentCallBack(response);
			}
		});
	}

	private static synchronized String newControlCode() {
		long code = System.currentTimeMillis();
		if (code <= sLastControlCode) {
			code = sLastControlCode + 1;
		}
		sLastControlCode = code;
		return "CS" + code;
	}

	private static JSONObject retCode(String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("retCode", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private void post(final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					callback.run();
				}
			}
		});
	}
}
