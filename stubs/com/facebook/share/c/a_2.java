package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.b.f_2;

/**
 * Stand-in for the share SDK's share dialog, under the names the app calls. No Facebook app or
 * account is here, so link content goes to Android's share sheet as plain text.
 * p tells whether a content type can be shown; g shows the content.
 */
public class a_2 {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public static boolean p(Class<?> contentType) {
        return contentType == f_2.class;
    }

    public void g(f_2 content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.contentUrl.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
