/*
 * Relays Amazon in-app purchase inventory callbacks to the model's pay delegate by calling
 * txwyWillPay. The no-argument callback reports an empty SKU and price. The map callback logs each
 * returned product, stores its price on the model and forwards its SKU and price.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.Map;

class AmazonInventoryListener implements SDKTxwyPassport.AmazonInventoryDelegete {
	final CometPassport passport;
	private final Activity ctx;

	AmazonInventoryListener(CometPassport passport, Activity ctx) {
		this.passport = passport;
		this.ctx = ctx;
	}

	@Override
	public void amazonDidInventory() {
		PassportHelper.model(ctx).m_pay_delegete.txwyWillPay("", 0, "", 1);
	}

	@Override
	public void amazonDidInventory(Map<String, Product> paramMap) {
		Log.v("demo", "Validating SKUs with Amazon");
		for (String sku : paramMap.keySet()) {
			
				Product product = paramMap.get(sku);
				Log.v("Comet AmazonPay",
						String.format(
								"Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
								product.getTitle(),
								product.getProductType(),
								product.getSku(), product.getPrice(),
								product.getDescription()));
				// With several products, each pass overwrites amazon_price, so the model keeps the
				// price of the last product in map iteration order.
				PassportHelper.model(ctx).amazon_price = product.getPrice();
				PassportHelper.model(ctx).m_pay_delegete.txwyWillPay(product.getSku(), 0,
						product.getPrice(), 1);
	
		}
	}
}
