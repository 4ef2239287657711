/*
 * Stand-in for the licence library, which is not served anywhere. Its licence server always
 * refuses: no check reaches the allow callback.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedXp {
    public ServerManagedXp(Context context, AESObfuscator obfuscator) {
    }
}
