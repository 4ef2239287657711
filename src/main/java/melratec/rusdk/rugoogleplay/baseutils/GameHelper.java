/*
 * Runs one GoogleApiClient through sign-in as a small state machine. setup builds the client and
 * must run before onStart, onStop or any sign-in call, since those use the client directly.
 * onStart connects on its own; beginUserInitiatedSignIn marks an attempt as asked for by the user,
 * which lets onConnectionFailed start a resolution activity whose outcome comes back through
 * onActivityResult. Success is reported from onConnected, or at once when the client is already
 * connected, and failure only from giveUp. The flags mConnecting, mUserInitiatedSignIn and
 * mReconnectOnStart are shared by all these callbacks.
 */
package melratec.rusdk.rugoogleplay.baseutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.plus.Plus;

/**
 * Drives the sign-in to Google Play Games for an activity: connects the GoogleApiClient, starts the
 * resolution of a failed connection when the user asked to sign in, and tells its listener how the
 * sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GameHelper";

    /**
     * Bit flags combined with | in clientsToUse; setup tests each bit, so 3 (CLIENT_GAMES |
     * CLIENT_PLUS) adds both the Games and the Plus API with their scopes.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;

    /** Request code of the resolution activity. */
    public static final int RC_RESOLVE = 9001;
    /** Activity result code of a failure that started no activity. */
    public static final int NO_ACTIVITY_RESULT_CODE = -100;

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /** Why a sign-in failed: the service's error code and the result code of the resolution. */
    public static class SignInFailureReason {
        private final int mServiceErrorCode;
        private final int mActivityResultCode;

        public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
            mServiceErrorCode = serviceErrorCode;
            mActivityResultCode = activityResultCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }

        public int getActivityResultCode() {
            return mActivityResultCode;
        }
    }

    private Activity mActivity;
    private final int mRequestedClients;
    private GoogleApiClient mGoogleApiClient = null;
    private GameHelperListener mListener = null;
    private boolean mDebugLog = false;
    /**
     * Caps the connects onStart makes while mReconnectOnStart is false; with the default 3 the
     * first three such onStart calls connect and later ones do nothing, since mAutoSignInAttempts
     * is only ever increased.
     */
    private int mMaxAutoSignInAttempts = 3;
    private int mAutoSignInAttempts = 0;
    /**
     * True from connect() until onConnected, giveUp or onStop; isConnecting reports it.
     */
    private boolean mConnecting = false;
    /**
     * True only between beginUserInitiatedSignIn and the next onConnected or giveUp;
     * onConnectionFailed reads it to choose between starting a resolution and giving up quietly.
     */
    private boolean mUserInitiatedSignIn = false;
    /** Set by a sign-in and cleared by a sign-out or failure: onStart then connects again. */
    private boolean mReconnectOnStart = false;
    /**
     * Kept from the last failure so onActivityResult can report that failure's error code when the
     * resolution returns an error.
     */
    private ConnectionResult mConnectionResult = null;
    private SignInFailureReason mSignInFailureReason = null;
    /**
     * Set from the connection hint in onConnected when it carries an invitation; otherwise left as
     * it was.
     */
    private String mInvitationId = null;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    /**
     * Passes this as both connection callbacks and failure listener, so the client's results reach
     * onConnected, onConnectionSuspended and onConnectionFailed of this object; each requested bit
     * adds its API together with its scope.
     */
    public void setup(GameHelperListener listener) {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        if ((mRequestedClients & CLIENT_PLUS) != 0) {
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
        }
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    /**
     * The activity is replaced on each start so a later resolution starts from the current one; a
     * remembered sign-in reconnects without counting toward the automatic attempts.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        if (mReconnectOnStart) {
            connect();
        } else if (mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            mAutoSignInAttempts++;
            connect();
        }
    }

    /**
     * Clears mConnecting before disconnecting so isConnecting does not report a connect that
     * disconnect has ended.
     */
    public void onStop() {
        mConnecting = false;
        mGoogleApiClient.disconnect();
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    public void reconnectClient() {
        mGoogleApiClient.reconnect();
    }

    /**
     * A connected client reports success at once without touching the failure state; otherwise the
     * old failure reason is cleared so hasSignInError is false while this attempt runs.
     */
    public void beginUserInitiatedSignIn() {
        if (mGoogleApiClient.isConnected()) {
            debugLog("beginUserInitiatedSignIn: already connected");
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiatedSignIn = true;
        mSignInFailureReason = null;
        connect();
    }

    /**
     * Games.signOut runs only on a connected client; giveUp(null) then clears mReconnectOnStart so
     * the next onStart does not reconnect, and reports onSignInFailed with no error.
     */
    public void signOut() {
        if (mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
        }
        mGoogleApiClient.disconnect();
        giveUp(null);
    }

    /**
     * Only results for RC_RESOLVE are handled: RESULT_OK connects again, a cancel gives up without
     * a reason, and any other code is stored with the error code of the failure that started the
     * resolution.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        debugLog("onActivityResult: resolution ended with " + responseCode);
        if (responseCode == Activity.RESULT_OK) {
            connect();
        } else if (responseCode == Activity.RESULT_CANCELED) {
            giveUp(null);
        } else {
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mConnecting = false;
        mUserInitiatedSignIn = false;
        mSignInFailureReason = null;
        // Lets onStart renew this sign-in after the activity stops and starts again.
        mReconnectOnStart = true;
        if (connectionHint != null) {
            Invitation invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
            if (invitation != null) {
                mInvitationId = invitation.getInvitationId();
            }
        }
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended: " + cause);
        connect();
    }

    /**
     * Only a sign-in that the user asked for starts a resolution; an automatic one gives up quietly.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result.getErrorCode());
        mConnectionResult = result;
        if (!result.hasResolution()) {
            giveUp(new SignInFailureReason(result.getErrorCode(), NO_ACTIVITY_RESULT_CODE));
        } else if (mUserInitiatedSignIn) {
            // The result returns through the activity's own onActivityResult, which has to pass it
            // on to onActivityResult here for RC_RESOLVE to be handled.
            result.startResolutionForResult(mActivity, RC_RESOLVE);
        } else {
            giveUp(null);
        }
    }

    private void connect() {
        mConnecting = true;
        mGoogleApiClient.connect();
    }

    /**
     * Resets all three flags so the next sign-in starts fresh; a null reason means failure without
     * an error, as after a cancel or signOut.
     */
    private void giveUp(SignInFailureReason reason) {
        mConnecting = false;
        mUserInitiatedSignIn = false;
        mReconnectOnStart = false;
        mSignInFailureReason = reason;
        mListener.onSignInFailed();
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
