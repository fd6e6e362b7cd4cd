/*
 * Runs one in-app purchase as a short-lived Activity: it reads the server id, mark and product id
 * from the launching Intent, signs in to the payment SDK or goes straight to its product list, and
 * prices the requested product from that list. A background thread then asks the pay host for an
 * order id, and the UI thread starts the SDK payment. The SDK's payment callback hands a control
 * code to submit, which confirms with the pay host, and on success reportPayment logs SUBMIT,
 * notifies the passport delegate and trackers, logs CONSUME and finishes. The steps share
 * m_orderId, m_productId, m_mark, the static m_ctx and CometOptions.appActivity, so each step
 * expects the one before it to have filled them; a failure shows an error code and goes through
 * PayCancelled, which also finishes.
 */
package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.culturelandstore.android.payment.Payment;
import com.culturelandstore.android.payment.callBackListener;
import com.metaps.analytics.Analytics;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KoreaCSIapHelper extends Activity {
	static final String TAG = "KoreaCSIapHelper";
	/**
	 * Set in onCreate and used by getIdentifier and showFails, so those two need onCreate to have
	 * run first.
	 */
	public static Activity m_ctx;

	public String m_svrId;
	public String m_mark;
	public String m_productId;
	/**
	 * Written by getOrder's worker thread from the order response and read by submit, so submit
	 * only carries a real order id after getOrder has succeeded.
	 */
	public String m_orderId;
	
    Payment payment;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any SDK call, because every callback and helper below reaches the
		// passport model through CometOptions.appActivity.
		CometOptions.appActivity = KoreaCSIapHelper.this;
		m_ctx = this;

		payment = new Payment(this);
		// Test mode depends only on the logged-in username matching the fixed list in isTestMode.
		if (isTestMode(PassportHelper.model(this).m_uname)) {
			Log.d(TAG, "this is test mode");
			payment.setTestMode(true);
		}

		// The Intent must carry extras; a missing productID comes back as null, matches no product
		// code and ends in the empty-id cancel in getOrder.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		m_svrId = bundle.getString("svrId");
		m_mark = bundle.getString("mark");
		m_productId = bundle.getString("productID");
		PassportHelper.model(this).m_mark = m_mark;
		// Entry 0 is passed as the app id to auth, getProducts and pay; entry 1 is only used as
		// the first argument of pay.
		final String CS[] = GameInfo.getKoreaCSAppid(PassportHelper.model(this).m_appid);

		// Callbacks drive the flow in order: signInCallBack fetches products, productsCallBack
		// calls getOrder, which starts payment.pay, and paymentCallBack calls submit.
		payment.addcallBackListener(new callBackListener() {

			@Override
			public void alertStatusCallBack(String response) {

			}

			@Override
			public void signInCallBack(String response) {
				try {
					JSONObject responseObject = new JSONObject(response);
					String retCode = responseObject.getString("retCode");
					Log.d(TAG, "signin" + responseObject.toString());
					// Only "0000" counts as success; any other code is just logged and starts no
					// further step.
					if (retCode.equals("0000")) {
						payment.getProducts(CS[0]);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}

			@Override
			public void openCallBack() {
			}

			@Override
			public void historyCallBack(String response) {
			}

			@Override
			public void productsCallBack(String response) {
				try {
					JSONObject responseObject = new JSONObject(response);
					Log.d(TAG, "products_info" + responseObject.toString());
					String retCode = responseObject.getString("retCode");
					if (retCode.equals("0000")) {
						Log.d(TAG, "result:" + responseObject.toString());
						JSONArray result = responseObject.getJSONArray("data");
						// Linear scan: the first entry whose "code" equals m_productId supplies
						// the name and integer price sent to getOrder.
						for (int i = 0; i < result.length(); i++) {
							JSONObject obj = result.getJSONObject(i);
							if (obj.getString("code").equals(m_productId)) {
								Log.d(TAG, "productID:" + result.toString());
								
								getOrder(CometOptions.appActivity, m_svrId, m_productId, m_mark, obj.getString("name"), obj.getInt("price"));
								return;
							}
						}
					}
					
					// Reached when retCode is not "0000" or nothing matched; the empty product id
					// makes getOrder show error "10" and cancel.
					getOrder(CometOptions.appActivity, m_svrId, "", m_mark, "", 0);
				} catch (JSONException e) {
					// A response that is not valid JSON or lacks a required key fails with code
					// "10".
					showFails("10");
					PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					e.printStackTrace();
				}
			}

			@Override
			public void paymentCallBack(String response) {
				try {
					JSONObject responseObject = new JSONObject(response);
					String retCode = responseObject.getString("retCode");
					Log.d(TAG, "payment" + responseObject.toString());
					if (retCode.equals("0000")) {
						JSONObject obj = responseObject.getJSONObject("data");
						String controlCode = obj.getString("controlCode");
						// The SDK's controlCode becomes the paymentSeq that submit sends to the
						// server callback.
						submit(controlCode);
					} else {
						// A failed payment is only logged here; the Activity stays open until
						// closeCallBack cancels.
						Log.e(TAG,
								"pay errorMessage:"
										+ responseObject
												.getString("errorMessage"));
					}
				} catch (JSONException e) {
					showFails("10");
					PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					e.printStackTrace();
				}
			}

			@Override
			public void closeCallBack(String response) {
				// Closing the SDK window reports a cancel with the model's mark and finishes this
				// Activity.
				PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
			}
		});
		
		// Starts the chain described at the listener above.
		pay(m_svrId, m_productId, m_mark);
	}

    public void pay(String svrId,String productID, String mark) {
    	Log.d(TAG, "productID:" + productID);
		// A session that is already logged in skips auth and asks for products right away;
		// otherwise signInCallBack asks after a successful auth.
		boolean returnValue = payment.isLogin();
		final String CS [] = GameInfo.getKoreaCSAppid(PassportHelper.model(this).m_appid);
		if (returnValue == true) {
			payment.getProducts(CS[0]);
		} else {
			payment.auth(CS[0]);
		}
    }

    private void getOrder(final Activity ctx, final String svrId,final String productID,final String mark,final String productName,final int price) {

	    // Null or empty id means no product was matched, so the purchase ends with code "10"
	    // before any network call.
	    if (productID == null || productID.length() == 0) {
	    	showFails("10");
			PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
			return;
		}

        // The HTTP order request runs off the UI thread.
        new Thread() {
            public void run() {

                // Price goes as a decimal string with an empty currency and fixed cur=7 and
                // paytype=75; m_uid must parse as an int for %d.
                String post = String.format(
                        Locale.CHINESE,
                        "amount=%s&currency=%s&cur=7&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=75&mark=%s&level=%d",
                        String.valueOf(price), "",
                        PassportHelper.model(ctx).m_appid,
                        m_svrId,
                        Integer.parseInt(PassportHelper.model(ctx).m_uid),
                        CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
                        CometPassport.urlencode(m_mark),
                        PassportHelper.model(ctx).m_incoming_pay_level);
                String url = String.format(Locale.CHINESE,
                        "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                Log.d(TAG, url + "?" + post);
                JSONObject res = HttpHelper.post(url, post);
                String orderId = "";
                try {
                    String ret = "";
                    // Status comes from "ret", else from "code"; with neither key, or an empty
                    // value, ret_code stays 0 and the order counts as successful.
                    if (res.has("ret")) {
                        ret = res.get("ret").toString();
                    } else if (res.has("code")) {
                        ret = res.get("code").toString();
                    }

                    int ret_code = 0;
                    if (ret.length() == 0) {
                        ret_code = 0;
                    } else {
                        ret_code = Integer.parseInt(ret);
                    }

                    if (ret_code != 0) {
                        String msg = "";
                        if (res.has("msg")) {
                            msg = res.get("msg").toString();
                        } else if (res.has("code")) {
                            msg = res.get("Msg").toString();
                        }
                        showFails(msg);
                        PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                        Log.d(TAG, msg);
                        return;
                    }
                    // On success the order id is taken from the response's "Msg" field.
                    m_orderId = res.get("Msg").toString();
                    orderId = m_orderId;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or bad JSON in the order response fails with code "05".
                    showFails("05");
                    PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                    return;
                }

                Log.d(TAG, "Order ID :" + orderId);
                Log.d(TAG, "svrId:" + svrId);
                Log.d(TAG, "productID:" + productID);
                Log.d(TAG, "sdk txwyWillPay start");
                // The delegate hears of the purchase before payment starts: quantity 1, priced in
                // KRW.
                PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyWillPay(
                        productID, price, "KRW", 1);
                Log.d(TAG, "sdk txwyWillPay end");

                final String CS[] = GameInfo.getKoreaCSAppid(PassportHelper.model(
                        CometOptions.appActivity).m_appid);
                TelephonyManager telManager = (TelephonyManager) KoreaCSIapHelper.this
                        .getSystemService(TELEPHONY_SERVICE);
                String phoneNum = telManager.getLine1Number();
                // getLine1Number can return null, in which case a fixed placeholder number is sent
                // instead.
                if (phoneNum == null)
                    phoneNum = "01000000000";
                
                final String phoneNumFinal = phoneNum;
                final String memberControlCode = getMemberControlCode();
                // The SDK pay call is posted back to the UI thread; the phone number and member
                // code were computed on the worker so they can be captured as finals.
                KoreaCSIapHelper.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "App ID:" + CS[0]);
                        Log.d(TAG, "productID:" + productID);
                        payment.pay(CS[1], "null", productID, CS[0], "P",
                                phoneNumFinal, memberControlCode, getPackageName());
                    }
                });
            }
        }.start();
    }
	
	/**
	 * Called from submit's worker thread, so this first blocking POST stays off the UI thread; its
	 * response is not read.
	 */
	private void reportPayment(final String productID, final String orderid, final String price) {
	    String post = String.format(
                Locale.CHINESE,
                "deviceid=%s&orderid=%s&action=SUBMIT&productid=%s&os=android&appid=%s&sdkver=%s",
                CometPassport
                        .urlencode(PassportHelper.model(CometOptions.appActivity).m_advertising_id),
                CometPassport.urlencode(orderid), CometPassport.urlencode(productID),
                PassportHelper.model(CometOptions.appActivity).m_appid,
                CometPassport.urlencode(CometPassport.SDK_Ver));
        String url = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx",
                CometOptions.getPayHost());
        Log.d(TAG, url + "?" + post);
        HttpHelper.post(url, post);

        // Delegate, trackers and finish run on the UI thread.
        CometOptions.appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "sdk txwyDidPay start");
                PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyDidPay(
                        productID, Integer.valueOf(price), "KRW", 1, m_mark);
				String[] party = GameInfo.getParty(PassportHelper.model(CometOptions.appActivity).m_appid);
				// Each tracker fires only when GameInfo has an id for this app; two of them get
				// price times 100, so a price of "1100" is sent as 110000.
				if (party != null) {
					Track.payment(productID, Integer.valueOf(price), "KRW", 1);
				}

				String tyrantID = GameInfo.getTyrant(PassportHelper.model(CometOptions.appActivity).m_appid);
				if (tyrantID.length() > 0 ) {
					TyrantdbGameTracker.onChargeOnlySuccess(orderid, productID, Integer.valueOf(price)*100, "KRW", 0L, "");
				}

				String metapsID = GameInfo.getMetaps(PassportHelper.model(CometOptions.appActivity).m_appid);
				if (metapsID.length() > 0) {
					Analytics.trackPurchase(productID, Integer.valueOf(price)*100, "KRW");
				}

				String AFDev = GameInfo.geAFId(PassportHelper.model(CometOptions.appActivity).m_appid);
				if (AFDev.length() > 0) {
					AppsFlyerLib.setAppsFlyerKey(AFDev);
					AppsFlyerLib.sendTracking(CometOptions.appActivity);
					AppsFlyerLib.setCurrencyCode("KRW");
					AppsFlyerLib.sendTrackingWithEvent(CometOptions.appActivity ,"purchase","price");
				}

                Log.d(TAG, "sdk txwyDidPay end");
                // The CONSUME log needs its own thread because this code is now on the UI thread.
                new Thread() {
                    public void run() {
                        String post = String.format(
                                Locale.CHINESE,
                                "deviceid=%s&orderid=%s&action=CONSUME&productid=%s&os=android&appid=%s&sdkver=%s",
                                CometPassport
                                        .urlencode(PassportHelper.model(CometOptions.appActivity).m_advertising_id),
                                CometPassport.urlencode(orderid), CometPassport.urlencode(productID),
                                PassportHelper.model(CometOptions.appActivity).m_appid,
                                CometPassport.urlencode(CometPassport.SDK_Ver));
                        String url = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx",
                                CometOptions.getPayHost());
                        Log.d(TAG, url + "?" + post);
                        HttpHelper.post(url, post);
                    };
                }.start();
                // finish is called right after the CONSUME thread starts, without waiting for that
                // request.
                finish();
            }
        });
	}


	/**
	 * Confirms the SDK payment with the pay host, sending m_orderId from getOrder and the SDK
	 * control code; type is "true" or "false" from isTestMode.
	 */
	private void submit(final String paymentSeq) {

		new Thread() {
			public void run() {

				String post = String
						.format(Locale.CHINESE,
								"orderid=%s&controlcode=%s&type=%s&productid=%s",
								CometPassport.urlencode(m_orderId), CometPassport.urlencode(paymentSeq),isTestMode(PassportHelper.model(CometOptions.appActivity).m_uname),
								CometPassport.urlencode(m_productId),PassportHelper.model(
										CometOptions.appActivity).m_appid);
				String url = String.format(Locale.CHINESE,
						"http://%s/pay/cstore/callback.ashx", CometOptions.getPayHost());
				Log.d("KoreaCSIapHelper", url + "?" + post);
				JSONObject res = HttpHelper.post(url, post);
				String orderid = "";
				String price = "";
				try {
					String ret = "";
					// Same status rule as getOrder: a missing or empty status counts as success.
					if (res.has("ret")) {
						ret = res.get("ret").toString();
					} else if (res.has("code")) {
						ret = res.get("code").toString();
					}
					int ret_code = 0;
					if (ret.length() == 0) {
						ret_code = 0;
					} else {
						ret_code = Integer.parseInt(ret);
					}

					// The message is read whatever the status, so it can be logged before
					// branching.
					String msg = "";
					if (res.has("msg")) {
						msg = res.get("msg").toString();
					} else if (res.has("code")) {
						msg = res.get("Msg").toString();
					}

					Log.d(TAG, "Payment Submit:" + msg);
					if (ret_code != 0) {
						showFails(msg);
						PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					} else {
						// orderid and price stay "" when the server omits them and are passed on
						// to reportPayment as they are.
						if (res.has("orderid")) {
							orderid = res.get("orderid")
									.toString();
						}
						if (res.has("price")) {
							price = res.get("price").toString();
						}
						Log.d(TAG, "price:" + price);
						// The server's mark replaces the model's mark, so PayCancelled uses the
						// new value if it runs later.
						if (res.has("mark")) {
                            PassportHelper.model(CometOptions.appActivity).m_mark = res
									.get("mark").toString();
							Log.d(TAG,
									"mark1:"
											+ PassportHelper.model(
													CometOptions.appActivity).m_mark);
						}
                        
                        reportPayment(m_productId, orderid, price);
                        
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON or a missing key in the confirmation fails with code "07".
					showFails("07");
					PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
				}
			};
		}.start();
	}

	/**
	 * Looks up a resource id by name in this app's package; Resources.getIdentifier returns 0 when
	 * no such resource exists.
	 */
	public int getIdentifier(String fileName, String defaultType) {
		Resources res = m_ctx.getApplicationContext().getResources();
		int id = res.getIdentifier(fileName, defaultType,
				m_ctx.getPackageName());
		return id;
	}
	
	/**
	 * Formats the localized ERROR_PAY_FAILED text with the code, such as "05" or "07", or the
	 * server's message, in CometOptions.lang, and shows it from the UI thread.
	 */
	public void showFails(final String code) {
		m_ctx.runOnUiThread(new Runnable() {
			public void run() {
				int id = getIdentifier("ERROR_PAY_FAILED", "string");
				String msg = CometOptions.appActivity.getString(id);
				NotifyWnd.show(String.format(CometOptions.lang, msg, code));
			}			
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getMemberControlCode() {
		Date afterDate;
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddhhmmss");
		afterDate = new Date();
		Random random = new Random();
		// random odd number in the six-digit range
		int res = 100000 + random.nextInt(899998);
		// nextInt(899998) gives 100000..999997; an even value is raised by one, so 123456 becomes
		// 123457 and the result is always odd.
		if (res % 2 != 1) {
			res += 1;
		}
		String title = getPackageName();
        int title_begin = title.lastIndexOf(".") + 1;
        // Last package segment plus a 14-digit timestamp (hh is the 12-hour clock), "00", then the
        // odd number, e.g. "game" + timestamp + "00" + "123457".
        String memberControlCode = title.substring(title_begin) + sf.format(afterDate)+"00"+res;
		
		return memberControlCode;
	}

	/**
	 * The mark sent is always read from the model, not from the parameter, and the Activity
	 * finishes after reporting the cancel.
	 */
	public void PayCancelled(String mark) {
        CometPassport.model().passportPayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
        finish();
    }
	
	/**
	 * Exact, case-sensitive match against seven fixed usernames; any other name means live mode.
	 */
	public boolean isTestMode(String uname) {
		if (	uname.equals("testuser13")
				|| uname.equals("testuser14")
				|| uname.equals("testuser15")
				|| uname.equals("testuser16")
				|| uname.equals("testuser17")
				|| uname.equals("testuser18")
				|| uname.equals("qauser123")) {
			return true;
		}
		
		return false;
	}
}
