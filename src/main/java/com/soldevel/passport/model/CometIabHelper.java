/*
 * The pay method works on a worker thread. It reads the SKU's price, asks the pay server for an
 * order, starts the purchase, then hands the returned bundle to handleActivityResult on the UI
 * thread as if it were an activity result. That method saves the order locally before confirm
 * posts it to the server callback on another thread. On success the purchase is consumed, the
 * saved order cleared and the delegate told. The singleton's context, delegate, mark and SKU
 * fields are shared by these steps, so a second pay before the first ends overwrites them.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Google Play 支付：向支付服务器下单，向结算服务购买，再向支付服务器确认。已付款但未确认的订单存在
 * CometPreferences.saveOrder，之后可用 missOrderPay 重试。
 */
public class CometIabHelper {
	/**
	 * The only request code handleActivityResult accepts, and pay passes it itself.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Static so CometPassport.googleInventory can set it as well. The confirm and fail methods
	 * read it for the package name and resources.
	 */
	public static Activity m_ctx;
	private static CometIabHelper m_obj = null;
	private SDKTxwyPassport.PassportPayDelegete m_delegete;
	private String m_mark;
	private SkuDetails m_sku;

	public static CometIabHelper model() {
		if (m_obj == null) {
			m_obj = new CometIabHelper();
		}
		return m_obj;
	}

	public static String getIABPubKey(String appid) {
		return GameInfo.get(appid, "iabPubKey", "");
	}

	public void pay(final Activity ctx, final String svrId, final String sku, final String mark,
			SDKTxwyPassport.PassportPayDelegete delegete) {
		m_ctx = ctx;
		m_delegete = delegete;
		m_mark = mark;
		new Thread() {
			public void run() {
				PassportHelper helper = PassportHelper.model(ctx);
				ArrayList<String> details = InAppBillingService.getSkuDetails(ctx.getPackageName(), Arrays.asList(sku));
				JSONObject res = new JSONObject();
				try {
					// Only the first detail is used. An empty or null list throws here and is
					// caught, leaving res an empty object, so the check below fails with code 04.
					m_sku = new SkuDetails(details.get(0));
					String post = String.format(Locale.CHINESE,
							"amount=%d&currency=%s&cur=7&gameId=%s&serverId=%s&passportid=%s&username=%s&paytype=google&mark=%s&level=%d&productid=%s",
							m_sku.getAmount(), m_sku.getCur(), helper.m_appid, svrId, helper.m_uid,
							CometPassport.urlencode(helper.m_uname), CometPassport.urlencode(mark),
							helper.m_incoming_pay_level, CometPassport.urlencode(sku));
					res = HttpHelper.post("http://" + CometOptions.getPayHost() + "/srv/getorder.ashx", post);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing ret counts as failure because its default is 1. The server's msg, or
				// "04" when absent, becomes the error code.
				if (res.optInt("ret", 1) != 0) {
					fail(res.optString("msg", "04"));
					return;
				}
				// The server's order field Msg (capitalised, unlike msg above) goes to buy.
				// handleActivityResult later reads the order id back from the purchase's
				// developerPayload.
				final Bundle result = InAppBillingService.buy(ctx.getPackageName(), sku, res.optString("Msg"));
				CometPassport.model().runOnUiThread(new Runnable() {
					public void run() {
						// The game hears the purchase is starting before the result bundle is
						// processed.
						m_delegete.txwyWillPay(sku, m_sku.getAmount(), m_sku.getCur(), 1);
						// 结算服务的回答按 Activity 结果处理
						handleActivityResult(RC_REQUEST, Activity.RESULT_OK, new Intent().putExtras(result));
					}
				});
			}
		}.start();
	}

	/**
	 * Returns false only for other request codes, so every other activity result passed here
	 * counts as handled.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST) {
			return false;
		}
		// A non-OK activity result, absent data or any billing response other than OK is reported
		// as a cancel with the current mark.
		if (resultCode != Activity.RESULT_OK || data == null
				|| data.getIntExtra("RESPONSE_CODE", 1) != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			CometPassport.model().passportPayCancelled(m_mark);
			return true;
		}
		try {
			JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
			JSONObject order = new JSONObject();
			order.put("orderid", purchase.getString("developerPayload"));
			order.put("currency", m_sku.getCur());
			order.put("amounts", m_sku.getAmount());
			order.put("sku", purchase.getString("productId"));
			order.put("purchase", purchase.toString());
			// The order is saved before confirming, so a failed or interrupted confirm leaves it
			// for missOrderPay to retry. confirm clears it only after the server accepts.
			CometPreferences.saveOrder(order.toString());
			confirm(order, m_mark);
		} catch (Exception e) {
			e.printStackTrace();
			fail("06");
		}
		return true;
	}

	// 重试未确认的订单
	public void missOrderPay(String sku, String mark) {
		// Takes its delegate from PassportHelper rather than from a pay call.
		m_delegete = PassportHelper.model(CometOptions.appActivity).m_passport_delegete;
		m_mark = mark;
		try {
			// If the saved order does not parse as JSON, the exception is caught and nothing is
			// sent.
			confirm(new JSONObject(CometPreferences.getOrder()), mark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirm(final JSONObject order, final String mark) {
		new Thread() {
			public void run() {
				String purchase = order.optString("purchase");
				// The full purchase JSON goes to the server as one encoded field, alongside the
				// order id and product id.
				String post = String.format("orderid=%s&productid=%s&purchase=%s&appid=%s",
						CometPassport.urlencode(order.optString("orderid")), CometPassport.urlencode(order.optString("sku")),
						CometPassport.urlencode(purchase), PassportHelper.model(m_ctx).m_appid);
				JSONObject res = HttpHelper.post("http://" + CometOptions.getPayHost() + "/pay/google/callback.ashx",
						post);
				// The server's ret must be exactly 0 before the purchase is consumed or the saved
				// order touched.
				if (res.optInt("ret", 1) != 0) {
					fail(res.optString("msg"));
					return;
				}
				try {
					// A consume failure is only logged. The order is still cleared and the game
					// still told of success.
					InAppBillingService.consume(m_ctx.getPackageName(), new JSONObject(purchase).getString("purchaseToken"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				CometPreferences.clearOrder();
				CometPassport.model().runOnUiThread(new Runnable() {
					public void run() {
						// Amount and currency come from the saved order rather than m_sku, so a
						// retried order reports its own values.
						m_delegete.txwyDidPay(order.optString("sku"), order.optInt("amounts"), order.optString("currency"), 1,
								mark);
					}
				});
			}
		}.start();
	}

	/**
	 * The message is the ERROR_PAY_FAILED string, looked up by name at run time and formatted with
	 * the code. The cancel is then reported with the current mark.
	 */
	private void fail(final String code) {
		CometPassport.model().runOnUiThread(new Runnable() {
			public void run() {
				int id = m_ctx.getResources().getIdentifier("ERROR_PAY_FAILED", "string", m_ctx.getPackageName());
				NotifyWnd.show(String.format(CometOptions.lang, m_ctx.getString(id), code));
			}
		});
		CometPassport.model().passportPayCancelled(m_mark);
	}
}
