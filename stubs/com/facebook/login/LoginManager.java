/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Logs in through the stand-in's login screen: an activity started for result with the asked
 * permissions, which answers with the id of the user who logged in.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";

    private static LoginManager sInstance = null;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                String userId = data.getStringExtra(EXTRA_USER_ID);
                if (!StandInGraph.hasUser(userId)) {
                    callback.onError(new FacebookException("Unknown user " + userId));
                    return true;
                }
                Set<String> permissions = new HashSet<String>(data.getStringArrayListExtra(EXTRA_PERMISSIONS));
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && current.getUserId().equals(userId)) {
                    permissions.addAll(current.getPermissions());
                }
                AccessToken.setCurrentAccessToken(new AccessToken(userId, permissions));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                return true;
            }
        });
    }

    /**
     * Takes any permission; the SDK throws FacebookException for a publish permission in a read
     * login, and the reverse.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Clears only the token; the SDK also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(login, REQUEST_CODE);
    }
}
