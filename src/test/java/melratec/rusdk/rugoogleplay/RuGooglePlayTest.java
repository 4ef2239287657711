/*
 * Drives RuGooglePlay inside a Robolectric activity, choosing the signed-in player through the
 * static GoogleApiClient.signIn before each sign-in flow runs. Results are read back as the native
 * calls that Natives records. setUp clears those records and signs GoogleApiClient out, so each
 * test starts with no player. The tests cover three paths: sign-in through a resolution screen
 * answered with onActivityResult, direct sign-in when a player is already set, and the licence
 * checker, which follows the activity's lifecycle.
 */
package melratec.rusdk.rugoogleplay;

import static melratec.rusdk.Natives.await;
import static melratec.rusdk.Natives.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import melratec.rusdk.Natives;
import melratec.rusdk.rusocial.SocialUser;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.vending.licensing.XChkX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RuGooglePlayTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and
     * RuGooglePlay.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The same Person object is handed to GoogleApiClient.signIn, so the test can later read its
     * mUnlockedAchievements.
     */
    private final Person player = new Person("p1", "Ann", "http://img/ann");
    private RuGooglePlay play;

    @Before
    public void setUp() {
        // Callback records and the GoogleApiClient player are static, so without this reset one
        // test's calls and sign-in would carry into the next.
        Natives.clear();
        GoogleApiClient.signOut();
        play = new RuGooglePlay(activity);
    }

    /** Starts a user sign-in; returns the request code of its resolution screen. */
    private int startResolution() {
        play.beginUserInitiatedSignIn();
        // Runs the main-looper work that the sign-in posted, so the resolution activity has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectionResult.ACTION_SIGN_IN, resolution.intent.getAction());
        return resolution.requestCode;
    }

    @Test
    public void signInThroughResolutionKeepsInvitation() throws Exception {
        assertTrue(play.isServiceAvailable());
        Bundle hint = new Bundle();
        hint.putParcelable(Multiplayer.EXTRA_INVITATION, new Invitation("inv-7"));
        int requestCode = startResolution();
        // The player and the invitation hint are set before the activity result arrives, so the
        // connection that follows it finds them.
        GoogleApiClient.signIn(player, hint);
        play.onActivityResult(requestCode, Activity.RESULT_OK, null);
        // The connection is still in progress right after the result; await then blocks until
        // onSignInResult fires.
        assertTrue(play.isConnecting());
        assertEquals(true, await("onSignInResult")[0]);
        assertTrue(play.isSignedIn() && play.isConnected());
        assertEquals("inv-7", play.getInvitationId());

        play.onActivityStop();
        // A stop and start cycle must leave the user signed in once the posted work has run.
        play.onActivityStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isSignedIn());
    }

    @Test
    public void cancelledSignInIsASignOutAndFailureKeepsTheError() throws Exception {
        // A cancelled resolution is reported as a sign-out, and no sign-in error is kept.
        play.onActivityResult(startResolution(), Activity.RESULT_CANCELED, null);
        await("onSignOutResult");
        assertFalse(play.hasSignInError());

        // Any other result code ends in a failed sign-in whose error holds both SIGN_IN_REQUIRED
        // and the raw code 10002.
        play.onActivityResult(startResolution(), 10002, null);
        assertEquals(false, await("onSignInResult")[0]);
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, play.getSignInError().getServiceErrorCode());
        assertEquals(10002, play.getSignInError().getActivityResultCode());
        assertFalse(play.isSignedIn());
    }

    @Test
    public void profileFriendsAchievementsAndSignOut() throws Exception {
        play.requestUserProfile();
        // Before any connection, the profile request fails at once with this message.
        assertEquals("GoogleApiClient is not connected yet.", calls("onRequestUserFailure").get(0)[0]);

        // The second friend has no picture URL, which is checked below.
        GoogleApiClient.signIn(player, null, new Person("f1", "Bob", "http://img/bob"), new Person("f2", "Cy", null));
        // A player is already set, so the sign-in completes without starting a resolution screen.
        play.beginUserInitiatedSignIn();
        await("onSignInResult");

        play.requestUserProfile();
        SocialUser user = (SocialUser) calls("onRequestUserSuccess").get(0)[0];
        assertEquals("p1 Ann http://img/ann Google", user.getId() + " " + user.getName() + " " + user.getProfilePictureUrl() + " " + user.mNetwork);
        play.requestFriendProfiles();
        SocialUser[] friends = (SocialUser[]) await("onRequestFriendsSuccess")[0];
        // A null picture URL comes back as an empty string, which is why the expected text ends in
        // a space.
        assertEquals("Bob Cy ", friends[0].getName() + " " + friends[1].getName() + " " + friends[1].getProfilePictureUrl());
        assertEquals(2, friends.length);

        // An unknown achievement name unlocks nothing, while "achievement_first_win" unlocks the
        // id "CgkIachievement01".
        play.UnlockAchievement("no_such_achievement");
        assertTrue(player.mUnlockedAchievements.isEmpty());
        play.UnlockAchievement("achievement_first_win");
        assertTrue(player.mUnlockedAchievements.contains("CgkIachievement01"));

        play.signOut();
        // signOut reports onSignOutResult before it returns, and it clears the GoogleApiClient
        // player.
        assertEquals(1, calls("onSignOutResult").size());
        assertFalse(play.isSignedIn());
        assertEquals(null, GoogleApiClient.getPlayer());
        play.onActivityStart();
        // After a sign-out, onActivityStart does not start a new connection.
        assertFalse(play.isConnecting());

        GoogleApiClient.signIn(new Person("p2", "Cy", null), null);
        play.beginUserInitiatedSignIn();
        // The calls were not cleared, so this second sign-in is the second onSignInResult.
        Natives.waitFor(() -> calls("onSignInResult").size() == 2);
        play.requestUserProfile();
        assertEquals("", ((SocialUser) calls("onRequestUserSuccess").get(1)[0]).getProfilePictureUrl());
    }

    @Test
    public void licenceCheckIsRefusedWhileTheActivityLives() throws Exception {
        play.createLVL("key-1");
        XChkX checker = play.getXChkX();
        play.createLVL("key-2");
        assertSame(checker, play.getXChkX());

        // Checking access while the activity is alive reports NOT_LICENSED through onLDNA and
        // never calls onLAW.
        play.getXChkX().checkAccess(play.getCB());
        assertEquals(XChkX.NOT_LICENSED, await("onLDNA")[0]);
        assertTrue(calls("onLAW").isEmpty());

        activity.finish();
        play.getXChkX().checkAccess(play.getCB());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the activity is finishing, a second check adds no onLDNA call, so the count stays
        // at 1.
        assertEquals(1, calls("onLDNA").size());

        play.onActivityDestroy();
        // onActivityDestroy drops the checker that createLVL made.
        assertEquals(null, play.getXChkX());
    }
}
