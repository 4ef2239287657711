/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Hands an activity result to the handler registered for its request code. */
public class CallbackManager {
    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<Integer, ResultHandler>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        return handler != null && handler.onActivityResult(resultCode, data);
    }
}
