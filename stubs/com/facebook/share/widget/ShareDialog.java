/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Opens the stand-in's share screen with the link content. */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    /**
     * Unlike the Facebook SDK, nothing opens unless some activity handles ACTION_SHARE.
     */
    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivity(new Intent(ACTION_SHARE)
                .putExtra("url", content.getContentUrl())
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("image", content.getImageUrl()));
    }
}
