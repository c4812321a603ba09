package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the share SDK's share dialog (Facebook's ShareDialog), with the members the app
 * calls. No Facebook app or account is here, so link content goes to Android's share sheet as
 * plain text. canShow tells whether a content type can be shown; show shows the content.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.contentUrl.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
