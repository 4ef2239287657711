/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap.model;

/**
 * Lacks the SDK's description, product type and icon.
 */
public final class Product {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    public Product(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
