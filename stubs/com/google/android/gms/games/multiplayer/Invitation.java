/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lacks CREATOR, so reading one back from a Parcel throws.
 */
public class Invitation implements Parcelable {
    private final String mInvitationId;

    public Invitation(String invitationId) {
        mInvitationId = invitationId;
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInvitationId);
    }
}
