/*
 * Parses one product's details JSON: a missing productId throws JSONException, while a missing
 * title or price becomes an empty string through optString. querySkuDetails keys the Inventory's
 * sku map by getSku.
 */
package melratec.rusdk.ruinapppurchases.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the details JSON of the billing service.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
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
