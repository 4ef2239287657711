/*
 * Exercises GamePurchases against two stores at once. Google billing is bound through Robolectric
 * to a StandInBillingService that the test fills with products and signed purchases. Amazon
 * purchases come from the sandbox PurchasingService, where the test grants skus. Each test makes a
 * new RSA key pair and gives its public key to GamePurchases as Base64. Purchase data is signed
 * with the matching private key, or with an unrelated key to get a signature that must fail
 * verification. Outcomes are read as the native calls recorded by Natives.
 */
package melratec.rusdk.ruinapppurchases;

import static melratec.rusdk.Natives.await;
import static melratec.rusdk.Natives.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import melratec.rusdk.Natives;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.StandInBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GamePurchasesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The billing service belongs to this test instance, so products and purchases added to it
     * never reach other tests.
     */
    private final StandInBillingService billing = new StandInBillingService(app);
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        Natives.clear();
        // A fresh key pair for each test, so a signature from one test never verifies in another.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** Registers the stand-in billing service for the bind intent, as the device's store would be. */
    private void installBilling() {
        // The action and package of this intent must match what GamePurchases binds to;
        // bindService on it then connects to the billing object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
        // Without this resolve info the package manager finds no service for the intent, and setup
        // fails as in the first test.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
    }

    private GamePurchases purchases(String... skus) {
        GamePurchases purchases = new GamePurchases(activity, Arrays.asList(skus), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // The constructor's setup finishes through posted main-looper work; idling runs it before
        // callers read m_bSetup.
        shadowOf(Looper.getMainLooper()).idle();
        return purchases;
    }

    private static String data(String sku) {
        // data("gold") gives {"productId":"gold","developerPayload":""}; the same string is both
        // signed and sent, so the signature covers exactly these bytes.
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"\"}";
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private Intent bought(String sku, PrivateKey key) throws Exception {
        // RESPONSE_CODE 0 together with purchase data and its signature is the shape of a purchase
        // result that onActivityResult reads.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data(sku))
                .putExtra("INAPP_DATA_SIGNATURE", sign(key, data(sku)));
    }

    @Test
    public void withoutBillingServiceSetupAndPurchaseFail() throws Exception {
        GamePurchases purchases = purchases("gold");
        // With no billing service installed, setup fails and the Amazon live-store flag is false.
        assertFalse(purchases.m_bSetup);
        assertFalse(purchases.GetIsAmazonLiveStore());
        purchases.AttemptPurchase("gold");
        // The purchase then fails at once with an empty sku.
        assertEquals(Arrays.asList(false, ""), Arrays.asList(await("onInAppPurchaseResult")));
    }

    @Test
    public void refreshListsGoogleInventoryAndAmazonReceipts() throws Exception {
        installBilling();
        billing.addProduct("gold", "Gold", "$1.00");
        billing.addProduct("silver", "Silver", "$0.50");
        // Gold is signed with this test's key, silver with an unrelated one, so only gold should
        // verify.
        billing.addPurchase(data("gold"), sign(keys.getPrivate(), data("gold")));
        billing.addPurchase(data("silver"), sign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), data("silver")));
        // Amber is owned, while jade is granted but marked as canceled.
        PurchasingService.grant("amber", false);
        PurchasingService.grant("jade", true);
        GamePurchases purchases = purchases("gold", "silver", "amber", "jade");
        assertTrue(purchases.m_bSetup);

        purchases.AttemptRefreshPurchaseList();
        // A refresh ends with two onInAppPurchaseFinishInventory calls, so the test waits for the
        // second.
        Natives.waitFor(() -> calls("onInAppPurchaseFinishInventory").size() == 2);
        String updates = joined("onInAppPurchaseUpdate");
        // All four skus are first reported as not owned; the Amazon receipts then mark amber owned
        // and leave the canceled jade unowned.
        assertTrue(updates, updates.startsWith("[false, gold] [false, silver] [false, amber] [false, jade] ")
                && updates.endsWith(" [true, amber] [false, jade]"));
        String items = joined("onInAppPurchaseUpdateInventoryItem");
        // The last field is ownership: true for gold, whose signature verifies, and false for
        // silver.
        assertTrue(items, items.contains("[gold, Gold, $1.00, true]") && items.contains("[silver, Silver, $0.50, false]"));
    }

    private static String joined(String name) {
        StringBuilder all = new StringBuilder();
        for (Object[] args : calls(name)) {
            // Each call becomes Arrays.toString of its arguments, joined by single spaces, for
            // example "[true, gold] [false, ]".
            all.append(all.length() > 0 ? " " : "").append(Arrays.toString(args));
        }
        return all.toString();
    }

    @Test
    public void amazonProductDataOnResume() throws Exception {
        PurchasingService.addProduct("pearl", "Pearl", "2.00");
        // Only pearl is sold by the store, so "unsold" yields no item and exactly one call
        // follows.
        purchases("pearl", "unsold").onActivityResume();
        assertEquals(Arrays.asList("pearl", "Pearl", "2.00"), Arrays.asList(await("onInAppPurchaseUpdateInventoryItemLeavePurchase")));
        assertEquals(1, calls("onInAppPurchaseUpdateInventoryItemLeavePurchase").size());
    }

    @Test
    public void purchaseSucceedsOnlyWithVerifiedSignatureOrAmazonGrant() throws Exception {
        installBilling();
        billing.addProduct("gold", "Gold", "$1.00");
        PurchasingService.grant("ruby", false);
        GamePurchases purchases = purchases("gold", "ruby");

        // Ruby is granted by the Amazon store, so buying it succeeds without any activity result.
        purchases.AttemptPurchase("ruby");
        await("onInAppPurchaseResult");
        assertTrue(joined("onInAppPurchaseResult").contains("[true, ruby]"));

        // The three answers are a valid signature, a signature from the wrong key, and no intent
        // at all, which is sent as RESULT_CANCELED.
        Intent[] answers = { bought("gold", keys.getPrivate()),
                bought("gold", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate()), null };
        // Only the verified answer reports success with the sku; the other two report false with
        // an empty sku.
        String[] results = { "[true, gold]", "[false, ]", "[false, ]" };
        for (int i = 0; i < answers.length; ++i) {
            // Clearing each round keeps joined down to this round's single result.
            Natives.clear();
            purchases.AttemptPurchase("gold");
            shadowOf(Looper.getMainLooper()).idle();
            // A Google purchase reports nothing until its activity result arrives.
            assertTrue(calls("onInAppPurchaseResult").isEmpty());
            // A result with a request code other than RC_REQUEST is not consumed and reports
            // nothing.
            assertFalse(purchases.onActivityResult(1, Activity.RESULT_OK, answers[i]));
            assertTrue(purchases.onActivityResult(GamePurchases.RC_REQUEST, answers[i] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answers[i]));
            await("onInAppPurchaseResult");
            assertEquals(results[i], joined("onInAppPurchaseResult"));
        }

        purchases.onActivityDestroy();
        // Destroying the activity unbinds the billing connection exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
