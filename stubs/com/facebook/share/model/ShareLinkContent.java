package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the share SDK's link content (Facebook's ShareLinkContent), with the members the
 * app calls: Builder sets the link and builds the content.
 */
public class ShareLinkContent {
    public final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
