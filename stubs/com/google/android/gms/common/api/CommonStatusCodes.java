/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
}
