package com.facebook.share.b;

import android.net.Uri;

/**
 * Stand-in for the share SDK's link content, under the names the app calls: b_2 is its builder,
 * h sets the link and q builds the content.
 */
public class f_2 {
    public final Uri contentUrl;

    private f_2(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class b_2 {
        private Uri contentUrl;

        public b_2 h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public f_2 q() {
            return new f_2(contentUrl);
        }
    }
}
