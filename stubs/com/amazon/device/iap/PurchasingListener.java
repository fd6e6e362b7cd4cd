/*
 * Stand-in for Amazon in-app purchasing's listener (com.amazon.device.iap.PurchasingListener):
 * answered by the stand-in PurchasingService.getProductData.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;

public interface PurchasingListener {
	void onProductDataResponse(ProductDataResponse response);
}
