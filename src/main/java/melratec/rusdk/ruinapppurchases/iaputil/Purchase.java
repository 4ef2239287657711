package melratec.rusdk.ruinapppurchases.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase, read from the purchase data JSON of the billing service.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // productId is required and a missing one throws JSONException; a missing developerPayload
        // gives an empty string.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
