/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContent.mContentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mContent.mContentTitle = contentTitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mContent.mImageUrl = imageUrl;
            return this;
        }

        /**
         * Gives the builder's own instance, so later setters change it, unlike the SDK.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }

    private Uri mContentUrl;
    private String mContentDescription;
    private String mContentTitle;
    private Uri mImageUrl;

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public Uri getImageUrl() {
        return mImageUrl;
    }
}
