package melratec.rusdk.ruinapppurchases.iaputil;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the owned purchases, by sku, as read by IabHelper.queryInventoryAsync.
 */
public class Inventory {
    /**
     * Filled by IabHelper and keyed by sku; getSkuMap returns this map itself, not a copy.
     */
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Map<String, SkuDetails> getSkuMap() {
        return mSkuMap;
    }

    /**
     * Holds only purchases whose signature verified.
     */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
