/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
