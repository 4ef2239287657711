/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    /**
     * Lacks the SDK's NOT_SUPPORTED status.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus mStatus;
    private final Map<String, Product> mProductData;
    private final Set<String> mUnavailableSkus;

    public ProductDataResponse(RequestStatus status, Map<String, Product> productData, Set<String> unavailableSkus) {
        mStatus = status;
        mProductData = productData;
        mUnavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public Map<String, Product> getProductData() {
        return mProductData;
    }

    public Set<String> getUnavailableSkus() {
        return mUnavailableSkus;
    }
}
