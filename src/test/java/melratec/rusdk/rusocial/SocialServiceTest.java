/*
 * Drives the SocialService singleton through the Facebook login and share classes on the
 * classpath. StandInGraph holds users u1 and u2, who are friends. Because the singleton outlives
 * each test, setUp clears the current access token and calls create again with this test's
 * activity. A login is answered by reading the activity that was started for a result and passing
 * its request code back to onActivityResult. The id in EXTRA_USER_ID chooses the user, and a null
 * id sends RESULT_CANCELED. Outcomes are read from the native calls recorded by Natives.
 */
package melratec.rusdk.rusocial;

import static melratec.rusdk.Natives.await;
import static melratec.rusdk.Natives.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import melratec.rusdk.Natives;
import melratec.rusdk.TestImages;

import com.facebook.AccessToken;
import com.facebook.StandInGraph;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialServiceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * getInstance returns one shared service, so its state must be reset in setUp rather than by
     * building a new service.
     */
    private final SocialService service = SocialService.getInstance();

    @Before
    public void setUp() throws Exception {
        Natives.clear();
        // No access token means every test starts logged out.
        AccessToken.setCurrentAccessToken(null);
        StandInGraph.addUser("u1", "Ann", "http://pics/ann");
        StandInGraph.addUser("u2", "Bob", "http://pics/bob");
        StandInGraph.addFriends("u1", "u2");
        service.create(RuntimeEnvironment.getApplication(), activity);
    }

    /** Answers the login screen that the last login started, as the given user or cancelled. */
    private void answerLogin(String userId) {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // The request code is taken from the started intent, so the service recognises the result
        // as its own.
        service.onActivityResult(login.requestCode, userId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                login.intent.putExtra(LoginManager.EXTRA_USER_ID, userId));
    }

    @Test
    public void loginSucceedsOrIsCancelled() {
        service.login();
        answerLogin(null);
        // A cancelled login reports "Cancelled" and leaves the service logged out.
        assertEquals("Cancelled", calls("onLoginError").get(0)[0]);
        assertFalse(service.isLoggedIn());

        service.login();
        answerLogin("u1");
        assertEquals(1, calls("onLoginSuccess").size());
        assertTrue(service.isLoggedIn());
    }

    @Test
    public void userAndFriendsOnlyWhenLoggedIn() throws Exception {
        service.requestUser();
        service.requestFriends();
        // While logged out, both requests fail before they return, which is why no await is
        // needed.
        assertEquals(1, calls("onSessionRequestUserFailure").size());
        assertEquals(1, calls("onSessionRequestFriendsFailure").size());

        service.login();
        answerLogin("u1");
        service.requestUser();
        SocialUser user = (SocialUser) await("onSessionRequestUserSuccess")[0];
        assertEquals("u1 Ann http://pics/ann Facebook", user.getId() + " " + user.getName() + " " + user.getProfilePictureUrl() + " " + user.mNetwork);
        service.requestFriends();
        SocialUser[] friends = (SocialUser[]) await("onSessionRequestFriendsSuccess")[0];
        // Only the friend u2 comes back; the user u1 is not listed among its own friends.
        assertEquals(1, friends.length);
        assertEquals("u2 Bob", friends[0].getId() + " " + friends[0].getName());
    }

    @Test
    public void profilePicturesDownloadUntilLogout() throws Exception {
        service.login();
        answerLogin("u1");
        String base = TestImages.serve(0x00FF00, 0xFFFF00);
        // The third picture has no image behind its URL, so u3 fails while u1 and u2 succeed.
        service.requestProfilePictures(new String[] { "u1", "u2", "u3" }, new String[] { "Facebook", "Facebook", "Google" },
                new String[] { base + "0.png", base + "1.png", base + "none" }, 32);
        Natives.waitFor(() -> calls("onSessionRequestProfilePictureSuccess").size() == 2
                && calls("onSessionRequestProfilePictureFailure").size() == 1);
        Object[] picture = calls("onSessionRequestProfilePictureSuccess").get(1);
        // A size of 32 gives a 32 by 32 image, and 32 * 32 * 4 = 4096 bytes means four bytes per
        // pixel.
        assertEquals("u2 Facebook " + base + "1.png 32 32", picture[0] + " " + picture[1] + " " + picture[2] + " " + picture[3] + " " + picture[4]);
        assertEquals(32 * 32 * 4, ((byte[]) picture[5]).length);
        assertEquals("u3", calls("onSessionRequestProfilePictureFailure").get(0)[0]);

        // Logs out while a download is in flight; it finishes after the logout and reports nothing.
        service.requestProfilePictures(new String[] { "u2" }, new String[] { "Facebook" }, new String[] { base + "1.png?slow" }, 32);
        // The pause lets the slow download start before the logout.
        Thread.sleep(1000);
        // Logging out runs on its own thread while the download is still pending.
        Thread logout = new Thread(service::logout);
        logout.start();
        Natives.waitFor(() -> !logout.isAlive());
        assertFalse(service.isLoggedIn());
        // The success count stays at 2, so the download that ends after the logout reports
        // nothing.
        assertEquals(2, calls("onSessionRequestProfilePictureSuccess").size());
    }

    @Test
    public void publishPermissionsMessageAndFeed() throws Exception {
        assertFalse(service.hasPublishPermissions());
        service.login();
        answerLogin("u1");
        assertFalse(service.hasPublishPermissions());
        service.requestPublishPermissions();
        answerLogin(null);
        // A cancelled permission request fails with "Cancelled".
        assertEquals("Cancelled", calls("onRequestPublishPermissionsFailure").get(0)[0]);
        service.requestPublishPermissions();
        answerLogin("u1");
        assertTrue(service.hasPublishPermissions());
        assertEquals(1, calls("onRequestPublishPermissionsSuccess").size());
        // Granting publish permissions goes through the login screen but does not fire
        // onLoginSuccess again.
        assertEquals(1, calls("onLoginSuccess").size());

        service.postMessage("u2", "Beat my score");
        // postMessage reaches the feed asynchronously, so the test waits until the text shows up
        // there.
        Natives.waitFor(() -> StandInGraph.getFeed("u2").contains("Beat my score"));

        SocialFeed feed = new SocialFeed();
        feed.mName = "RuGame";
        feed.mDescription = "Play it";
        feed.mUrl = "http://game/link";
        feed.mPictureUrl = "http://game/pic";
        service.postFeed(feed);
        // postFeed opens a share activity instead of posting directly; the link travels as a Uri
        // extra, with the title and description as strings.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        assertEquals(Uri.parse("http://game/link"), share.getParcelableExtra("url"));
        assertEquals("RuGame Play it", share.getStringExtra("title") + " " + share.getStringExtra("description"));
    }
}
