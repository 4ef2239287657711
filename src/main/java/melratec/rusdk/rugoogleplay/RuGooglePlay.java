package melratec.rusdk.rugoogleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rugoogleplay.baseutils.GameHelper;
import melratec.rusdk.rusocial.SocialUser;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ServerManagedXp;
import com.google.android.vending.licensing.XChkX;
import com.google.android.vending.licensing.XChkXCallback;

import java.util.logging.Logger;

public class RuGooglePlay implements GameHelper.GameHelperListener, RuActivityListener, ResultCallback<People.LoadPeopleResult> {

    private static final String TAG = "RuGooglePlay";
    private static final Logger LOGGER = Logger.getLogger("RuApp_" + RuGooglePlay.class.getName());
    private static final String SOCIAL_NETWORK = "Google";

    /**
     * The last constructed instance, or null before any construction.
     */
    private static RuGooglePlay ms_instance = null;
    private static final String PROFILE_PIC_URL_SIZE_SUBSTRING = "?sz=";

    /**
     * Bit flags combined with OR into the client mask that is passed to GameHelper.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_ALL = 15;

    /**
     * Games plus Plus, 1 | 2 = 3. The constructor reads this once, so changing it later does not
     * affect the helper.
     */
    protected int mRequestedClients = CLIENT_GAMES | CLIENT_PLUS;
    protected GameHelper mHelper = null;
    private Activity m_activity = null;
    private boolean m_bDebugLog = false;

    static private final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private XChkX m_x = null;
    private LvLCB m_cb = null;

    /**
     * Each callback is dropped while the activity is null or finishing; otherwise it goes straight
     * to the matching native method.
     */
    private class LvLCB implements XChkXCallback {
        @Override
        public void aw(final int reason) {
            if( m_activity != null && m_activity.isFinishing() == false ) {
                RuGooglePlay.this.onLAW(reason);
            }
        }

        @Override
        public void dna(final int reason) {
            if( m_activity != null && m_activity.isFinishing() == false ) {
                RuGooglePlay.this.onLDNA(reason);
            }
        }

        @Override
        public void ar(int errorCode) {
            if( m_activity != null && m_activity.isFinishing() == false ) {
                RuGooglePlay.this.onLAR(errorCode);
            }
        }
    };

    public RuGooglePlay(Activity act) {
        // Set before the Play Services check, so Get returns this object even when mHelper stays
        // null.
        ms_instance = this;

        m_activity = act;

        int resultStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        final boolean isPlayServicesAvailable = (resultStatus == ConnectionResult.SUCCESS);

        if( isPlayServicesAvailable ) {
            mHelper = new GameHelper(m_activity, mRequestedClients);
            mHelper.setMaxAutoSignInAttempts(0);
            // Called before setup, so the helper already has its debug flag when setup runs.
            EnableDebugLog(false);
            // Registers this object as the GameHelperListener that receives onSignInSucceeded and
            // onSignInFailed.
            mHelper.setup(this);
        }
    }

