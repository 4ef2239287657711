/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap.model;

/**
 * Lacks the SDK's receipt id and dates.
 */
public final class Receipt {
    private final String mSku;
    private final boolean mCanceled;

    public Receipt(String sku, boolean canceled) {
        mSku = sku;
        mCanceled = canceled;
    }

    public String getSku() {
        return mSku;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
