/*
 * Stand-in for the Facebook SDK's ShareLinkContent (a social service, not rebuilt): the link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private ShareLinkContent() {
    }

    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
