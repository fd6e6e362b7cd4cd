/*
 * Runnable that hands the SKU detail list to the model's inventory delegate through
 * txwyDidInventory. Start and end log lines around the call show whether the delegate call
 * returned.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import java.util.List;

final class InventoryListNotifyRunnable implements Runnable {
	private final List skuDetails;
	private final Activity ctx;

	InventoryListNotifyRunnable(InventoryTask inventoryTask,
			Activity ctx, List skuDetails) {
		this.ctx = ctx;
		this.skuDetails = skuDetails;
	}

	@Override
	public void run() {
		Log.d("ThirdInventory", "sdk txwyDidInventory s start ");
		PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory(skuDetails);
		Log.d("ThirdInventory", "sdk txwyDidInventory s end");
	}
}
