/*
 * Stand-in for Google Play's billing service, which is not on these machines. It answers unpaid: no
 * purchase is owned and the buy intent it gives is never paid by itself. Only a test's own call adds
 * products and owned purchases (signed with a key that the test makes for itself).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    /** The stand-in's buy screen, started through the buy intent. */
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context mContext;
    private final Map<String, String> mDetails = new LinkedHashMap<String, String>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public StandInBillingService(Context context) {
        mContext = context;
    }

    /** A test's own call: the store sells this product. */
    public void addProduct(String sku, String title, String price) throws JSONException {
        mDetails.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("price", price).toString());
    }

    /** A test's own call: the user owns the purchase that this data describes. */
    public void addPurchase(String purchaseData, String signature) throws JSONException {
        mOwned.put(new JSONObject(purchaseData).getString("productId"), new String[] { purchaseData, signature });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers only inapp; Play also supports subs.
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mDetails.containsKey(sku)) {
                details.add(mDetails.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!mDetails.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else if (mOwned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent buy = new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchaseData = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] owned : mOwned.values()) {
            purchaseData.add(owned[0]);
            signatures.add(owned[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
