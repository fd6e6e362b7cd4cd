/*
 * Stand-in for Amazon in-app purchasing's service (com.amazon.device.iap.PurchasingService).
 * A billing stand-in with no store behind it: products exist only when a test or the example
 * lists them with addProduct(). getProductData() posts to the main looper an answer to the
 * registered listener: SUCCESSFUL with the listed products among the skus asked for, or FAILED
 * (no products) when none of them is listed.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PurchasingService {
	private static final Map<String, Product> sProducts = new HashMap<String, Product>();
	private static PurchasingListener sListener;

	private PurchasingService() {
	}

	/** Lists a product in the stand-in store (the data source of getProductData). */
	public static void addProduct(Product product) {
		sProducts.put(product.getSku(), product);
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	public static void getProductData(Set<String> skus) {
		Map<String, Product> found = new LinkedHashMap<String, Product>();
		for (String sku : skus) {
			Product product = sProducts.get(sku);
			if (product != null) {
				found.put(sku, product);
			}
		}
		final ProductDataResponse response = new ProductDataResponse(found.isEmpty()
				? ProductDataResponse.RequestStatus.FAILED
				: ProductDataResponse.RequestStatus.SUCCESSFUL, found);
		final PurchasingListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onProductDataResponse(response);
				}
			}
		});
	}
}
