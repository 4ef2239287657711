/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    /** The connection hint's key for the invitation the game was started from. */
    public static final String EXTRA_INVITATION = "invitation";
}
