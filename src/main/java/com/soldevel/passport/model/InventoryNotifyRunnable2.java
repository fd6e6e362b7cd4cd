package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

final class InventoryNotifyRunnable2 implements Runnable {
	private final Activity ctx;

	InventoryNotifyRunnable2(InventoryTask inventoryTask, Activity ctx) {
		this.ctx = ctx;
	}

	@Override
	public void run() {
		Log.d("ThirdInventory", "sdk txwyDidInventory start");
		PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
		Log.d("ThirdInventory", "sdk txwyDidInventory end");
	}
}
