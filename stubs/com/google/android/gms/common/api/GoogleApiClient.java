/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.List;

/**
 * A client of the stand-in's sign-in service. The service keeps in memory the player that a test's
 * own call signed in; with nobody signed in, connect fails with SIGN_IN_REQUIRED. Callbacks come on
 * the main looper.
 */
public class GoogleApiClient {
    static Person sPlayer = null;
    static List<Person> sVisiblePeople = null;
    static Bundle sConnectionHint = null;

    /** A test's own call: signs the player in; the next connections succeed and carry the hint. */
    public static void signIn(Person player, Bundle connectionHint, Person... visiblePeople) {
        sPlayer = player;
        sConnectionHint = connectionHint;
        sVisiblePeople = Arrays.asList(visiblePeople);
    }

    public static Person getPlayer() {
        return sPlayer;
    }

    public static List<Person> getVisiblePeople() {
        return sVisiblePeople;
    }

    /**
     * Clients that are connected stay connected; only their later connects fail.
     */
    public static void signOut() {
        sPlayer = null;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * Ignored here; the real builder's build() throws when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailedListener);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected = false;
    private boolean mConnecting = false;

    GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (sPlayer != null) {
                    mConnected = true;
                    mCallbacks.onConnected(sConnectionHint);
                } else {
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** Throws as the real client does when it is used before it is connected. */
    public void checkConnected() {
        if (!mConnected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
