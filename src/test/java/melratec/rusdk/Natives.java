/*
 * Keeps one process-wide log of native callbacks for Robolectric tests. Each shadow, registered
 * with @Implements, replaces the native methods of the named class with a body that calls record
 * with the method's name followed by its arguments. Tests read the log back by name through calls
 * or await and reset it with clear. waitFor and await drive the main looper while they poll, so
 * callbacks posted to it by background work get a chance to run.
 */
package melratec.rusdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.ruinapppurchases.GamePurchases;
import melratec.rusdk.ruleaderboard.LeaderboardAttachment;
import melratec.rusdk.ruleaderboard.LeaderboardScoreId;
import melratec.rusdk.ruleaderboard.LeaderboardUserData;
import melratec.rusdk.ruleaderboard.Leaderboards;
import melratec.rusdk.rusocial.SocialService;
import melratec.rusdk.rusocial.SocialUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game's native code in tests: a shadow for each class with native methods records every call
 * and its arguments.
 */
public class Natives {
    /**
     * Copy-on-write, so record can append from worker threads while calls iterates in the test
     * thread; each entry is the method name followed by its arguments.
     */
    private static final List<Object[]> CALLS = new CopyOnWriteArrayList<Object[]>();

    /**
     * call[0] is the method name and the rest are its arguments in declared order.
     */
    static void record(Object... call) {
        CALLS.add(call);
    }

    /**
     * The log is static and outlives a single test, so tests clear it between cases.
     */
    public static void clear() {
        CALLS.clear();
    }

