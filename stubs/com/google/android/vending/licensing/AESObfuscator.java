/*
 * Stand-in for the licence library, which is not served anywhere. Its licence server always
 * refuses: no check reaches the allow callback.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
