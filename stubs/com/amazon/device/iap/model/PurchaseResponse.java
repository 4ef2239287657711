/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    /**
     * Lacks the SDK's INVALID_SKU and NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED }

    private final RequestStatus mStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestStatus status, Receipt receipt) {
        mStatus = status;
        mReceipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
