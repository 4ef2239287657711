/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onUserDataResponse(UserDataResponse response);
    void onProductDataResponse(ProductDataResponse response);
    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
    void onPurchaseResponse(PurchaseResponse response);
}
