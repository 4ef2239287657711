/*
 * Stand-in for the licence library, which is not served anywhere. Its licence server always
 * refuses: no check reaches the allow callback.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XChkX {
    /** The reason the licence server gives for a refusal: the app is not licensed. */
    public static final int NOT_LICENSED = 0x0231;

    public XChkX(Context context, ServerManagedXp policy, String encodedPublicKey) {
    }

    /** Asks the licence server, which refuses; the answer comes on the main looper. */
    public void checkAccess(final XChkXCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dna(NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
    }
}
