/*
 * Stand-in for the licence library, which is not served anywhere. Its licence server always
 * refuses: no check reaches the allow callback.
 */
package com.google.android.vending.licensing;

public interface XChkXCallback {
    void aw(int reason);
    void dna(int reason);
    void ar(int errorCode);
}
