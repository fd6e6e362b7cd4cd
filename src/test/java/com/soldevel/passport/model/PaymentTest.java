/*
 * Robolectric tests of the stores: Google Play listing, buying, throttling, cancelling and
 * retrying an unconfirmed order, plus the third-party pay and Tapjoy buttons, the Korean store and
 * Amazon product data. Each test signs a player up on the local server and seeds the billing,
 * Tapjoy, Korean Payment or Amazon PurchasingService classes. It then opens the store and reads
 * the pay delegate's calls from pays as strings such as "will gold100 30 USD 1".
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.vending.billing.InAppBillingService;
import com.culturelandstore.android.payment.Payment;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PaymentTest extends PassportTestBase {
	/**
	 * Copy-on-write, so assertions that iterate the list do not clash with a callback appending at
	 * the same moment.
	 */
	final List<String> pays = new CopyOnWriteArrayList<String>();
	boolean networkDrops; // after txwyWillPay, before the confirmation

	@Before
	public void game() {
		// JUnit runs PassportTestBase's @Before first, so the helper reached by model(null) is the
		// fresh one it built.
		InAppBillingService.reset();
		PassportHelper.model(null).m_passport_delegete = new SDKTxwyPassport.PassportPayDelegete() {
			public void txwyWillPay(String sku, int amount, String cur, int count) {
				pays.add("will " + sku + " " + amount + " " + cur + " " + count);
				if (networkDrops) {
					// Port 1 on localhost replaces the server's port, so only requests made after
					// txwyWillPay fail.
					CometOptions.payHost = "localhost:1";
				}
			}

			public void txwyDidPay(String sku, int amount, String cur, int count, String mark) {
				pays.add("did " + sku + " " + amount + " " + cur + " " + count + " " + mark);
			}

			public void txwyPayCancelled(String mark) {
				pays.add("cancelled " + mark);
			}
		};
	}

	// The player signs up on the passport server before opening a store
	void signUp(String appid, String name) throws Exception {
		PassportHelper.model(null).m_appid = appid;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CometOptions.appActivity = game;
		CometOptions.lang = PassportHelper.GetLang(appid);
		CometPassport.model().signUp(name, "pw", game);
		// Waits until the sign-in delegate from PassportTestBase has heard this name.
		await(() -> signIns.contains(name));
	}

	static void sku(String id, String price, long micros, String title) {
		InAppBillingService.putSkuDetails("{\"productId\":\"" + id + "\",\"price\":\"" + price
				+ "\",\"title\":\"" + title + "\",\"price_amount_micros\":" + micros
				+ ",\"price_currency_code\":\"USD\"}");
	}

	InventoryActivity store(String products) throws Exception {
		PassportHelper.model(null).m_products = products;
		Intent intent = new Intent().putExtra("svrId", "s1").putExtra("mark", "m1");
		InventoryActivity store = Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
		ListView list = (ListView) view(store, "center_list");
		// Waits until the adapter is set and every row, header included, exists as a child view,
		// which row() relies on through getChildAt.
		await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return store;
	}

	// A view of row i of the list (the header is row 0)
	static View row(InventoryActivity store, int i, String id) {
		return ((ListView) view(store, "center_list")).getChildAt(i)
				.findViewById(store.getResources().getIdentifier(id, "id", store.getPackageName()));
	}

	static String text(InventoryActivity store, int i, String id) {
		return ((TextView) row(store, i, id)).getText().toString();
	}

	static void buy(InventoryActivity store, int i) {
		row(store, i, "pay_btn_id").performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void googlePlayStoreListsAndBuys() throws Exception {
		signUp("2405", "gp1");
		sku("gold100", "30.00", 30000000, "100 Gold (Game)");
		sku("gold500", "1.50", 1500000, "500 Gold (Game)");
		InAppBillingService.allowPurchase("gold100");
		// The empty entry and "gone", which has no details, are left out, so the three children
		// are the header plus gold100 and gold500.
		InventoryActivity store = store("gold100,,gold500,gone");
		assertEquals(3, ((ListView) view(store, "center_list")).getChildCount());
		// The title drops "(Game)" but keeps the space before it. The price 30.00 shows as 30,
		// while 1.50 stays as it is.
		assertEquals("100 Gold ", text(store, 1, "pay_get_id"));
		assertEquals("30", text(store, 1, "pay_pay_id"));
		assertEquals("1.50", text(store, 2, "pay_pay_id"));
		buy(store, 1);
		await(() -> pays.size() == 2);
		// gold100 is allowed, so txwyWillPay is followed by txwyDidPay with amount 30, count 1 and
		// the store's mark m1.
		assertEquals(Arrays.asList("will gold100 30 USD 1", "did gold100 30 USD 1 m1"), pays);
	}

	@Test
	public void googlePlayStoreThrottlesUnpaidAndCancels() throws Exception {
		signUp("2405", "gp2");
		sku("gold200", "2.00", 2000000, "200 Gold (Game)");
		sku("gold300", "3.00", 3000000, "300 Gold (Game)");
		InventoryActivity store = store("gold200,gold300");
		buy(store, 1);
		// gold200 was never allowed, so the purchase ends in a cancel.
		await(() -> pays.size() == 2);
		buy(store, 2); // within 15 seconds of the last pay: ignored
		assertEquals(Arrays.asList("will gold200 2 USD 1", "cancelled m1"), pays);
		// lastClick is in seconds: moving it back 15 puts the last tap outside the throttle, so
		// the next tap counts.
		InventoryActivity.lastClick -= 15;
		buy(store, 2);
		await(() -> pays.size() == 4);
		assertEquals("will gold300 3 USD 1", pays.get(2));
		// The top button closes the store and reports a cancel with the mark; below, the back key
		// does the same.
		tap(store, "top_btn");
		await(() -> pays.size() == 5);
		assertEquals("cancelled m1", pays.get(4));
		assertTrue(store.isFinishing());
		InventoryActivity again = store("gold200");
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		await(() -> pays.size() == 6);
		assertEquals("cancelled m1", pays.get(5));
		assertTrue(again.isFinishing());
	}

	@Test
	public void paidOrderWhoseConfirmationFailedIsRetriedFromTheDialog() throws Exception {
		signUp("2405", "gp3");
		sku("gold400", "4.00", 4000000, "400 Gold (Game)");
		InAppBillingService.allowPurchase("gold400");
		networkDrops = true;
		InventoryActivity store = store("gold400");
		// Billing accepts the purchase but the confirmation request fails, so a cancel and an
		// error notice follow, and the order stays saved in CometPreferences.
		buy(store, 1);
		await(() -> pays.size() == 2);
		assertEquals(Arrays.asList("will gold400 4 USD 1", "cancelled m1"), pays);
		assertTrue(notice().startsWith("Payment failed (error "));
		String order = new JSONObject(CometPreferences.getOrder()).getString("orderid");
		networkDrops = false;
		CometOptions.payHost = "localhost:" + server.port();
		// Opening a store again while an order is saved shows the retry dialog; accepting it
		// confirms the order.
		store("gold400");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("An order of 4 USD was not completed. Retry it now?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> pays.size() == 3);
		// The retried order reaches txwyDidPay with a mark made of "mis order" followed directly
		// by the order id, a comma and the product id. The saved order is then cleared.
		assertEquals("did gold400 4 USD 1 mis order" + order + ",gold400", pays.get(2));
		assertEquals("", CometPreferences.getOrder());
	}

	@Test
	public void googlePlayStoreOffersOtherPayTapjoyAndLearnsTheShare() throws Exception {
		signUp("1000", "gp4");
		PassportHelper helper = PassportHelper.model(null);
		helper.m_third_pay = 1;
		helper.m_third_pay_level = 5;
		helper.m_incoming_pay_level = 4;
		InventoryActivity plain = store("");
		// With appid 1000, third-pay level 5 and incoming level 4, both buttons stay hidden.
		assertEquals(View.INVISIBLE, view(plain, "other_pay_id").getVisibility());
		assertEquals(View.INVISIBLE, view(plain, "topjoy_offer_btn").getVisibility());
		// Posting a feed upload for this uid gives the server a share to report, which the store
		// later records for getIsShared.
		HttpHelper.post("http://" + CometOptions.getHost() + "/api/fbupload", "type=feed&uid=" + helper.m_uid);
		helper.m_appid = "2405";
		helper.m_incoming_pay_level = 5;
		// appid 2405 and incoming level 5 are changed together before the buttons appear.
		InventoryActivity store = store("");
		await(() -> CometPreferences.getIsShared());
		assertEquals(View.VISIBLE, view(store, "topjoy_offer_btn").getVisibility());
		Tapjoy.setBalance(25);
		tap(store, "topjoy_offer_btn");
		tap(store, "topjoy_offer_adexchange_btn");
		// The exchange button reports the Tapjoy balance of 25 set above.
		assertEquals("points: 25", notice());
		tap(store, "other_pay_id");
		Intent web = nextStarted(store);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getBooleanExtra("pay", false));
		// Other pay opens WebViewActivity in pay mode on the server's /pay/third page.
		assertTrue(web.getStringExtra("url").contains("/pay/third?"));
	}

	KoreaCSIapHelper korea(String product) {
		Intent intent = new Intent().putExtra("svrId", "k1").putExtra("mark", "km").putExtra("productID", product);
		return Robolectric.buildActivity(KoreaCSIapHelper.class, intent).setup().get();
	}

	@Test
	public void koreanStoreSignsInOrdersPaysAndSubmits() throws Exception {
		signUp("651014", "kr1");
		// Registers kr_gold at 3300 under the store key built from "cs-" and the app id;
		// allowPayment lets it be paid.
		Payment.addProduct("cs-651014", "kr_gold", "Gold", 3300);
		Payment.allowPayment("kr_gold");
		KoreaCSIapHelper pay = korea("kr_gold");
		await(() -> pays.size() == 2 && pay.isFinishing());
		assertEquals(Arrays.asList("will kr_gold 3300 KRW 1", "did kr_gold 3300 KRW 1 km"), pays);
		String order = " " + pay.m_orderId + " kr_gold";
		// CONSUME may be logged after the activity finishes, so the test waits for it; SUBMIT is
		// expected to be logged by then.
		await(() -> server.logs().contains("CONSUME" + order));
		assertTrue(server.logs().contains("SUBMIT" + order));
	}

	@Test
	public void koreanStoreFailuresCancelThePayment() throws Exception {
		signUp("651014", "kr2");
		Payment.addProduct("cs-651014", "kr_gem", "Gem", 1100);
		KoreaCSIapHelper unlisted = korea("kr_none");
		// An unlisted product cancels without calling txwyWillPay and shows error 10.
		await(() -> pays.size() == 1 && unlisted.isFinishing());
		assertEquals("cancelled km", pays.get(0));
		assertEquals("Payment failed (error 10).", notice());
		KoreaCSIapHelper unpaid = korea("kr_gem"); // the store closes without a payment
		await(() -> pays.size() == 3 && unpaid.isFinishing());
		assertEquals(Arrays.asList("will kr_gem 1100 KRW 1", "cancelled km"), pays.subList(1, 3));
		PassportHelper.model(null).m_uid = "99999"; // not known to the pay server
		Payment.allowPayment("kr_gem");
		KoreaCSIapHelper stranger = korea("kr_gem");
		await(() -> pays.size() == 4 && stranger.isFinishing());
		assertEquals("cancelled km", pays.get(3));
		// The pay server's rejection text is shown inside the failure notice.
		assertEquals("Payment failed (error unknown passport id 99999).", notice());
	}

	@Test
	public void amazonProductDataReachesThePayDelegate() throws Exception {
		// Amazon product data goes to txwyWillPay on m_pay_delegete, not to the passport delegate.
		PassportHelper.model(null).m_pay_delegete = new SDKTxwyPassport.PayDelegete() {
			public void txwyWillPay(String sku, int amount, String price, int count) {
				pays.add(sku + " " + amount + " " + price + " " + count);
			}

			public void txwyDidPay(String sku, int amount, String cur, int count) {}

			public void txwyPayCancelled() {}
		};
		PurchasingService.addProduct(new Product("az_gold", "CONSUMABLE", "$0.99", "Gold", "Gold coins"));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CometPassport.model().amazonInventory(game, new HashSet<String>(Arrays.asList("az_gold", "az_none")));
		await(() -> pays.size() == 1);
		// There is one call per known product: az_gold with amount 0, its price string and count
		// 1. az_none gives no call.
		assertEquals("az_gold 0 $0.99 1", pays.get(0));
		CometPassport.model().amazonInventory(game, new HashSet<String>(Arrays.asList("az_none")));
		await(() -> pays.size() == 2);
		assertEquals(" 0  1", pays.get(1)); // none listed
	}
}
