/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook;

public class FacebookRequestError {
    private final String mErrorMessage;

    public FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
