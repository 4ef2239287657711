/*
 * Talks to the billing service in steps that share mService: startSetup binds it and stores its
 * interface once connected, launchPurchaseFlow asks it for a buy intent and starts that intent,
 * and handleActivityResult reads the activity's result and hands a Purchase to the listener stored
 * by the launch. queryInventoryAsync pages through owned purchases and, if asked, fetches product
 * details into an Inventory on a worker thread, then posts the result to the main looper through
 * mHandler. The service's response codes and the helper's own negative codes both travel in an
 * IabResult. dispose unbinds and drops the service together with any pending purchase listener.
 */
package melratec.rusdk.ruinapppurchases.iaputil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Buys and lists in-app products through Google Play's billing service (in-app billing API
 * version 3). Purchases count only when their signature verifies against the app's public key.
 */
public class IabHelper {
    /**
     * The service's codes start at 0 and the helper's own failures use negative codes from -1001,
     * so an IabResult can carry either without the two mixing.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the API version on every service call.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so inventory results reach the listener on the main thread
     * whichever thread does the query.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;
    /**
     * Request code of the pending purchase; handleActivityResult ignores results with any other
     * code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used for binding and for the package name sent with each
        // call.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and asks whether it supports in-app items; fails at once when no
     * service answers the bind intent.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind intent to the Play Store package so only its billing service can answer
        // it.
        serviceIntent.setPackage("com.android.vending");
        // Checked before binding: with no service answering, the listener gets code 3 at once and
        // nothing is bound.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
            return;
        }

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With mService null, launchPurchaseFlow reports billing unavailable.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // The support answer goes to the listener as it stands; 0 means in-app items
                    // are supported.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response));
            }
        };
        // The setup listener is called from onServiceConnected once this bind connects.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * The null check lets dispose run without a bound service; clearing mPurchaseListener makes a
     * later handleActivityResult return false.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts the billing service's buy screen for result; a refused buy intent reaches the listener
     * at once as a failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Reported as is when mService is null, so a call before setup ends gets code 3.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (mService != null) {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                response = getResponseCode(buyIntentBundle);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code and listener are stored only once the buy intent is OK, so a
                    // refused intent leaves no pending listener.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    // Returns without calling the listener; the outcome arrives later through
                    // handleActivityResult.
                    return;
                }
            }
        } catch (IntentSender.SendIntentException e) {
            response = IABHELPER_SEND_INTENT_FAILED;
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        listener.onIabPurchaseFinished(new IabResult(response), null);
    }

    /**
     * Handles the result of the buy screen; returns false when the request code is not the purchase
     * flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller the result belongs to something else.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the call, so each launch's listener runs once and a repeated result with
        // the same code returns false.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // Any result other than RESULT_OK, or missing data, counts as a user cancel, code -1005.
        if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_USER_CANCELLED);
        } else {
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Checks run in order: the service's code, then the signature, then the JSON; an OK
            // code with a bad signature gives -1003 and a null purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response);
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED);
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE);
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Reads the owned purchases and, when asked, the details of the owned and the listed skus off the
     * main thread; the listener gets them on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread, so the blocking service calls stay off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                    // Details are fetched only after the purchases succeed, so a failing purchase
                    // query keeps its own code.
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inv, moreSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE);
                }
                // A final copy is needed for the inner Runnable to read the result.
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continuationToken = null;
        // The first request passes a null token; while the service returns a continuation token,
        // the next page is asked for with it, and the loop ends on the first page without one.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response);
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index; a purchase failing verification is
            // skipped without failing the query, and a repeated sku replaces the earlier entry.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(purchaseDataList.get(i));
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return new IabResult(BILLING_RESPONSE_RESULT_OK);
    }

    private IabResult querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Starts from the owned skus and adds moreSkus without duplicates: owned [a] with moreSkus
        // [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With no skus the service is not called and the sku map stays empty.
        if (skus.isEmpty()) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK);
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response);
        }
        // Each details JSON is keyed by its own productId.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails skuDetails = new SkuDetails(json);
            inv.mSkuMap.put(skuDetails.getSku(), skuDetails);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK);
    }

    /** The service leaves the response code out when it is OK. */
    private static int getResponseCode(Bundle b) {
        // A missing code or null bundle yields OK; a present code is read through Number, so an
        // Integer or a Long both work.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /** True when the signature is the app key's SHA1withRSA signature of the purchase data. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        if (purchaseData == null || signature == null) {
            return false;
        }
        try {
            // The key is decoded and parsed on every verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchaseData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
