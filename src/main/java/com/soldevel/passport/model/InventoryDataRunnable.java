/*
 * Carries a product list to the UI thread and, when run, fills the given activity's rows through
 * initData.
 */
package com.soldevel.passport.model;

import java.util.List;

class InventoryDataRunnable implements Runnable {
	final InventoryActivity activity;
	private final List skuList;

	InventoryDataRunnable(InventoryActivity activity, List skuList) {
		this.activity = activity;
		this.skuList = skuList;
	}

	@Override
	public void run() {
		activity.initData(this.skuList);
	}
}
