/*
 * Stand-in for Amazon in-app purchasing's product data answer
 * (com.amazon.device.iap.model.ProductDataResponse): a status and the products found by sku,
 * built by the stand-in PurchasingService.
 */
package com.amazon.device.iap.model;

import java.util.Map;

public class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED
	}

	private final RequestStatus mRequestStatus;
	private final Map<String, Product> mProductData;

	public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
		mRequestStatus = requestStatus;
		mProductData = productData;
	}

	public RequestStatus getRequestStatus() {
		return mRequestStatus;
	}

	public Map<String, Product> getProductData() {
		return mProductData;
	}
}