    public static RuGooglePlay Get() { return ms_instance; }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle out_bundle) {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public boolean onActivityBackPressed() {
        // A back press is never consumed here.
        return false;
    }

    @Override
    public void onActivityStart() {
        if( mHelper != null ) {
            mHelper.onStart(m_activity);
        }
    }

    @Override
    public void onActivityStop() {
        if( mHelper != null ) {
            mHelper.onStop();
        }
    }

    @Override
    public boolean onActivityResult(int request, int response, Intent data) {
        if( mHelper != null ) {
            // The helper handles its own sign-in results; false is returned to the activity in
            // every case.
            mHelper.onActivityResult(request, response, data);
        }

        return false;
    }

    @Override
    public void onActivityDestroy() {
        // Only the XChkX is released; m_cb remains, so getCB keeps returning it.
        if( m_x != null ) {
            m_x.onDestroy();
            m_x = null;
        }
    }

    // VIRTUAL

    public void EnableDebugLog(boolean b) {
        m_bDebugLog = b;
        if( mHelper != null ) {
            mHelper.enableDebugLog(b);
        }
    }
    /**
     * Looks up a string resource named resourceStringID in the app package and unlocks the
     * achievement whose ID is that string's value. A missing resource (id 0), a missing helper or
     * a disconnected client does nothing, and exceptions are only printed.
     */
    protected void UnlockAchievement(String resourceStringID) {
        if( mHelper != null ) {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if( apiClient.isConnected() ) {
                try {
                    Resources res = m_activity.getResources();
                    String pkgName = m_activity.getBaseContext().getPackageName();
                    int res_id = res.getIdentifier(resourceStringID, "string", pkgName);
                    if( res_id != 0 ) {
                        String resStrId = res.getString(res_id);
                        Games.Achievements.unlock(apiClient, resStrId);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // GAME HELPER

    @Override
    public void onSignInFailed() {
        // Without a recorded sign-in error, the failure reaches native code as a sign-out. With an
        // error, it reaches native code as onSignInResult(false).
        if( mHelper != null ) {
            if( mHelper.hasSignInError() == false ) {
                onSignOutResult();
            }
            else {
                onSignInResult(false);
            }
        }
    }

    @Override
    public void onSignInSucceeded() {
        onSignInResult(true);
    }

    public boolean isServiceAvailable() {
        return mHelper != null;
    }

    public boolean isConnected() {
        // False whenever Play Services was unavailable at construction.
        return mHelper != null ? mHelper.getApiClient().isConnected() : false;
    }

    public boolean isConnecting() {
        return mHelper != null ? mHelper.isConnecting() : false;
    }

    public boolean isSignedIn() {
        return mHelper != null ? mHelper.isSignedIn() : false;
    }

    public void beginUserInitiatedSignIn() {
        if( mHelper != null ) {
            mHelper.beginUserInitiatedSignIn();
        }
    }

    public void signOut() {
        if( mHelper != null ) {
            mHelper.signOut();
        }
    }

    /**
     * The result is always delivered through one of the two native callbacks; any exception,
     * including a null helper, becomes a failure message. A player without an image gets an
     * empty URL.
     */
    public void requestUserProfile() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(mHelper.getApiClient()) != null) {
                // Asked again after the null check; this second result is the one used.
                Person currentUser = Plus.PeopleApi.getCurrentPerson(mHelper.getApiClient());
                SocialUser user = new SocialUser(currentUser.getId(), currentUser.getDisplayName(),
                        currentUser.hasImage() ? currentUser.getImage().getUrl() : "", SOCIAL_NETWORK);

                LOGGER.info("Id " + user.getId() + ", Name: " + user.getName() + ", Image: " + user.getProfilePictureUrl());
                onRequestUserSuccess(user);
            }
            else {
                onRequestUserFailure("Person information is null");
            }
         }
        catch(Exception ex) {
            onRequestUserFailure(ex.getMessage());
        }
    }

    public void requestFriendProfiles() {
        try {
            // Loads visible people with no page token, and the result arrives in onResult on this
            // object. An exception, including one from a null helper, is only printed, and no
            // native callback fires.
            Plus.PeopleApi.loadVisible(mHelper.getApiClient(), null).setResultCallback(this);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult people) {
        // Any status other than SUCCESS goes to the failure callback, with the status text
        // appended.
        if (people.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
            PersonBuffer personBuffer = people.getPersonBuffer();
            // The count sizes the array, so it has one entry per person in the buffer.
            int count = personBuffer.getCount();
            SocialUser[] friendArray = new SocialUser[count];

            try {
                for (int i = 0; i < count; i++) {
                    Person currentPerson = personBuffer.get(i);
                    friendArray[i] = new SocialUser(currentPerson.getId(), currentPerson.getDisplayName(),
                            currentPerson.hasImage() ? currentPerson.getImage().getUrl() : "",
                            SOCIAL_NETWORK);
                    LOGGER.info("Id" + friendArray[i].getId() + ", Name: " + friendArray[i].getName() + ", Image: " + friendArray[i].getProfilePictureUrl());
                }
            }
            finally {
                // The buffer is closed before the array is passed to native code.
                personBuffer.close();
                onRequestFriendsSuccess(friendArray);
            }
        } else {
            onRequestFriendsFailure("Error requesting visible circles: " + people.getStatus());
        }
    }

    protected String getInvitationId() {
        // Returns an empty string, not null, when the helper is absent.
        return mHelper != null ? mHelper.getInvitationId() : "";
    }

    protected void reconnectClient() {
        if( mHelper != null ) {
            mHelper.reconnectClient();
        }
    }

    protected boolean hasSignInError() {
        return mHelper != null ? mHelper.hasSignInError() : false;
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        // Returns null when the helper is absent.
        return mHelper != null ? mHelper.getSignInError() : null;
    }

    public LvLCB getCB() {
        return m_cb;
    }
    public XChkX getXChkX() {
        return m_x;
    }
    /**
     * Builds the XChkX and LvLCB only while m_x is null. A later call, even with a different key,
     * keeps the existing object until onActivityDestroy clears m_x.
     */
    public void createLVL(final String rsaKeyBase64) {
        if( m_x == null ) {
            String deviceId = Settings.Secure.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            m_x = new XChkX(m_activity, new ServerManagedXp(m_activity,
                    new AESObfuscator(SALT, m_activity.getPackageName(), deviceId)),
                    rsaKeyBase64);
            m_cb = new LvLCB();
        }
    }

    /**
     * Implemented in native code. Java only calls these; sign-in callbacks, requestUserProfile,
     * onResult and LvLCB use them to deliver results.
     */
    public native void onSignInResult(boolean result);
    public native void onSignOutResult();
    public native void onRequestUserSuccess(SocialUser user);
    public native void onRequestUserFailure(String reason);
    public native void onRequestFriendsSuccess(SocialUser[] friends);
    public native void onRequestFriendsFailure(String reason);
    public native void onLAW(int reason);
    public native void onLDNA(int reason);
    public native void onLAR(int errorCode);
}
