/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.common.api;

public class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }
}
