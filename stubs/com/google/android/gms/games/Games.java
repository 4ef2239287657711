/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class AchievementsApi {
        /** Records the achievement id as unlocked for the signed-in player. */
        public void unlock(GoogleApiClient client, String id) {
            client.checkConnected();
            GoogleApiClient.getPlayer().mUnlockedAchievements.add(id);
        }
    }

    public static void signOut(GoogleApiClient client) {
        client.checkConnected();
        GoogleApiClient.signOut();
    }
}
