/*
 * Stand-in for Amazon in-app purchasing's product (com.amazon.device.iap.model.Product): a plain
 * value holding what PurchasingService.addProduct was given.
 */
package com.amazon.device.iap.model;

public class Product {
	private final String mSku;
	private final String mProductType;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public Product(String sku, String productType, String price, String title, String description) {
		mSku = sku;
		mProductType = productType;
		mPrice = price;
		mTitle = title;
		mDescription = description;
	}

	public String getSku() {
		return mSku;
	}

	public String getProductType() {
		return mProductType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
