/*
 * Background thread that asks the billing service for the details of the given product ids and
 * parses each JSON reply into SkuDetails. It then hands the outcome back on the UI thread through
 * the passport.
 */
package com.soldevel.passport.model;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;
import com.soldevel.passport.model.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

// 向结算服务查询商品资料，结果交给 m_inventory_delegete
class InventoryTask extends Thread {
	private final CometPassport passport;
	private final Activity ctx;
	private final List<String> products;

	InventoryTask(CometPassport passport, Activity ctx, List<String> products) {
		this.passport = passport;
		this.ctx = ctx;
		this.products = products;
	}

	@Override
	public void run() {
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		try {
			for (String json : InAppBillingService.getSkuDetails(ctx.getPackageName(), products)) {
				details.add(new SkuDetails(json));
			}
		} catch (Exception e) {
			// Any failure, including a single bad JSON entry, discards the whole batch and is
			// reported the same way as an empty result.
			e.printStackTrace();
			passport.runOnUiThread(new InventoryNotifyRunnable(this, ctx));
			return;
		}
		if (details.isEmpty()) {
			passport.runOnUiThread(new InventoryNotifyRunnable(this, ctx));
		} else {
			passport.runOnUiThread(new InventoryListNotifyRunnable(this, ctx, details));
		}
	}
}
