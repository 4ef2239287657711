/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    /** The stand-in's sign-in screen, started by a resolution. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Here only SIGN_IN_REQUIRED has one; Play services looks for a PendingIntent.
     */
    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }
}
