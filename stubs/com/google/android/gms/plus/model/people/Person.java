/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.plus.model.people;

import java.util.HashSet;
import java.util.Set;

public class Person {
    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final String mId;
    private final String mDisplayName;
    private final Image mImage;
    /** The achievements this player has unlocked. */
    public final Set<String> mUnlockedAchievements = new HashSet<String>();

    public Person(String id, String displayName, String imageUrl) {
        mId = id;
        mDisplayName = displayName;
        mImage = imageUrl != null ? new Image(imageUrl) : null;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    public Image getImage() {
        return mImage;
    }
}