    /** The arguments of each recorded call of that name, in order. */
    public static List<Object[]> calls(String name) {
        // Copies each matching call without its name: after record("onLAR", 5), calls("onLAR")
        // returns one array [5]; no match gives an empty list.
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : CALLS) {
            if (call[0].equals(name)) {
                Object[] args = new Object[call.length - 1];
                System.arraycopy(call, 1, args, 0, args.length);
                found.add(args);
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, failing after a deadline. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30 second wall-clock deadline.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs the tasks queued on the main looper; the sleep gives other threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until a call of that name is recorded; returns its arguments. */
    public static Object[] await(String name) throws InterruptedException {
        waitFor(() -> !calls(name).isEmpty());
        // Returns the first matching call's arguments; later ones stay in the log.
        return calls(name).get(0);
    }

    @Implements(RuGooglePlay.class)
    public static class ShadowRuGooglePlay {
        /**
         * The shadow records the call and does nothing else; the boolean is stored boxed as a
         * Boolean.
         */
        @Implementation public void onSignInResult(boolean result) { record("onSignInResult", result); }
        @Implementation public void onSignOutResult() { record("onSignOutResult"); }
        @Implementation public void onRequestUserSuccess(SocialUser user) { record("onRequestUserSuccess", user); }
        @Implementation public void onRequestUserFailure(String reason) { record("onRequestUserFailure", reason); }
        /**
         * The cast makes the array one argument; without it varargs would spread the elements, so
         * two friends would record as two arguments.
         */
        @Implementation public void onRequestFriendsSuccess(SocialUser[] friends) { record("onRequestFriendsSuccess", (Object) friends); }
        @Implementation public void onRequestFriendsFailure(String reason) { record("onRequestFriendsFailure", reason); }
        @Implementation public void onLAW(int reason) { record("onLAW", reason); }
        @Implementation public void onLDNA(int reason) { record("onLDNA", reason); }
        @Implementation public void onLAR(int errorCode) { record("onLAR", errorCode); }
    }

    @Implements(GamePurchases.class)
    public static class ShadowGamePurchases {
        /**
         * Arguments are stored by position, so in calls("onInAppPurchaseUpdateInventoryItem")
         * args[3] is purchased.
         */
        @Implementation public void onInAppPurchaseUpdateInventoryItem(String sku, String title, String price, boolean purchased) { record("onInAppPurchaseUpdateInventoryItem", sku, title, price, purchased); }
        @Implementation public void onInAppPurchaseUpdateInventoryItemLeavePurchase(String sku, String title, String price) { record("onInAppPurchaseUpdateInventoryItemLeavePurchase", sku, title, price); }
        @Implementation public void onInAppPurchaseUpdate(boolean success, String sku) { record("onInAppPurchaseUpdate", success, sku); }
        @Implementation public void onInAppPurchaseResult(boolean success, String sku) { record("onInAppPurchaseResult", success, sku); }
        @Implementation public void onInAppPurchaseFinishInventory() { record("onInAppPurchaseFinishInventory"); }
    }

    @Implements(Leaderboards.class)
    public static class ShadowLeaderboards {
        @Implementation protected void onLeaderboardSetScoresFailure(String userIdType, String userId) { record("onLeaderboardSetScoresFailure", userIdType, userId); }
        /**
         * No cast is needed here, since the array is not the only argument and is stored as one
         * element.
         */
        @Implementation protected void onLeaderboardSetScoresSuccess(String userIdType, String userId, LeaderboardScoreId[] ids) { record("onLeaderboardSetScoresSuccess", userIdType, userId, ids); }
        @Implementation protected void onLeaderboardGetScoreRankingFailure(String userIdType, String userId, String scoreId) { record("onLeaderboardGetScoreRankingFailure", userIdType, userId, scoreId); }
        @Implementation protected void onLeaderboardGetScoreRankingSuccess(String userIdType, String userId, String scoreId, int rank) { record("onLeaderboardGetScoreRankingSuccess", userIdType, userId, scoreId, rank); }
        @Implementation protected void onLeaderboardGetScoresFailure() { record("onLeaderboardGetScoresFailure"); }
        @Implementation protected void onLeaderboardGetScoresSuccess(String userIdType, LeaderboardUserData[] data) { record("onLeaderboardGetScoresSuccess", userIdType, data); }
        @Implementation protected void onLeaderboardGetScoresForLeaderboardFailure() { record("onLeaderboardGetScoresForLeaderboardFailure"); }
        @Implementation protected void onLeaderboardGetScoresForLeaderboardSuccess(LeaderboardUserData[] data) { record("onLeaderboardGetScoresForLeaderboardSuccess", (Object) data); }
        @Implementation protected void onLeaderboardGetAttachmentFailure(String userIdType, String userId, String scoreId) { record("onLeaderboardGetAttachmentFailure", userIdType, userId, scoreId); }
        @Implementation protected void onLeaderboardGetAttachmentSuccess(String userIdType, String userId, String scoreId, LeaderboardAttachment attachment) { record("onLeaderboardGetAttachmentSuccess", userIdType, userId, scoreId, attachment); }
    }

    @Implements(SocialService.class)
    public static class ShadowSocialService {
        @Implementation public void onLoginError(String error) { record("onLoginError", error); }
        @Implementation public void onLoginSuccess() { record("onLoginSuccess"); }
        @Implementation public void onSessionRequestUserFailure(String error) { record("onSessionRequestUserFailure", error); }
        @Implementation public void onSessionRequestUserSuccess(SocialUser user) { record("onSessionRequestUserSuccess", user); }
        @Implementation public void onSessionRequestFriendsFailure(String error) { record("onSessionRequestFriendsFailure", error); }
        @Implementation public void onSessionRequestFriendsSuccess(SocialUser[] users) { record("onSessionRequestFriendsSuccess", (Object) users); }
        /**
         * Always returns true to the shadowed method's caller after recording.
         */
        @Implementation public boolean onSessionRequestProfilePictureSuccess(String id, String idType, String url, int width, int height, byte[] data) { record("onSessionRequestProfilePictureSuccess", id, idType, url, width, height, data); return true; }
        @Implementation public boolean onSessionRequestProfilePictureFailure(String id, String idType, String error) { record("onSessionRequestProfilePictureFailure", id, idType, error); return true; }
        @Implementation public void onRequestPublishPermissionsSuccess() { record("onRequestPublishPermissionsSuccess"); }
        @Implementation public void onRequestPublishPermissionsFailure(String error) { record("onRequestPublishPermissionsFailure", error); }
    }
}
