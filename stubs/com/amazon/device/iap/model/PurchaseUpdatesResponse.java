/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    /**
     * Lacks the SDK's NOT_SUPPORTED status and getUserData().
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus mStatus;
    private final List<Receipt> mReceipts;
    private final boolean mHasMore;

    public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts, boolean hasMore) {
        mStatus = status;
        mReceipts = receipts;
        mHasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }

    public boolean hasMore() {
        return mHasMore;
    }
}
