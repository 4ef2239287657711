/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrentAccessToken = null;

    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String userId, Set<String> permissions) {
        mUserId = userId;
        mPermissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * Kept in memory only; the SDK also persists it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
