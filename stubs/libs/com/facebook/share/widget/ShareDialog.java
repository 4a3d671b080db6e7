/*
 * This stub only starts an ACTION_VIEW of the web sharer page. The real dialog shows its own share
 * screen.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

/** Stand-in for Facebook's share dialog: opens the link's web share page from the activity. */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", content.contentUrl.toString())
                .appendQueryParameter("quote", content.contentDescription)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
