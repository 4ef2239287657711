/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here; the SDK initializes itself.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
