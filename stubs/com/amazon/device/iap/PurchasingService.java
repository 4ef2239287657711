/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The sandbox store: every answer comes to the registered listener on the main looper. */
public final class PurchasingService {
    /**
     * Always true here; in the Amazon SDK this flag tells whether the app runs in sandbox mode.
     */
    public static final boolean IS_SANDBOX_MODE = true;
    static final String USER_ID = "sandbox-user";
    static final String MARKETPLACE = "US";

    private static final Map<String, Product> sProducts = new HashMap<String, Product>();
    private static final Map<String, Receipt> sReceipts = new LinkedHashMap<String, Receipt>();
    private static PurchasingListener sListener = null;

    /** A test's own call: the store sells this product. */
    public static void addProduct(String sku, String title, String price) {
        sProducts.put(sku, new Product(sku, title, price));
    }

    /** A test's own call: the user owns this sku, or owned it until it was canceled. */
    public static void grant(String sku, boolean canceled) {
        sReceipts.put(sku, new Receipt(sku, canceled));
    }

    /**
     * The context is ignored, and only the listener is kept.
     */
    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static RequestId getUserData() {
        final UserDataResponse response = new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL,
                new UserData(USER_ID, MARKETPLACE));
        return answer(new Runnable() {
            @Override
            public void run() {
                sListener.onUserDataResponse(response);
            }
        });
    }

    public static RequestId getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (sProducts.containsKey(sku)) {
                products.put(sku, sProducts.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                products, unavailable);
        return answer(new Runnable() {
            @Override
            public void run() {
                sListener.onProductDataResponse(response);
            }
        });
    }

    /**
     * reset is ignored: every grant made so far comes back on every call, and hasMore is always
     * false, while Amazon returns only changes since the last call when reset is false.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(sReceipts.values()), false);
        return answer(new Runnable() {
            @Override
            public void run() {
                sListener.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /**
     * The answer comes at once from the grants with no purchase screen, and a sku that was never
     * granted fails.
     */
    public static RequestId purchase(String sku) {
        Receipt receipt = sReceipts.get(sku);
        final PurchaseResponse response = receipt == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        return answer(new Runnable() {
            @Override
            public void run() {
                sListener.onPurchaseResponse(response);
            }
        });
    }

    private static RequestId answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
        return new RequestId();
    }
}
